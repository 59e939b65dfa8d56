package com.s1243808733.aide.util;

import android.text.TextUtils;
import android.util.Xml;

import com.aide.ui.AppUi;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ProjectUtils {

	// ---- The host's current project (main-screen issue) ----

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
}
