/*
 * Drives the batch replace, JSON to bean, view to Java, view to style and project conversion
 * dialogs against real files in a temporary folder. Each result is read from the dialog that opens
 * next: its message or its first edit field. The helpers find the latest dialog, its message and
 * its edit fields in layout order; press clicks a button and then calls ScreenViews.idle().
 * Invalid input must leave the same dialog open with an error on a field, and must change nothing
 * on disk. The shipped snippet menus and ZipUtilApache's archive layout, including its failure on
 * a missing folder, are also covered.
 */
package com.s1243808733.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.blankj.utilcode.util.FileIOUtils;
import com.s1243808733.aide.ScreenViews;
import com.s1243808733.aide.util.ConvertProject;
import com.s1243808733.aide.util.MenuCode;
import com.s1243808733.aide.util.ProjectUtils;
import com.yt.plugin.translate.ZipUtilApache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ToolDialogsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null", so a comparison fails on a readable
        // value instead of throwing a NullPointerException.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static List<EditText> edits(AlertDialog dialog) {
        return ScreenViews.all(dialog.getWindow().getDecorView(), EditText.class);
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ScreenViews.idle();
    }

    private File write(File dir, String path, String text) {
        File f = new File(dir, path);
        // Asserting the write makes a failed setup stop the test here, not later at an unrelated
        // check.
        assertTrue(FileIOUtils.writeFileFromString(f, text));
        return f;
    }

    private String code(AlertDialog dialog) {
        // Result dialogs show the generated code in their first edit field.
        return edits(dialog).get(0).getText().toString();
    }

    @Test
    public void batchReplaceChangesTheFilesHoldingTheText() throws IOException {
        File project = tmp.newFolder("app");
        write(project, "build.gradle", "");
        File main = new File(project, "src/main");
        File a = write(main, "java/A.java", "foo(); foo();");
        File b = write(main, "res/values/b.xml", "<foo/>");
        File c = write(main, "c.txt", "bar");
        // getMain resolves the project's src/main folder, and the dialog shows it in its first
        // field; the second field is the find text and the third the replacement.
        BatchReplace.showDialog(activity, ProjectUtils.getMain(project).getAbsolutePath());
        AlertDialog dialog = latest();
        List<EditText> e = edits(dialog);
        assertEquals(main.getAbsolutePath(), e.get(0).getText().toString());

        // Empty find text: the dialog stays with an error, nothing changes.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The same dialog is still on top, because an empty find text is refused without closing
        // it.
        assertSame(dialog, latest());
        assertNotNull(e.get(1).getError());
        assertEquals("<foo/>", FileIOUtils.readFile2String(b));

        e.get(1).setText("foo");
        e.get(2).setText("baz");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Two matches in A.java plus one in b.xml make 3 matches in 2 files; c.txt holds no match
        // and is neither counted nor changed.
        assertEquals("Replaced 3 matches in 2 files", message(latest()));
        assertEquals("baz(); baz();", FileIOUtils.readFile2String(a));
        assertEquals("<baz/>", FileIOUtils.readFile2String(b));
        assertEquals("bar", FileIOUtils.readFile2String(c));
    }

    @Test
    public void json2BeanWritesNestedClassesAndListsAndRejectsMalformedJson() {
        // The values cover each mapped type: 3 fits an int, 5000000000 exceeds the int maximum
        // 2147483647 and becomes a long, 1.5 is a double, true a boolean, an object a nested
        // class, and the arrays become lists.
        Json2Bean.showDialog(activity, "{\"name\":\"Tom\",\"age\":3,\"big\":5000000000,\"score\":1.5,\"ok\":true,"
                + "\"home-town\":{\"city\":\"X\"},\"tags\":[\"a\"],\"items\":[{\"id\":1}]}");
        AlertDialog input = latest();
        press(input, DialogInterface.BUTTON_POSITIVE);
        AlertDialog result = latest();
        // Valid JSON closes the input and opens a new dialog that holds the code.
        assertNotSame(input, result);
        String code = code(result);
        // The List import appears because lists are present; "home-town" becomes the field
        // homeTown of class HomeTownBean, and the array of objects "items" gives List<ItemsBean>.
        assertTrue(code, code.startsWith("import java.util.List;\n\npublic class JsonBean {\n    private String name;\n"
                + "    private int age;\n    private long big;\n    private double score;\n    private boolean ok;\n"
                + "    private HomeTownBean homeTown;\n    private List<String> tags;\n    private List<ItemsBean> items;\n"));
        // A boolean getter takes the is prefix.
        assertTrue(code, code.contains("    public boolean isOk() {\n        return ok;\n    }\n"));
        assertTrue(code, code.contains("    public static class HomeTownBean {\n        private String city;\n"));
        assertTrue(code, code.contains("    public static class ItemsBean {\n        private int id;\n"));
        // The result dialog's positive button copies the code to the clipboard.
        press(result, DialogInterface.BUTTON_POSITIVE);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());

        Json2Bean.showDialog(activity, "{\"name\": \"Tom\", ");
        input = latest();
        press(input, DialogInterface.BUTTON_POSITIVE);
        // Truncated JSON keeps the input dialog open, with the parser's error on its second field.
        assertSame(input, latest());
        assertTrue(String.valueOf(edits(input).get(1).getError()).startsWith("Malformed JSON"));
    }

    @Test
    public void converProjectWritesAnEclipseProjectOnce() throws IOException {
        File root = tmp.newFolder("MyApp");
        write(root, "settings.gradle", "include ':app'");
        File app = new File(root, "app");
        // Two syntaxes are mixed: minSdkVersion 21 without '=' and targetSdk = 33 with it;
        // compileSdk 33 goes into project.properties.
        write(app, "build.gradle", "android {\n    namespace 'com.x'\n    compileSdk 33\n    defaultConfig {\n"
                + "        minSdkVersion 21\n        targetSdk = 33\n    }\n}\n");
        // The manifest has no package attribute, so the package com.x has to come from the
        // namespace in build.gradle.
        write(app, "src/main/AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\">\n"
                + "    <application/>\n</manifest>\n");
        write(app, "src/main/java/com/x/Main.java", "package com.x;");
        write(app, "src/main/res/values/strings.xml", "<resources/>");
        write(app, "libs/a.jar", "jar");

        ConvertProject.showDialog(activity, "Conversion project", app);
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        // The output lands beside the Gradle root, named after it with _Eclipse added.
        File out = new File(tmp.getRoot(), "MyApp_Eclipse");
        assertEquals("Converted to:\n" + out.getAbsolutePath(), message(latest()));
        assertTrue(ProjectUtils.isEclipseProject(out));
        assertEquals("com.x", ProjectUtils.getPackageName(out));
        assertTrue(FileIOUtils.readFile2String(new File(out, "AndroidManifest.xml"))
                .contains("<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"33\" />"));
        // Java sources move from src/main/java to src and keep their package folders; res and libs
        // keep their names at the top.
        assertEquals("package com.x;", FileIOUtils.readFile2String(new File(out, "src/com/x/Main.java")));
        assertTrue(new File(out, "res/values/strings.xml").isFile());
        assertTrue(new File(out, "libs/a.jar").isFile());
        assertEquals("target=android-33\n", FileIOUtils.readFile2String(new File(out, "project.properties")));

        // Converting again leaves the first result alone.
        write(out, "mine.txt", "keep");
        ConvertProject.showDialog(activity, "Conversion project", app);
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        // A second run finds the output folder and stops, and the file added to that folder
        // survives.
        assertTrue(message(latest()).startsWith("The target already exists"));
        assertEquals("keep", FileIOUtils.readFile2String(new File(out, "mine.txt")));
    }

    @Test
    public void shippedMenuCodeGivesJavaSnippetsOnlyForJavaFilesAndABrokenOneAddsNothing() throws Exception {
        // A one-slot array lets the anonymous listener pass the command out, because captured
        // locals must be effectively final.
        final String[] handed = new String[1];
        MenuCode.OnMenuItemClickListener listener = new MenuCode.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem item, String command) {
                handed[0] = command;
            }
        };
        // Both shipped menu files must behave the same way.
        for (String name : new String[] {"menucode/menu_code.xml", "menucode/menu_code_zh.xml"}) {
            Menu java = new PopupMenu(activity, new View(activity)).getMenu();
            MenuCode.add(java, activity.getAssets().open(Utils.getAssetsDataFile(name)), "/p/A.java", listener);
            Menu xml = new PopupMenu(activity, new View(activity)).getMenu();
            MenuCode.add(xml, activity.getAssets().open(Utils.getAssetsDataFile(name)), "/p/main.XML", listener);
            assertEquals(1, java.size());
            assertEquals(1, xml.size());
            // Upper-case .XML still counts as an XML file and gets a single item of its own, whose
            // title differs from the Java one.
            assertNotEquals(java.getItem(0).getTitle(), xml.getItem(0).getTitle());
            Menu snippets = java.getItem(0).getSubMenu();
            assertEquals("Log.d", snippets.getItem(0).getTitle());
            // Picking the first snippet passes its code to the listener as the command.
            assertTrue(snippets.performIdentifierAction(snippets.getItem(0).getItemId(), 0));
            assertEquals("Log.d(\"TAG\", \"\");", handed[0]);
        }

        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        try {
            // The closing menucode tag is missing, so parsing throws and the menu must stay empty.
            MenuCode.add(menu, new ByteArrayInputStream("<menucode><item title=\"a\">x</item>".getBytes()), "/A.java", null);
            fail();
        } catch (Exception expected) {
        }
        assertEquals(0, menu.size());
    }

    @Test
    public void view2JavaFindsEachViewWithAnId() {
        // The commented-out view is ignored, a '>' inside a quoted value does not end the tag, the
        // view without an id is skipped, and single quotes are accepted.
        View2Java.showDialog(activity, "<!-- <View android:id=\"@+id/gone\"/> -->\n<TextView\n    android:id=\"@+id/tv_title\"\n"
                + "    android:text=\"a > b\" />\n<View android:layout_width=\"1dp\"/>\n"
                + "<androidx.cardview.widget.CardView android:id='@android:id/list'>");
        // Declarations come first, then a blank line, then the findViewById casts; tv_title
        // becomes tvTitle, the full class name shrinks to CardView, and @android:id/list maps to
        // android.R.id.list with the field named list.
        assertEquals("private TextView tvTitle;\nprivate CardView list;\n\n"
                + "tvTitle = (TextView) findViewById(R.id.tv_title);\n"
                + "list = (CardView) findViewById(android.R.id.list);\n", code(latest()));

        View2Java.showDialog(activity, "<View android:layout_width=\"1dp\"/>");
        assertEquals("No view with an android:id in the selection", message(latest()));
    }

    @Test
    public void view2StyleHoldsTheFirstViewsAttributes() {
        // Only the first view counts; namespace declarations, android:id, style and tools
        // attributes are dropped.
        View2Style.showDialog(activity, "<TextView xmlns:tools=\"t\" android:id=\"@+id/t\" style=\"@style/S\"\n"
                + "    android:textSize=\"14sp\" app:cornerRadius=\"2dp\" tools:text=\"x\"/>\n<Button android:text=\"no\"/>");
        // The style is named after the tag plus Style; app:cornerRadius loses its prefix, while
        // android:textSize keeps it.
        assertEquals("<style name=\"TextViewStyle\">\n    <item name=\"android:textSize\">14sp</item>\n"
                + "    <item name=\"cornerRadius\">2dp</item>\n</style>", code(latest()));

        View2Style.showDialog(activity, "just text");
        assertEquals("No view in the selection", message(latest()));
    }

    @Test
    public void zipKeepsTheTopFolderAndEmptyFoldersAndLeavesNothingOfAMissingFolder() throws IOException {
        File dir = tmp.newFolder("proj");
        write(dir, "a.txt", "A");
        write(dir, "sub/b.txt", "B");
        new File(dir, "empty").mkdirs();
        // The out folder does not exist yet, so the zip call has to create it.
        File zip = new File(tmp.getRoot(), "out/p.zip");
        ZipUtilApache.doZip(dir.getAbsolutePath(), zip.getAbsolutePath(), true);
        try (ZipFile z = new ZipFile(zip)) {
            List<String> names = new ArrayList<>();
            // The test does not rely on the entry order, so the names are sorted before they are
            // compared.
            for (ZipEntry e : java.util.Collections.list(z.entries())) names.add(e.getName());
            java.util.Collections.sort(names);
            // Every entry starts with the folder's own name, proj/, and the empty folder gets an
            // entry of its own.
            assertEquals("[proj/, proj/a.txt, proj/empty/, proj/sub/, proj/sub/b.txt]", names.toString());
            assertEquals("B", new String(com.google.common.io.ByteStreams.toByteArray(z.getInputStream(z.getEntry("proj/sub/b.txt")))));
        }

        File none = new File(tmp.getRoot(), "none.zip");
        try {
            // Zipping a folder that does not exist throws IOException and must leave no zip file
            // behind.
            ZipUtilApache.doZip(new File(dir, "missing").getAbsolutePath(), none.getAbsolutePath(), true);
            fail();
        } catch (IOException expected) {
        }
        assertFalse(none.exists());
    }
}
