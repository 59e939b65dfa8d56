/*
 * Builds a three-field dialog (name, package, kind) in code, checks the input when Create is
 * tapped, writes a template project into a folder under ProjectUtils.getAppProjects() and opens it
 * with its main source file. show() must run first, because the click listener reads the fields it
 * fills and dismisses the dialog it stores. Both static writers chain their FileIOUtils writes
 * with &&, so the first failed write skips the rest and they return null. The listener turns that
 * null into an error on the name field and leaves the dialog open.
 */
package com.s1243808733.aide.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.FileIOUtils;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.aide.util.ProjectUtils;
import com.s1243808733.util.Utils;

import java.io.File;
import java.util.Collections;

/**
 * 新建项目: creates a project in the projects folder, an Android app built with Gradle or a Java
 * console program, and opens it with its main class.
 */
public class ProjectDialog {

	/**
	 * Spinner position of the Java entry. Any other position, including 0 (the Android app), takes
	 * the Gradle branch.
	 */
	static final int KIND_JAVA = 1;

	private final Activity activity;
	/**
	 * Set by show() and read by CreateClickListener; they are null until show() has run.
	 */
	private AlertDialog dialog;
	private EditText nameEdit;
	private EditText packageEdit;
	private Spinner kindSpinner;

	ProjectDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call builds a fresh instance, so no input carries over from an earlier dialog.
	 */
	public static void showCreateDialog(Activity activity) {
		new ProjectDialog(activity).show();
	}

	void show() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(Utils.dp2px(24), Utils.dp2px(10), Utils.dp2px(24), 0);
		nameEdit = addField(layout, Utils.isCN() ? "项目名称：" : "Project name:", "MyApp");
		packageEdit = addField(layout, Utils.isCN() ? "包名：" : "Package name:", "com.example.myapp");
		kindSpinner = new Spinner(activity);
		// The entries' order fixes their positions: 0 is the Android app and 1 is Java, which must
		// match KIND_JAVA.
		kindSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{
			Utils.isCN() ? "安卓应用 (Gradle)" : "Android App (Gradle)",
			Utils.isCN() ? "Java 应用" : "Java App"}));
		// In addView(view, width, height), -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
		layout.addView(kindSpinner, -1, -2);
		dialog = new AlertDialog.Builder(activity)
			.setTitle(Utils.isCN() ? "新建项目" : "New Project")
			.setView(layout)
			.setPositiveButton(Utils.isCN() ? "创建" : "Create", (DialogInterface.OnClickListener) null)
			.setNegativeButton(android.R.string.cancel, null)
			.create();
		dialog.show();
		// Set after show(), so that a mistake keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CreateClickListener());
	}

	/**
	 * Adds a title and a single-line field prefilled with text, and returns the field so the
	 * caller can read it later.
	 */
	private EditText addField(LinearLayout layout, String title, String text) {
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextColor(Utils.getThemeAttrColor(activity, android.R.attr.textColorPrimary));
		titleView.setPadding(0, Utils.dp2px(8), 0, 0);
		layout.addView(titleView, -2, -2);
		EditText editText = new EditText(activity);
		editText.setSingleLine(true);
		editText.setText(text);
		layout.addView(editText, -1, -2);
		return editText;
	}

	/**
	 * The checks run in order (name, existing folder, package), and each marks its field and
	 * returns, so only the first failure is shown.
	 */
	class CreateClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Both inputs are trimmed, so " MyApp " is checked and written as "MyApp".
			String name = nameEdit.getText().toString().trim();
			String packageName = packageEdit.getText().toString().trim();
			// Built before validation, but only used once the name has passed.
			File dir = new File(ProjectUtils.getAppProjects(), name);
			// Needs one or more word characters, dots, hyphens or spaces, so an empty name fails.
			// In Java regex \w is ASCII only, so "My App-2" passes while "a/b" and Chinese names
			// fail. A leading dot is refused, which also rules out "." and "..".
			if (!name.matches("[\\w.\\- ]+") || name.startsWith(".")) {
				nameEdit.setError(Utils.isCN() ? "名称无效" : "Invalid name");
				return;
			}
			// Any existing file or folder of that name blocks creation, so nothing is written
			// over.
			if (dir.exists()) {
				nameEdit.setError(Utils.isCN() ? "项目已存在" : "The project already exists");
				return;
			}
			// Needs at least two dot-separated parts, each starting with a letter or underscore:
			// "com.example" passes, while "myapp" and "com.1x" fail.
			if (!packageName.matches("[a-zA-Z_]\\w*(\\.[a-zA-Z_]\\w*)+")) {
				packageEdit.setError(Utils.isCN() ? "包名无效，例如 com.example.app" : "Invalid package name, e.g. com.example.app");
				return;
			}
			File project;
			File mainClass;
			if (kindSpinner.getSelectedItemPosition() == KIND_JAVA) {
				project = dir;
				mainClass = createJavaProject(dir, packageName);
			} else {
				// A Gradle app is opened at its module folder dir/app, although its files are
				// written from dir downward.
				project = new File(dir, "app");
				mainClass = createGradleApp(dir, name, packageName);
			}
			// Null means one of the writes returned false.
			if (mainClass == null) {
				nameEdit.setError(Utils.isCN() ? "无法写入" : "Unable to write");
				return;
			}
			dialog.dismiss();
			// Opens the project, then its single main class, through AIDEUtils.openProject.
			AIDEUtils.openProject(project.getAbsolutePath(), Collections.singletonList(mainClass));
		}
	}

	/**
	 * Writes the Gradle root with its app module; gives the main activity's file, or null when a
	 * file cannot be written.
	 */
	static File createGradleApp(File dir, String name, String packageName) {
		// For package com.example.myapp this gives
		// dir/app/src/main/java/com/example/myapp/MainActivity.java.
		File app = new File(dir, "app");
		File main = new File(app, "src/main");
		File mainActivity = new File(main, "java/" + packageName.replace('.', '/') + "/MainActivity.java");
		// Writes settings.gradle, the root build.gradle, app/build.gradle, the manifest,
		// strings.xml, the layout and MainActivity, in that order. && stops at the first write
		// that returns false. In app_name, & and < are escaped so the value stays valid XML.
		boolean ok = FileIOUtils.writeFileFromString(new File(dir, "settings.gradle"), "include ':app'\n")
			&& FileIOUtils.writeFileFromString(new File(dir, "build.gradle"),
			"buildscript {\n"
			+ "    repositories {\n"
			+ "        google()\n"
			+ "        mavenCentral()\n"
			+ "    }\n"
			+ "    dependencies {\n"
			+ "        classpath 'com.android.tools.build:gradle:3.6.4'\n"
			+ "    }\n"
			+ "}\n"
			+ "\n"
			+ "allprojects {\n"
			+ "    repositories {\n"
			+ "        google()\n"
			+ "        mavenCentral()\n"
			+ "    }\n"
			+ "}\n")
			&& FileIOUtils.writeFileFromString(new File(app, "build.gradle"),
			"apply plugin: 'com.android.application'\n"
			+ "\n"
			+ "android {\n"
			+ "    compileSdkVersion 34\n"
			+ "    defaultConfig {\n"
			+ "        applicationId \"" + packageName + "\"\n"
			+ "        minSdkVersion 21\n"
			+ "        targetSdkVersion 34\n"
			+ "        versionCode 1\n"
			+ "        versionName \"1.0\"\n"
			+ "    }\n"
			+ "}\n"
			+ "\n"
			+ "dependencies {\n"
			+ "    implementation fileTree(dir: 'libs', include: ['*.jar'])\n"
			+ "}\n")
			&& FileIOUtils.writeFileFromString(new File(main, "AndroidManifest.xml"),
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
			+ "    package=\"" + packageName + "\">\n"
			+ "\n"
			+ "    <application\n"
			+ "        android:label=\"@string/app_name\"\n"
			+ "        android:theme=\"@android:style/Theme.Material.Light\">\n"
			+ "        <activity\n"
			+ "            android:name=\".MainActivity\"\n"
			+ "            android:exported=\"true\">\n"
			+ "            <intent-filter>\n"
			+ "                <action android:name=\"android.intent.action.MAIN\" />\n"
			+ "                <category android:name=\"android.intent.category.LAUNCHER\" />\n"
			+ "            </intent-filter>\n"
			+ "        </activity>\n"
			+ "    </application>\n"
			+ "\n"
			+ "</manifest>\n")
			&& FileIOUtils.writeFileFromString(new File(main, "res/values/strings.xml"),
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<resources>\n"
			+ "    <string name=\"app_name\">" + name.replace("&", "&amp;").replace("<", "&lt;") + "</string>\n"
			+ "</resources>\n")
			&& FileIOUtils.writeFileFromString(new File(main, "res/layout/activity_main.xml"),
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
			+ "    android:layout_width=\"match_parent\"\n"
			+ "    android:layout_height=\"match_parent\"\n"
			+ "    android:gravity=\"center\"\n"
			+ "    android:orientation=\"vertical\">\n"
			+ "\n"
			+ "    <TextView\n"
			+ "        android:layout_width=\"wrap_content\"\n"
			+ "        android:layout_height=\"wrap_content\"\n"
			+ "        android:text=\"Hello World!\" />\n"
			+ "\n"
			+ "</LinearLayout>\n")
			&& FileIOUtils.writeFileFromString(mainActivity,
			"package " + packageName + ";\n"
			+ "\n"
			+ "import android.app.Activity;\n"
			+ "import android.os.Bundle;\n"
			+ "\n"
			+ "public class MainActivity extends Activity {\n"
			+ "\n"
			+ "    @Override\n"
			+ "    protected void onCreate(Bundle savedInstanceState) {\n"
			+ "        super.onCreate(savedInstanceState);\n"
			+ "        setContentView(R.layout.activity_main);\n"
			+ "    }\n"
			+ "}\n");
		// The main activity's file is returned only when every write in the chain succeeded.
		return ok ? mainActivity : null;
	}

	/**
	 * Writes a Java project (.classpath, src/) with a Main class; gives Main's file, or null when a
	 * file cannot be written.
	 */
	static File createJavaProject(File dir, String packageName) {
		// Main.java sits under src/ on the package path, e.g. src/com/example/app/Main.java.
		File mainClass = new File(dir, "src/" + packageName.replace('.', '/') + "/Main.java");
		// .classpath declares src as the source folder and bin as the output folder.
		boolean ok = FileIOUtils.writeFileFromString(new File(dir, ".classpath"),
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<classpath>\n"
			+ "\t<classpathentry kind=\"src\" path=\"src\"/>\n"
			+ "\t<classpathentry kind=\"output\" path=\"bin\"/>\n"
			+ "</classpath>\n")
			&& FileIOUtils.writeFileFromString(mainClass,
			"package " + packageName + ";\n"
			+ "\n"
			+ "public class Main {\n"
			+ "\n"
			+ "    public static void main(String[] args) {\n"
			+ "        System.out.println(\"Hello World!\");\n"
			+ "    }\n"
			+ "}\n");
		return ok ? mainClass : null;
	}
}
