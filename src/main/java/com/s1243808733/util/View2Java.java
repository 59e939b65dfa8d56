package com.s1243808733.util;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a selected layout fragment into the Java fields and findViewById calls of its views with
 * an id. The fragment need not be a whole document: its start tags are read one by one.
 */
public class View2Java {

	static final Pattern START_TAG = Pattern.compile("<([A-Za-z_][\\w.:-]*)((?:\\s+[^\\s=/>]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*/?>");
	private static final Pattern ID = Pattern.compile("\\bandroid:id\\s*=\\s*[\"']@\\+?(android:)?id/([\\w.]+)[\"']");

	public static void showDialog(Activity activity, String layoutXml) {
		String code = toJava(layoutXml);
		if (code == null) {
			new AlertDialog.Builder(activity)
				.setTitle("View2Java")
				.setMessage(Utils.isCN() ? "所选内容中没有带 android:id 的视图" : "No view with an android:id in the selection")
				.setPositiveButton(android.R.string.ok, null)
				.show();
			return;
		}
		Utils.showCodeDialog(activity, "View2Java", code);
	}

	/**
	 * The declarations, a blank line and the lookups; null when no view has an id.
	 */
	static String toJava(String layoutXml) {
		StringBuilder fields = new StringBuilder();
		StringBuilder finds = new StringBuilder();
		Matcher tag = START_TAG.matcher(stripComments(layoutXml));
		while (tag.find()) {
			Matcher id = ID.matcher(tag.group(2));
			if (!id.find()) {
				continue;
			}
			String type = viewType(tag.group(1));
			String name = camelCase(id.group(2));
			String r = id.group(1) != null ? "android.R.id." : "R.id.";
			fields.append("private ").append(type).append(' ').append(name).append(";\n");
			finds.append(name).append(" = (").append(type).append(") findViewById(").append(r).append(id.group(2)).append(");\n");
		}
		if (fields.length() == 0) {
			return null;
		}
		return fields.append('\n').append(finds).toString();
	}

	static String stripComments(String xml) {
		return xml == null ? "" : xml.replaceAll("(?s)<!--.*?-->", "");
	}

	/**
	 * The class of a tag: the simple name of "androidx.cardview.widget.CardView", View for an
	 * include.
	 */
	static String viewType(String tagName) {
		if ("include".equals(tagName)) {
			return "View";
		}
		return tagName.substring(tagName.lastIndexOf('.') + 1);
	}

	/**
	 * "btn_ok" gives "btnOk".
	 */
	private static String camelCase(String id) {
		StringBuilder sb = new StringBuilder();
		boolean upper = false;
		for (char c : id.toCharArray()) {
			if (c == '_' || c == '.') {
				upper = sb.length() > 0;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.length() == 0 ? id : sb.toString();
	}
}
