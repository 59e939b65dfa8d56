package com.s1243808733.aide.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Xml;

import com.aide.ui.AppUi;
import com.blankj.utilcode.util.FileIOUtils;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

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


	// ---- The host's current project ----

	/**
	 * The project open in the host, or null when none is open. For a Gradle project this is its
	 * app module folder.
	 */
	public static File getCurrentProject() {
		String path = AppUi.get().getCurrentProject();
		return path == null ? null : new File(path);
	}

	/**
	 * The host's projects folder (setting "project_home").
	 */
	public static File getAppProjects() {
		return new File(AppUi.get().getProjectsHome());
	}

	/**
	 * The application label in the project's manifest (src/main/AndroidManifest.xml of a Gradle
	 * module, else AndroidManifest.xml at the top), with a "@string/" reference looked up in the
	 * project's res/values; null when there is no manifest, no label or no such string.
	 */
	public static String getAppLabelFromProject(File project) {
		File manifest = new File(project, "src/main/AndroidManifest.xml");
		File res = new File(project, "src/main/res");
		if (!manifest.isFile()) {
			manifest = new File(project, "AndroidManifest.xml");
			res = new File(project, "res");
		}
		String label = readXml(manifest, "application", "label", null);
		if (label != null && label.startsWith("@string/")) {
			File[] values = new File(res, "values").listFiles();
			String name = label.substring("@string/".length());
			label = null;
			if (values != null) {
				for (File file : values) {
					if (label == null && file.getName().endsWith(".xml")) {
						label = readXml(file, "string", null, name);
					}
				}
			}
		}
		return TextUtils.isEmpty(label) ? null : label;
	}

	/**
	 * With attr: that attribute of the first tag of that name. With name: the text of the first
	 * tag of that name whose "name" attribute is name. Null when not found or unreadable.
	 */
	private static String readXml(File file, String tag, String attr, String name) {
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG || !tag.equals(parser.getName())) {
					continue;
				}
				if (attr != null) {
					return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attr);
				}
				if (name.equals(parser.getAttributeValue(null, "name"))) {
					return parser.nextText();
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	// ---- The file browser's project badges ----

	private static final String[] ICON_DENSITIES = {"xxxhdpi", "xxhdpi", "xhdpi", "hdpi", "mdpi", "ldpi", ""};

	/**
	 * The application icon that a manifest names ("@drawable/x" or "@mipmap/x"), read from the
	 * res folder beside the manifest: the image (png, webp or jpg) of the highest density found,
	 * in folders such as mipmap-xxhdpi or drawable-hdpi-v4. Null when the manifest names no icon or
	 * no such image exists.
	 */
	public static Drawable getAppIconFromManifest(File manifest) {
		String icon = readXml(manifest, "application", "icon", null);
		File[] dirs = new File(manifest.getParentFile(), "res").listFiles();
		if (icon == null || !icon.startsWith("@") || icon.indexOf('/') < 0 || dirs == null) {
			return null;
		}
		String type = icon.substring(1, icon.indexOf('/'));
		String name = icon.substring(icon.indexOf('/') + 1);
		for (String density : ICON_DENSITIES) {
			for (File dir : dirs) {
				if (!(dir.getName().equals(type) || dir.getName().startsWith(type + "-")) || !density.equals(getDensity(dir.getName()))) {
					continue;
				}
				for (String ext : new String[]{".png", ".webp", ".jpg"}) {
					File image = new File(dir, name + ext);
					Bitmap bitmap = image.isFile() ? BitmapFactory.decodeFile(image.getAbsolutePath()) : null;
					if (bitmap != null) {
						return new BitmapDrawable(Utils.getApp().getResources(), bitmap);
					}
				}
			}
		}
		return null;
	}

	/**
	 * The density qualifier of a res folder name ("xxhdpi" for "mipmap-xxhdpi-v4"), "" for none.
	 */
	private static String getDensity(String dirName) {
		for (String qualifier : dirName.split("-")) {
			if (qualifier.endsWith("dpi")) {
				return qualifier;
			}
		}
		return "";
	}
}
