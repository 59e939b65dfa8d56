/*
 * Builds Java bean source from JSON typed into a dialog. The button's listener parses the text
 * with Gson and requires an object at the top. It then passes the object to toJava and shows the
 * result in the code dialog. writeClass and typeOf call each other: each key becomes a field, and
 * an object value writes a nested class into the enclosing class's nested buffer. toJava adds the
 * List import only when a List type was generated.
 */
package com.s1243808733.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Turns a JSON object into the source of a Java bean: a field with getter and setter per key,
 * typed from its value; a nested object becomes a nested class named after its key
 * ("address" gives AddressBean), an array a List of its first element's type.
 */
public class Json2Bean {

	private static final String INDENT = "    ";

	public static void showDialog(Activity activity, String json) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(Utils.dp2px(24), Utils.dp2px(8), Utils.dp2px(24), 0);
		EditText nameEdit = new EditText(activity);
		nameEdit.setSingleLine(true);
		nameEdit.setHint(Utils.isCN() ? "类名" : "Class name");
		nameEdit.setText("JsonBean");
		layout.addView(nameEdit, -1, -2);
		EditText jsonEdit = new EditText(activity);
		jsonEdit.setHint("{ \"key\": \"value\" }");
		jsonEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		jsonEdit.setMinLines(5);
		if (json != null) jsonEdit.setText(json);
		layout.addView(jsonEdit, -1, -2);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(layout, -1, -2);

		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle("Json2Bean")
			.setView(scrollView)
			.setPositiveButton(Utils.isCN() ? "生成" : "Generate", (DialogInterface.OnClickListener) null)
			.setNegativeButton(android.R.string.cancel, null)
			.create();
		dialog.show();
		// Set after show() so that a mistake keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE)
			.setOnClickListener(new GenerateListener(activity, nameEdit, jsonEdit));
	}

	private static class GenerateListener implements View.OnClickListener {
		private final Activity activity;
		private final EditText nameEdit;
		private final EditText jsonEdit;

		GenerateListener(Activity activity, EditText nameEdit, EditText jsonEdit) {
			this.activity = activity;
			this.nameEdit = nameEdit;
			this.jsonEdit = jsonEdit;
		}

		@Override
		public void onClick(View v) {
			// The class name goes through the same key-to-name rules, with an upper first letter.
			String className = javaName(nameEdit.getText().toString().trim(), true);
			JsonElement element;
			try {
				// Malformed text throws JsonParseException. The message goes on the field, and the
				// dialog stays open.
				element = JsonParser.parseString(jsonEdit.getText().toString());
			} catch (JsonParseException e) {
				jsonEdit.setError((Utils.isCN() ? "JSON 格式错误: " : "Malformed JSON: ") + e.getMessage());
				return;
			}
			if (!element.isJsonObject()) {
				jsonEdit.setError(Utils.isCN() ? "需要一个 JSON 对象 {...}" : "A JSON object {...} is needed");
				return;
			}
			// The input dialog is not dismissed, so the user can edit the JSON and generate again.
			Utils.showCodeDialog(activity, className + ".java", toJava(className, element.getAsJsonObject()));
		}
	}

	static String toJava(String className, JsonObject json) {
		StringBuilder body = new StringBuilder();
		writeClass(body, "public class ", className, json, "");
		String code = body.toString();
		return code.contains("List<") ? "import java.util.List;\n\n" + code : code;
	}

	private static void writeClass(StringBuilder sb, String head, String className, JsonObject json, String indent) {
		// Members are indented one level deeper than the class line. Nested classes are written at
		// that depth, so they sit inside this class.
		String in = indent + INDENT;
		// Separate buffers keep the output ordered as fields, then accessors, then nested classes,
		// even though typeOf writes nested classes while the fields are still being visited.
		StringBuilder nested = new StringBuilder();
		StringBuilder methods = new StringBuilder();
		sb.append(indent).append(head).append(className).append(" {\n");
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			String field = javaName(entry.getKey(), false);
			String type = typeOf(entry.getValue(), field, nested, in);
			// "name" gives getName and setName. A field such as "_class" gives get_class.
			String upper = Character.toUpperCase(field.charAt(0)) + field.substring(1);
			sb.append(in).append("private ").append(type).append(' ').append(field).append(";\n");
			// Only the primitive boolean gets an "is" getter; every other type, Boolean included,
			// gets "get".
			methods.append('\n')
				.append(in).append("public ").append(type).append(' ').append(type.equals("boolean") ? "is" : "get").append(upper).append("() {\n")
				.append(in).append(INDENT).append("return ").append(field).append(";\n")
				.append(in).append("}\n\n")
				.append(in).append("public void set").append(upper).append('(').append(type).append(' ').append(field).append(") {\n")
				.append(in).append(INDENT).append("this.").append(field).append(" = ").append(field).append(";\n")
				.append(in).append("}\n");
		}
		sb.append(methods).append(nested).append(indent).append("}\n");
	}

	/**
	 * The Java type of a value; an object writes its nested class into nested.
	 */
	private static String typeOf(JsonElement value, String field, StringBuilder nested, String indent) {
		if (value.isJsonObject()) {
			// "address" gives AddressBean. An array of objects is named from its field too:
			// "items": [{...}] gives List<ItemsBean>.
			String name = javaName(field, true) + "Bean";
			nested.append('\n');
			writeClass(nested, "public static class ", name, value.getAsJsonObject(), indent);
			return name;
		}
		if (value.isJsonArray()) {
			JsonArray array = value.getAsJsonArray();
			if (array.size() == 0) {
				return "List<Object>";
			}
			// Only the first element decides the element type, and nested arrays recurse: [[1]]
			// gives List<List<Integer>>.
			return "List<" + boxed(typeOf(array.get(0), field, nested, indent)) + ">";
		}
		if (value.isJsonNull()) {
			return "Object";
		}
		JsonPrimitive p = value.getAsJsonPrimitive();
		if (p.isBoolean()) {
			return "boolean";
		}
		if (p.isNumber()) {
			// The decision uses the number's text. "1.0" or "1e3" gives double. "7" gives int.
			// 3000000000 gives long, because the int cast changes it. A 20-digit integer fails
			// parseLong and becomes double.
			String n = p.getAsString();
			if (n.contains(".") || n.contains("e") || n.contains("E")) {
				return "double";
			}
			try {
				long l = Long.parseLong(n);
				return l == (int) l ? "int" : "long";
			} catch (NumberFormatException e) {
				return "double";
			}
		}
		return "String";
	}

	private static String boxed(String type) {
		switch (type) {
			case "int": return "Integer";
			case "long": return "Long";
			case "double": return "Double";
			case "boolean": return "Boolean";
			default: return type;
		}
	}

	/**
	 * Spaces pad every keyword, so the check matches whole words only: "int" matches, "interval"
	 * does not. The literals true, false and null are included too.
	 */
	private static final String KEYWORDS = " abstract assert boolean break byte case catch char class const continue default do double else enum extends false final finally float for goto if implements import instanceof int interface long native new null package private protected public return short static strictfp super switch synchronized this throw throws transient true try void volatile while ";

	/**
	 * A Java name from a key. A field keeps a key that is already a Java name, so that the bean
	 * maps back to the JSON; otherwise "first-name" gives firstName (FirstName for a class), a
	 * leading digit or a keyword gets a leading '_', and an empty key gives "bean".
	 */
	private static String javaName(String key, boolean upperFirst) {
		StringBuilder sb = new StringBuilder();
		boolean upper = upperFirst;
		for (char c : key.toCharArray()) {
			// For a class name '_' is a separator that is dropped; a field name keeps it. Trace
			// for "first-name" as a field: "first" is copied, '-' sets upper, and 'n' becomes 'N',
			// giving firstName.
			if (Character.isJavaIdentifierPart(c) && (c != '_' || !upperFirst)) {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			} else {
				// A separator before any letter does not capitalise a field: "-x" gives "x". A
				// class name capitalises the next letter either way.
				upper = sb.length() > 0 || upperFirst;
			}
		}
		if (sb.length() == 0) {
			sb.append(upperFirst ? "Bean" : "bean");
		}
		// "1st" gives "_1st" and "class" gives "_class". A class name is already capitalised, so
		// "int" becomes "Int" and is left alone.
		if (!Character.isJavaIdentifierStart(sb.charAt(0)) || KEYWORDS.contains(" " + sb + " ")) {
			sb.insert(0, '_');
		}
		return sb.toString();
	}
}
