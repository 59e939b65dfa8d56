/*
 * Each .xml file in any res folder whose name starts with "layout" is parsed by writeBinding, and
 * its binding is written into build/gen, which is created only once a layout is found. Layouts
 * with the same name in several such folders write one output file, and the last one written is
 * kept. The class of the first start tag becomes the root type. Ids on fragment tags are skipped,
 * and when two ids give the same field, the first id wins. The generated inflate always inflates
 * without attaching, then adds the view to the parent itself when asked.
 */
package ZY.ViewBinding;

// Replacement for outside code that no registry serves: the view-binding generator that the
// add-on's GenerateViewBindingTask calls by name. BindingTask writes, for each layout of the module
// <project>/<module> (src/main/res/layout*), the class <package>.databinding.<Layout>Binding into
// the module's build/gen: a field per view id (named in camel case, typed by the view's tag),
// getRoot(), inflate and bind. With the support library it implements no ViewBinding interface
// (androidx.viewbinding is AndroidX only).

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class Utils {

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	public static void BindingTask(String projectDirPath, String packageName, String moduleName, Boolean useSupportLibrary) throws Exception {
		File module = new File(projectDirPath, moduleName);
		File out = new File(module, "build/gen/" + packageName.replace('.', '/') + "/databinding");
		File[] folders = new File(module, "src/main/res").listFiles();
		if (folders == null) {
			return;
		}
		for (File folder : folders) {
			File[] layouts = folder.getName().startsWith("layout") ? folder.listFiles() : null;
			for (int i = 0; layouts != null && i < layouts.length; i++) {
				String name = layouts[i].getName();
				if (name.endsWith(".xml")) {
					out.mkdirs();
					writeBinding(layouts[i], name.substring(0, name.length() - 4), packageName, out, useSupportLibrary);
				}
			}
		}
	}

	private static void writeBinding(File layout, String layoutName, String packageName, File out, boolean support) throws Exception {
		String rootType = null;
		Map<String, String[]> views = new LinkedHashMap<>();
		try (InputStream in = new FileInputStream(layout)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String type = viewType(parser.getName());
				if (rootType == null) {
					rootType = type;
				}
				String id = parser.getAttributeValue(ANDROID, "id");
				if (id != null && id.contains("id/") && !"fragment".equals(parser.getName())) {
					String field = camelCase(id.substring(id.indexOf("id/") + 3), false);
					if (!views.containsKey(field)) {
						views.put(field, new String[]{type, id.substring(id.indexOf("id/") + 3)});
					}
				}
			}
		}
		String className = camelCase(layoutName, true) + "Binding";
		StringBuilder sb = new StringBuilder();
		sb.append("// Generated from res/layout/").append(layoutName).append(".xml. Do not modify.\n");
		sb.append("package ").append(packageName).append(".databinding;\n\n");
		sb.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n");
		sb.append("import ").append(packageName).append(".R;\n\n");
		sb.append("public final class ").append(className).append(support ? "" : " implements androidx.viewbinding.ViewBinding").append(" {\n\n");
		sb.append("\tprivate final ").append(rootType).append(" rootView;\n");
		StringBuilder params = new StringBuilder(rootType + " rootView");
		StringBuilder args = new StringBuilder("(" + rootType + ") rootView");
		StringBuilder assign = new StringBuilder("\t\tthis.rootView = rootView;\n");
		StringBuilder finds = new StringBuilder();
		for (Map.Entry<String, String[]> view : views.entrySet()) {
			String[] typeAndId = view.getValue();
			String field = view.getKey();
			sb.append("\tpublic final ").append(typeAndId[0]).append(' ').append(field).append(";\n");
			params.append(", ").append(typeAndId[0]).append(' ').append(field);
			args.append(", ").append(field);
			assign.append("\t\tthis.").append(field).append(" = ").append(field).append(";\n");
			finds.append("\t\t").append(typeAndId[0]).append(' ').append(field).append(" = (").append(typeAndId[0])
				.append(") rootView.findViewById(R.id.").append(typeAndId[1]).append(");\n");
		}
		sb.append("\n\tprivate ").append(className).append('(').append(params).append(") {\n").append(assign).append("\t}\n\n");
		sb.append("\tpublic ").append(rootType).append(" getRoot() {\n\t\treturn rootView;\n\t}\n\n");
		sb.append("\tpublic static ").append(className).append(" inflate(LayoutInflater inflater) {\n\t\treturn inflate(inflater, null, false);\n\t}\n\n");
		sb.append("\tpublic static ").append(className).append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n");
		sb.append("\t\tView root = inflater.inflate(R.layout.").append(layoutName).append(", parent, false);\n");
		sb.append("\t\tif (attachToParent) {\n\t\t\tparent.addView(root);\n\t\t}\n\t\treturn bind(root);\n\t}\n\n");
		sb.append("\tpublic static ").append(className).append(" bind(View rootView) {\n").append(finds);
		sb.append("\t\treturn new ").append(className).append('(').append(args).append(");\n\t}\n}\n");
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(out, className + ".java")), "UTF-8")) {
			writer.write(sb.toString());
		}
	}

	/**
	 * The class of a layout tag: a full name as it is, View-package and WebView names by their
	 * package, any other short name from android.widget; merge, include and fragment give View.
	 */
	private static String viewType(String tag) {
		if (tag.contains(".")) {
			return tag;
		}
		switch (tag) {
			case "merge":
			case "include":
			case "fragment":
			case "View":
				return "android.view.View";
			case "ViewStub":
			case "SurfaceView":
			case "TextureView":
				return "android.view." + tag;
			case "WebView":
				return "android.webkit.WebView";
			default:
				return "android.widget." + tag;
		}
	}

	/**
	 * "activity_main" gives "ActivityMain" (upper) or "activityMain".
	 */
	private static String camelCase(String name, boolean upper) {
		StringBuilder sb = new StringBuilder();
		for (String part : name.split("_")) {
			if (part.isEmpty()) {
				continue;
			}
			boolean first = sb.length() == 0 && !upper;
			sb.append(first ? part.substring(0, 1).toLowerCase() : part.substring(0, 1).toUpperCase()).append(part.substring(1));
		}
		return sb.toString();
	}
}
