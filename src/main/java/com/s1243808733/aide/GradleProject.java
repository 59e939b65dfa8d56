/*
 * Computes a Gradle project's APK output folders, build/outputs/apk with its debug and release
 * subfolders, and lists the regular .apk files in any given folder.
 */
package com.s1243808733.aide;

import java.io.File;
import java.io.FileFilter;

public class GradleProject
{
	public final File projectFile;
	public final File outputsApkDir;
	public final File outputsApkDebugDir;
	public final File outputsApkReleaseDir;

	public GradleProject(File projectFile)
	{
		this.projectFile = projectFile;
		this.outputsApkDir = new File(this.projectFile, "build/outputs/apk");
		this.outputsApkDebugDir = new File(outputsApkDir, "debug");
		this.outputsApkReleaseDir = new File(outputsApkDir, "release");
	}

	public File[] getOutputApkFile(File outputDir)
	{
		File[] apk = outputDir.listFiles(new ApkFileFilter());
		// listFiles gives null for a missing or unreadable folder; that case and the no-match case
		// both return null.
		if (apk == null || apk.length == 0)
		{
			return null;
		}
		return apk;
	}

	class ApkFileFilter implements FileFilter
	{

		@Override
		public boolean accept(File pathname)
		{
			return pathname.isFile() && pathname.getName().endsWith(".apk");
		}

	}
}
