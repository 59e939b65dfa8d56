package com.s1243808733.aide.util;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Queries over a project folder on disk. A Gradle project is the module folder that holds
 * build.gradle (its parent is the Gradle root), with its sources under src/main; an Eclipse-style
 * project has AndroidManifest.xml and src/ at the top; a Java project has a .classpath and no
 * manifest.
 */
public class ProjectUtils {

	public static boolean isGradleProject(File project) {
		return project != null && new File(project, "build.gradle").isFile();
	}

	public static boolean isEclipseProject(File project) {
		return project != null && !isGradleProject(project)
			&& new File(project, "AndroidManifest.xml").isFile()
			&& new File(project, "src").isDirectory();
	}

	public static boolean isJavaProject(File project) {
		return project != null && !isGradleProject(project)
			&& new File(project, ".classpath").isFile()
			&& !new File(project, "AndroidManifest.xml").exists();
	}

	/**
	 * The folder that holds the project's sources: src/main for a Gradle project, the project
	 * folder otherwise. Null when there is no project or no such folder.
	 */
	public static File getMain(File project) {
		if (project == null) {
			return null;
		}
		File main = isGradleProject(project) ? new File(project, "src/main") : project;
		return main.isDirectory() ? main : null;
	}

	/**
	 * The manifest's place in the project's layout; it may not exist.
	 */
	public static File getAndroidManifest(File project) {
		if (project == null) {
			return null;
		}
		if (isGradleProject(project)) {
			return new File(project, "src/main/AndroidManifest.xml");
		}
		return new File(project, "AndroidManifest.xml");
	}

	/**
	 * A folder under the project's res folder, e.g. getRes(project, "layout").
	 */
	public static File getRes(File project, String name) {
		File res = isGradleProject(project) ? new File(project, "src/main/res") : new File(project, "res");
		return new File(res, name);
	}

	/**
	 * A file in the folder the build writes to: build/bin for a Gradle project, bin otherwise.
	 */
	public static File getBin(File project, String name) {
		File bin = isGradleProject(project) ? new File(project, "build/bin") : new File(project, "bin");
		return new File(bin, name);
	}

	/**
	 * The manifest's package; for a Gradle project whose manifest has none, the namespace or
	 * applicationId in build.gradle. Null when none is found.
	 */
	public static String getPackageName(File project) {
		File manifest = getAndroidManifest(project);
		if (manifest != null && manifest.isFile()) {
			String text = FileIOUtils.readFile2String(manifest);
			Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*[\"']([^\"']+)[\"']").matcher(text == null ? "" : text);
			if (m.find()) {
				return m.group(1);
			}
		}
		if (isGradleProject(project)) {
			String namespace = getGradleValue(project, "namespace");
			return namespace != null ? namespace : getGradleValue(project, "applicationId");
		}
		return null;
	}

	/**
	 * The first value given to one of the names in the module's build.gradle, written as
	 * {@code name value}, {@code name = value} or {@code name(value)}, without quotes.
	 */
	static String getGradleValue(File project, String... names) {
		String text = FileIOUtils.readFile2String(new File(project, "build.gradle"));
		if (text == null) {
			return null;
		}
		for (String name : names) {
			Matcher m = Pattern.compile("(?m)^\\s*" + name + "\\b\\s*[=(]?\\s*[\"']?([\\w.]+)[\"']?").matcher(text);
			if (m.find()) {
				return m.group(1);
			}
		}
		return null;
	}
}
