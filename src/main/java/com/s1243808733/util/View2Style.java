package com.s1243808733.util;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the first view of a selected layout fragment into a style holding its attributes.
 */
public class View2Style {

	private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/>]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	public static void showDialog(Activity activity, String layoutXml) {
		String style = toStyle(layoutXml);
		if (style == null) {
			new AlertDialog.Builder(activity)
				.setTitle("View2Style")
				.setMessage(Utils.isCN() ? "所选内容中没有视图" : "No view in the selection")
				.setPositiveButton(android.R.string.ok, null)
				.show();
			return;
		}
		Utils.showCodeDialog(activity, "View2Style", style);
	}

	/**
	 * The style of the first start tag; null when there is none. The id, the namespace
	 * declarations, tools: attributes and style itself stay out; an attribute of another prefix
	 * (app:) is named without it, as a style names it.
	 */
	static String toStyle(String layoutXml) {
		Matcher tag = View2Java.START_TAG.matcher(View2Java.stripComments(layoutXml));
		if (!tag.find()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<style name=\"").append(View2Java.viewType(tag.group(1))).append("Style\">\n");
		Matcher attr = ATTRIBUTE.matcher(tag.group(2));
		while (attr.find()) {
			String name = attr.group(1);
			String value = attr.group(2) != null ? attr.group(2) : attr.group(3);
			if (name.equals("android:id") || name.equals("style") || name.equals("xmlns")
				|| name.startsWith("xmlns:") || name.startsWith("tools:")) {
				continue;
			}
			if (!name.startsWith("android:") && name.indexOf(':') >= 0) {
				name = name.substring(name.indexOf(':') + 1);
			}
			sb.append("    <item name=\"").append(name).append("\">").append(value).append("</item>\n");
		}
		return sb.append("</style>").toString();
	}
}
