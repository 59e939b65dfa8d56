package com.aide.ui;

// Stand-in for the host's project service (com.aide.ui.U, reached through U.vy()): the folder of
// the current project (J8), its source folders (tp) and the text of the project-info dialog (QX,
// HTML: the project's name, kind, folder, package, source folders and libraries, one path a line),
// and yS() reloads the project after its build files changed (the stand-in has no project model:
// it lists the file browser's folder again). Zo() gives the application, lg() the main screen;
// j6(Runnable) runs a task on the main thread, and j6(activity, message, task, done) shows the
// message in a progress dialog while the task runs on a worker thread, then runs done (if any) on
// the main thread.

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.aide.ui.browsers.FileBrowser;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class U {

	private static final U sU = new U();

	public static U vy() {
		return sU;
	}

	public void yS() {
		FileBrowser browser = AppUi.get().getFileBrowser();
		if (browser != null) {
			browser.refresh();
		}
	}

	public static Context Zo() {
		return Utils.getApp();
	}

	public static MainActivity lg() {
		return AppUi.get().getMainActivity();
	}

	public static void j6(Runnable task) {
		ThreadUtils.runOnUiThread(task);
	}

	public static void j6(final MainActivity activity, final String message, final Runnable task, final Runnable done) {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ProgressDialog dialog = ProgressDialog.show(activity, null, message, true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						task.run();
						ThreadUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								if (done != null) {
									done.run();
								}
							}
						});
					}
				}).start();
			}
		});
	}

	public String J8() {
		return AppUi.get().getCurrentProject();
	}

	/**
	 * The source folders of the current project that exist: src/main/java of a Gradle module,
	 * src otherwise. Empty without a project.
	 */
	public List<String> tp() {
		List<String> dirs = new ArrayList<>();
		String project = J8();
		if (project != null) {
			File src = isGradle(project) ? new File(project, "src/main/java") : new File(project, "src");
			if (src.isDirectory()) {
				dirs.add(src.getAbsolutePath());
			}
		}
		return dirs;
	}

	public String QX() {
		String project = J8();
		if (project == null) {
			return "No project is open.";
		}
		File dir = new File(project);
		boolean gradle = isGradle(project);
		File manifest = gradle ? new File(dir, "src/main/AndroidManifest.xml") : new File(dir, "AndroidManifest.xml");
		StringBuilder text = new StringBuilder();
		text.append("<b>").append(TextUtils.htmlEncode(dir.getName())).append("</b><br>");
		text.append("Kind: ").append(gradle ? "Android app (Gradle)" : manifest.isFile() ? "Android app" : "Java").append("<br>");
		text.append("Folder: ").append(TextUtils.htmlEncode(dir.getAbsolutePath())).append("<br>");
		String manifestText = manifest.isFile() ? FileIOUtils.readFile2String(manifest) : null;
		if (manifestText != null) {
			Matcher m = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"").matcher(manifestText);
			if (m.find()) {
				text.append("Package: ").append(TextUtils.htmlEncode(m.group(1))).append("<br>");
			}
		}
		text.append("<br>Source folders:<br>");
		for (String src : tp()) {
			text.append(TextUtils.htmlEncode(src)).append("<br>");
		}
		text.append("<br>Libraries:<br>");
		File[] libs = new File(dir, "libs").listFiles();
		if (libs == null || libs.length == 0) {
			text.append("none");
		} else {
			Arrays.sort(libs);
			for (File lib : libs) {
				text.append(TextUtils.htmlEncode(lib.getAbsolutePath())).append("<br>");
			}
		}
		return text.toString();
	}

	private static boolean isGradle(String project) {
		return new File(project, "build.gradle").isFile();
	}
}
