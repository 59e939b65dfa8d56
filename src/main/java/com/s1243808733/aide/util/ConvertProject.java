/*
 * showDialog checks that the folder is a Gradle project and asks for confirmation. On OK it runs
 * convert unless the target already exists, and passes the resulting message to ma.j6 in every
 * case. convert copies folders recursively, then edits the manifest text with regex insertions and
 * writes project.properties. It takes the SDK levels and the package from build.gradle through
 * ProjectUtils. Any failure comes out as an IOException, and its message becomes the text that is
 * reported.
 */
package com.s1243808733.aide.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.aide.common.ma;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.common.io.Files;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts a Gradle project (the module folder, e.g. MyApp/app) into an Eclipse-style project
 * beside its Gradle root (MyApp_Eclipse): src/main/java and aidl go to src, res, assets and the
 * manifest to the top, jniLibs and the module's libs to libs. The manifest gets the package and
 * the uses-sdk that build.gradle gives when it lacks them, project.properties the compile target.
 */
public class ConvertProject {

	public static void showDialog(final Activity activity, final CharSequence title, final File project) {
		if (!ProjectUtils.isGradleProject(project)) {
			ma.j6(activity, String.valueOf(title), Utils.isCN() ? "不是 Gradle 项目" : "Not a Gradle project");
			return;
		}
		final File out = getOutputDir(project);
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(Utils.isCN()
				? "将 Gradle 项目转换为 Eclipse 项目：\n" + out.getAbsolutePath()
				: "Convert the Gradle project into an Eclipse project:\n" + out.getAbsolutePath())
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String message;
					// Existence is checked when OK is tapped, so a folder created after the dialog
					// opened still blocks the conversion and nothing is written over.
					if (out.exists()) {
						message = (Utils.isCN() ? "目标已存在：\n" : "The target already exists:\n") + out.getAbsolutePath();
					} else {
						try {
							convert(project, out);
							message = (Utils.isCN() ? "已转换到：\n" : "Converted to:\n") + out.getAbsolutePath();
						} catch (IOException e) {
							LogUtils.e(e);
							message = (Utils.isCN() ? "转换失败：" : "Conversion failed: ") + e.getMessage();
						}
					}
					ma.j6(activity, String.valueOf(title), message);
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	private static File getOutputDir(File project) {
		// For /x/MyApp/app the root is /x/MyApp, so the target is /x/MyApp_Eclipse.
		File root = project.getAbsoluteFile().getParentFile();
		return new File(root.getParentFile(), root.getName() + "_Eclipse");
	}

	private static void convert(File project, File out) throws IOException {
		File main = ProjectUtils.getMain(project);
		File manifest = ProjectUtils.getAndroidManifest(project);
		if (main == null || !manifest.isFile()) {
			throw new IOException((Utils.isCN() ? "找不到 " : "Not found: ") + manifest);
		}
		// mkdirs returns false when the folder exists or cannot be made, and either case stops the
		// conversion here.
		if (!out.mkdirs()) {
			throw new IOException("mkdirs " + out);
		}
		// java and aidl both merge into src. Guava's Files.copy replaces an existing target, so
		// when both hold the same relative path, the later copy wins. The same holds for jniLibs,
		// followed by the module's libs, in libs.
		copyDir(new File(main, "java"), new File(out, "src"));
		copyDir(new File(main, "aidl"), new File(out, "src"));
		copyDir(new File(main, "res"), new File(out, "res"));
		copyDir(new File(main, "assets"), new File(out, "assets"));
		copyDir(new File(main, "jniLibs"), new File(out, "libs"));
		copyDir(new File(project, "libs"), new File(out, "libs"));
		// src is created even when neither java nor aidl exists, because copyDir skips a missing
		// source without creating its target.
		new File(out, "src").mkdirs();

		String text = FileIOUtils.readFile2String(manifest, "UTF-8");
		// Matches the opening manifest tag with its attributes; [^>] also spans newlines, so
		// multi-line tags match.
		Matcher start = Pattern.compile("<manifest\\b[^>]*>").matcher(text);
		if (start.find()) {
			StringBuilder sb = new StringBuilder(text);
			int end = start.end();
			String minSdk = getSdk(project, "minSdkVersion", "minSdk");
			String targetSdk = getSdk(project, "targetSdkVersion", "targetSdk");
			// uses-sdk is added only when the text has none and at least one level is known, and
			// it goes right after the manifest tag. It is inserted before the package so that the
			// insertion at the earlier offset below still has a valid index.
			if (!text.contains("<uses-sdk") && (minSdk != null || targetSdk != null)) {
				sb.insert(end, "\n\n    <uses-sdk"
					+ (minSdk != null ? " android:minSdkVersion=\"" + minSdk + "\"" : "")
					+ (targetSdk != null ? " android:targetSdkVersion=\"" + targetSdk + "\"" : "")
					+ " />");
			}
			String packageName = ProjectUtils.getPackageName(project);
			// (?s) lets .* cross newlines, so a package attribute on any line of the tag counts.
			if (!start.group().matches("(?s).*\\bpackage\\s*=.*") && packageName != null) {
				sb.insert(start.start() + "<manifest".length(), "\n    package=\"" + packageName + "\"");
			}
			text = sb.toString();
		}
		// When no manifest tag matched, the text is copied unchanged.
		FileIOUtils.writeFileFromBytesByStream(new File(out, "AndroidManifest.xml"), text.getBytes("UTF-8"));

		// project.properties is written only when compileSdk is a plain number.
		String compileSdk = getSdk(project, "compileSdkVersion", "compileSdk");
		if (compileSdk != null) {
			FileIOUtils.writeFileFromBytesByStream(new File(out, "project.properties"),
				("target=android-" + compileSdk + "\n").getBytes("UTF-8"));
		}
	}

	/**
	 * An API level written as a number in build.gradle; null for none or for a variable.
	 */
	private static String getSdk(File project, String... names) {
		String value = ProjectUtils.getGradleValue(project, names);
		// For example, "34" is kept, while a variable such as rootProject.ext.sdk gives null.
		return value != null && value.matches("\\d+") ? value : null;
	}

	private static void copyDir(File from, File to) throws IOException {
		// listFiles gives null for a missing path or a non-folder, so optional folders that are
		// absent are skipped.
		File[] files = from.listFiles();
		if (files == null) {
			return;
		}
		to.mkdirs();
		for (File file : files) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				copyDir(file, target);
			} else {
				Files.copy(file, target);
			}
		}
	}
}
