/*
 * Robolectric tests start the main activity and drive its file-browser context menu through
 * ScreenViews.browserCommand. Each dialog is then filled and confirmed through the newest
 * AlertDialog's text fields and positive button. Each test checks the files written on disk, and
 * through AIDEUtils and ProjectUtils it checks the editor's current file, the browser folder and
 * the current project. Before each test a fresh module is built with one Java class, a strings.xml
 * and a manifest, and the project_home preference is pointed at the app's files folder. Every test
 * starts the activity before its first browser command.
 */
package com.s1243808733.aide;

import static com.s1243808733.aide.ScreenViews.browserCommand;
import static com.s1243808733.aide.ScreenViews.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Xml;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.blankj.utilcode.util.FileIOUtils;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.aide.util.ProjectUtils;

import java.io.File;
import java.io.StringReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParser;

/**
 * The host's file-browser menu on the main screen calls the add-on's hooks: rename, new file and
 * folder, add to project, new project, new class and XML file, on a Gradle project made for the run.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserMenuHooksTest {

    /**
     * Robolectric's application, used for the default preferences and as the root of the files
     * folder that new projects are expected under.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of the module that ScreenViews.project creates again before every test; every path
     * checked below is resolved against it.
     */
    private File module;

    @Before
    public void project() {
        module = ScreenViews.project("src/main/java/com/demo/Main.java", "package com.demo;\nclass Main {}\n",
                "src/main/res/values/strings.xml", "<resources/>", "src/main/AndroidManifest.xml",
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.demo\">\n"
                + "    <application android:label=\"Demo\">\n    </application>\n</manifest>\n");
        // Committed at once so the activity started later reads it; the new-project test expects
        // "Demo" and "Tool" to appear directly under getFilesDir().
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("project_home", app.getFilesDir().getPath()).commit();
    }

    /**
     * Always the most recently shown AlertDialog, so the helpers below must run only after the
     * command that opened the dialog they mean to read.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * EditTexts are taken in the order ScreenViews.all finds them in the dialog's view tree; index
     * 0 is the name field in each dialog used here.
     */
    private static EditText field(int index) {
        return ScreenViews.all(dialog().getWindow().getDecorView(), EditText.class).get(index);
    }

    private static Button ok() {
        return dialog().getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Running idle after the click lets posted work, such as writing the file and opening it in
     * the editor, finish before the assertions read the results.
     */
    private static void click(Button button) {
        button.performClick();
        idle();
    }

    @Test
    public void renameNewFileAndNewFolder() {
        Robolectric.buildActivity(AideMainActivity.class).setup();
        browserCommand("build.gradle", "Rename");
        EditText name = field(0);
        // Rename preselects only the base name: for "build.gradle" the selection covers "build"
        // and leaves out the extension.
        assertEquals("build", name.getText().subSequence(name.getSelectionStart(), name.getSelectionEnd()).toString());
        // OK stays disabled while the name is unchanged, and it is disabled again once the text
        // goes back to the original name after another edit.
        assertFalse(ok().isEnabled());
        name.setText("app.gradle");
        name.setText("build.gradle");
        assertFalse(ok().isEnabled());
        name.setText("app.gradle");
        click(ok());
        assertTrue(new File(module, "app.gradle").isFile());
        assertFalse(new File(module, "build.gradle").exists());

        // A name that holds a path, "a/B.java", creates the missing folder "a" as well, opens the
        // new file and moves the browser into that folder.
        browserCommand("src", "Create new file...");
        assertFalse(ok().isEnabled());
        field(0).setText("a/B.java");
        click(ok());
        File created = new File(module, "a/B.java");
        assertTrue(created.isFile());
        assertEquals(created, AIDEUtils.getCurrentEditorFile());
        assertEquals(created.getParent(), AIDEUtils.getFileBrowserCurrentDir());
        // the browser now shows a/: the same name is refused and the dialog stays
        browserCommand("B.java", "Create new file...");
        field(0).setText("B.java");
        click(ok());
        assertEquals("file already exist", field(0).getError().toString());
        assertTrue(dialog().isShowing());

        // "x/y" creates both nested folders inside a/, the folder the browser shows now.
        browserCommand("B.java", "Create new folder...");
        field(0).setText("x/y");
        click(ok());
        assertTrue(new File(created.getParentFile(), "x/y").isDirectory());
        browserCommand("x", "Create new folder...");
        field(0).setText("x");
        click(ok());
        // The duplicate folder name is reported on the field, as the duplicate file name was
        // above.
        assertEquals("folder already exist", field(0).getError().toString());
    }

    @Test
    public void addToProjectEndsWithAddDependency() {
        Robolectric.buildActivity(AideMainActivity.class).setup();
        browserCommand("src", "Add to project...");
        ListView items = dialog().getListView();
        // The host's entries come first; the add-on appends "Add Dependency" as the fifth and last
        // entry.
        assertEquals(5, items.getCount());
        assertEquals("Add Dependency", items.getItemAtPosition(4));
        // the first host entry goes to the host with the browser's folder, which has no jar yet
        items.performItemClick(null, 0, 0);
        idle();
        // With no jar in the folder, the dialog that opens next has no list.
        assertNull(dialog().getListView());
        FileIOUtils.writeFileFromString(new File(module, "lib.jar"), "jar");
        browserCommand("src", "Add to project...");
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
        // Once lib.jar exists in the module root, the same entry lists it; choosing it copies the
        // file into libs/ with its content unchanged.
        assertEquals("lib.jar", dialog().getListView().getItemAtPosition(0));
        dialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("jar", FileIOUtils.readFile2String(new File(module, "libs/lib.jar")));
    }

    @Test
    public void newGradleAndJavaProjects() {
        Robolectric.buildActivity(AideMainActivity.class).setup();
        browserCommand("src", "Create new project...");
        // Field 0 takes the project name and field 1 the package; the default kind is a Gradle
        // project whose app module lands under project_home/Demo.
        field(0).setText("Demo");
        field(1).setText("com.demo.app");
        click(ok());
        File app2 = new File(app.getFilesDir(), "Demo/app");
        File activity = new File(app2, "src/main/java/com/demo/app/MainActivity.java");
        assertTrue(activity.isFile());
        assertTrue(ProjectUtils.isGradleProject(app2));
        assertEquals("com.demo.app", ProjectUtils.getPackageName(app2));
        assertEquals(app2, ProjectUtils.getCurrentProject());
        assertEquals(activity, AIDEUtils.getCurrentEditorFile());

        // the launcher's "new project" shortcut opens the same dialog; a taken name is refused
        Robolectric.buildActivity(AideMainActivity.class, new Intent("action.new.project")).setup();
        field(0).setText("Demo");
        click(ok());
        assertEquals("The project already exists", field(0).getError().toString());
        field(0).setText("Tool");
        // A package starting with a digit is rejected with an error on field 1, and no project is
        // created.
        field(1).setText("1tool");
        click(ok());
        assertNotNull(field(1).getError());
        field(1).setText("com.tool");
        // Spinner position 1 selects a plain Java project, laid out as src/<package
        // path>/Main.java rather than as a Gradle module.
        ScreenViews.first(dialog().getWindow().getDecorView(), Spinner.class).setSelection(1);
        click(ok());
        File tool = new File(app.getFilesDir(), "Tool");
        assertTrue(ProjectUtils.isJavaProject(tool));
        assertEquals(new File(tool, "src/com/tool/Main.java"), AIDEUtils.getCurrentEditorFile());
        assertEquals(tool, ProjectUtils.getCurrentProject());
    }

    @Test
    public void newClassActivityAndXmlFile() throws Exception {
        Robolectric.buildActivity(AideMainActivity.class).setup();
        File pkg = new File(module, "src/main/java/com/demo");
        // The new class's package comes from the browser folder: "ui/Foo" typed in com/demo gives
        // package com.demo.ui and the file ui/Foo.java.
        AIDEUtils.setFileBrowserCurrentDir(pkg.getPath());
        browserCommand("Main.java", "Add new class...");
        assertFalse(ok().isEnabled());
        // A name starting with a digit both sets the field error and keeps OK disabled.
        field(0).setText("1Foo");
        assertFalse(ok().isEnabled());
        assertEquals("Cannot start with a number", field(0).getError().toString());
        field(0).setText("ui/Foo");
        click(ok());
        assertTrue(FileIOUtils.readFile2String(new File(pkg, "ui/Foo.java")).startsWith("package com.demo.ui;\n\npublic class Foo {"));
        assertEquals(new File(pkg, "ui/Foo.java"), AIDEUtils.getCurrentEditorFile());

        // the browser followed the opened file; an Activity with its layout, registered in the manifest
        assertEquals(new File(pkg, "ui").getPath(), AIDEUtils.getFileBrowserCurrentDir());
        browserCommand("Foo.java", "Add new class...");
        Spinner kind = ScreenViews.first(dialog().getWindow().getDecorView(), Spinner.class);
        // Position 1 is the Activity kind; its listener is invoked directly so the dialog reacts
        // to the new kind before the check boxes and fields below are read.
        kind.setSelection(1);
        kind.getOnItemSelectedListener().onItemSelected(kind, null, 1, 1);
        for (CheckBox box : ScreenViews.all(dialog().getWindow().getDecorView(), CheckBox.class)) {
            if (box.getText().toString().equals("Add layout")) box.setChecked(true);
        }
        field(0).setText("FooActivity");
        // Field 1 holds the layout file name, which becomes R.layout.activity_foo in the generated
        // code.
        field(1).setText("activity_foo.xml");
        click(ok());
        String code = FileIOUtils.readFile2String(new File(pkg, "ui/FooActivity.java"));
        // The activity imports R from the manifest's package com.demo, not from its own package
        // com.demo.ui.
        assertTrue(code, code.contains("import com.demo.R;") && code.contains("setContentView(R.layout.activity_foo);"));
        assertTrue(new File(module, "src/main/res/layout/activity_foo.xml").isFile());
        String manifest = FileIOUtils.readFile2String(new File(module, "src/main/AndroidManifest.xml"));
        // The activity entry goes inside the existing application element, indented one level
        // deeper than that element.
        assertTrue(manifest, manifest.contains("    <application android:label=\"Demo\">\n        <activity android:name=\"com.demo.ui.FooActivity\" />\n    </application>"));

        // a resource folder gets the XML dialog; a taken name is refused
        AIDEUtils.setFileBrowserCurrentDir(new File(module, "src/main/res/values").getPath());
        browserCommand("strings.xml", "Add new XML file...");
        // "strings" without an extension already matches the existing strings.xml, so OK stays
        // disabled.
        field(0).setText("strings");
        assertFalse(ok().isEnabled());
        field(0).setText("colors.xml");
        click(ok());
        File colors = new File(module, "src/main/res/values/colors.xml");
        // The new file is parsed to check that its root is a single resources element with nothing
        // inside it.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(FileIOUtils.readFile2String(colors)));
        assertEquals(XmlPullParser.START_TAG, parser.nextTag());
        assertEquals("resources", parser.getName());
        assertEquals(XmlPullParser.END_TAG, parser.nextTag());
        assertEquals(colors, AIDEUtils.getCurrentEditorFile());
    }
}
