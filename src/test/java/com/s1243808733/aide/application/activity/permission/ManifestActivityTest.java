/*
 * Robolectric tests of a permission editor for AndroidManifest.xml, opened the way the host opens
 * files, through OpenFileHooks.openFile. Before each test a manifest with three uses-permission
 * entries, a comment and an application element is written to the app's files folder. The tests
 * read the screen's rows and menu, change the list by single delete, multi-select, the add dialog
 * and the comment toggle, and then check the file through PManifestUtils.load and its raw text.
 * The last test shows that a file which is not a manifest closes the screen and is left untouched.
 */
package com.s1243808733.aide.application.activity.permission;

import static com.s1243808733.aide.ScreenViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import abcd.OpenFileHooks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ManifestActivityTest {
    /**
     * Three permissions: the first two have platform labels, while INTERNET shows its own name in
     * both parts of its row.
     */
    private static final String RC = "android.permission.READ_CONTACTS", WC = "android.permission.WRITE_CONTACTS",
            NET = "android.permission.INTERNET";
    private File manifest;

    @Before
    public void writeManifest() throws Exception {
        // The manifest is placed under app/src/main in the application's files folder and keeps
        // the name AndroidManifest.xml.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app/src/main");
        dir.mkdirs();
        manifest = new File(dir, "AndroidManifest.xml");
        write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.app\">\n"
                + "  <!-- what the app needs -->\n"
                + "  <uses-permission android:name=\"" + RC + "\"/>\n  <uses-permission android:name=\"" + WC + "\"/>\n"
                + "  <uses-permission android:name=\"" + NET + "\"/>\n"
                + "  <application android:label=\"App\"><activity android:name=\".Main\"/></application>\n</manifest>\n");
    }

    private void write(String text) throws Exception {
        Files.write(manifest.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read() throws Exception {
        return new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
    }

    /** Opens the manifest as the host does, through its open-file hook. */
    private ManifestActivity open() {
        // The hook must accept the path and start the editor; the started intent is used to build
        // the activity.
        assertTrue(OpenFileHooks.openFile(RuntimeEnvironment.getApplication(), manifest.getPath()));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ManifestActivity activity = Robolectric.buildActivity(ManifestActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static ListView list(ManifestActivity activity) {
        // ManifestView is a ListView subclass, so the first one in the window is the permission
        // list.
        return first(activity.getWindow().getDecorView(), ManifestView.class);
    }

    private List<String> saved() throws Exception {
        List<String> names = new ArrayList<>();
        for (Permission p : PManifestUtils.load(manifest)) names.add(p.getName());
        return names;
    }

    @Test
    public void listsLabelsAndDeletingOneSavesTheOthers() throws Exception {
        ManifestActivity activity = open();
        // Each row shows the label and then the permission name, and Save starts disabled because
        // nothing has changed.
        assertEquals(Arrays.asList("read your contacts | " + RC, "modify your contacts | " + WC, NET + " | " + NET),
                rows(list(activity)));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertFalse(item(menu, "Sava").isEnabled());

        // Tapping a row opens a dialog titled with the label and describing the permission; its
        // positive button deletes the row and enables Save.
        click(list(activity), 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("modify your contacts", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Allows the app to modify"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list(activity).getAdapter().getCount());
        assertTrue(item(menu, "Sava").isEnabled());

        // The file now holds only the remaining two permissions, each preceded by a comment of its
        // label and indented four spaces, while the package and the application content survive;
        // Save is disabled again and the screen stays open.
        pick(menu, "Sava");
        assertEquals(Arrays.asList(RC, NET), saved());
        String text = read();
        assertTrue(text, text.contains("<!-- read your contacts -->\n    <uses-permission android:name=\"" + RC + "\"/>"));
        assertTrue(text, text.contains("<activity android:name=\".Main\"/>") && text.contains("package=\"com.example.app\""));
        assertFalse(item(menu, "Sava").isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void twoAddedFromTheDialogAreSavedWithCommentsOnlyWhileCommentingIsOn() throws Exception {
        ManifestActivity activity = open();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Opening Add lists the manifest's permissions first, already checked, followed by the
        // platform's other permissions, with none of them listed twice.
        pick(menu, "Add");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        List<String> offered = new ArrayList<>();
        // Only the first line of each choice's text, the permission name, is compared.
        for (int i = 0; i < choices.getAdapter().getCount(); i++)
            offered.add(((TextView) choices.getAdapter().getView(i, null, choices)).getText().toString().split("\n")[0]);
        // Those of the manifest come first, checked; the platform's others follow; nothing twice.
        assertEquals(Arrays.asList(RC, WC, NET, "android.permission.GET_ACCOUNTS", "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR"), offered);
        // Positions 4 and 5 are READ_CALENDAR and WRITE_CALENDAR, so checking them grows the list
        // from three rows to five.
        assertTrue(choices.isItemChecked(0) && choices.isItemChecked(2) && !choices.isItemChecked(3));
        click(choices, 4);
        click(choices, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5, list(activity).getAdapter().getCount());

        // Commenting starts on, so the saved calendar permission is preceded by a comment of its
        // label.
        assertTrue(item(menu, "Comment permission").isChecked());
        pick(menu, "Sava");
        assertEquals(Arrays.asList(RC, WC, NET, "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"), saved());
        assertTrue(read().contains("<!-- read calendar events plus confidential information -->"));

        // Turning commenting off enables Save even with the list unchanged, and the next save
        // leaves no comment at all, the original one included.
        pick(menu, "Comment permission");
        assertFalse(item(menu, "Comment permission").isChecked());
        assertTrue(item(menu, "Sava").isEnabled());
        pick(menu, "Sava");
        assertFalse(read().contains("<!--"));
        assertEquals(5, saved().size());
    }

    @Test
    public void multiSelectDeletesTwoAtOnceAndBackAsksToSave() throws Exception {
        ManifestActivity activity = open();
        ListView list = list(activity);
        // The long click is called on the activity directly and starts the action mode; a plain
        // click on row 2 then adds to the selection, which the subtitle counts.
        activity.onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        click(list, 2);
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        assertEquals("2 selected items", String.valueOf(mode.getSubtitle()));
        pick(mode.getMenu(), "Delect");
        assertEquals(Arrays.asList("modify your contacts | " + WC), rows(list));

        // Going back with unsaved changes asks first, the file stays unchanged until the answer,
        // and the positive answer saves and finishes the screen.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Data has changed, do you want to save?", shadowOf(ask).getMessage().toString());
        assertEquals(Arrays.asList(RC, WC, NET), saved());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(WC), saved());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveLeavesEachShownPermissionOnceWithItsAttributesWhereverTheEntriesStood() throws Exception {
        // The escaped entity in versionName and the maxSdkVersion attribute on READ_CONTACTS must
        // both survive a save.
        String head = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.lib\""
                + " android:versionName=\"Eggs &amp; Chicks\">", entries = "<uses-permission android:name=\"" + RC
                + "\" android:maxSdkVersion=\"28\"/><uses-permission android:name=\"" + WC + "\"/><uses-permission android:name=\"" + NET + "\"/>";
        // uses-sdk first; then a library's manifest with nothing but permissions: delete WRITE_CONTACTS, save.
        for (String file : new String[] {head + "<uses-sdk android:minSdkVersion=\"21\"/>" + entries + "<application/></manifest>",
                head + entries + "</manifest>"}) {
            // The first layout has uses-sdk before the entries and application after them, while
            // the second has permissions only; deleting WRITE_CONTACTS must work in both.
            write(file);
            ManifestActivity activity = open();
            click(list(activity), 1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            pick(shadowOf(activity).getOptionsMenu(), "Sava");
            assertEquals(Arrays.asList(RC, NET), saved());
            String text = read();
            // Splitting on the tag yields one more part than there are tags, so exactly two
            // entries remain and none is written twice.
            assertEquals(text, 2, text.split("<uses-permission").length - 1);
            assertTrue(text, text.contains("android:maxSdkVersion=\"28\"") && text.contains("\"Eggs &amp; Chicks\""));
        }
        // A manifest without children gets the one added.
        write(head + "</manifest>");
        // With no permissions in the file, GET_ACCOUNTS is the first choice the Add dialog offers,
        // and it becomes the only saved entry.
        Menu menu = shadowOf(open()).getOptionsMenu();
        pick(menu, "Add");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog.getListView(), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pick(menu, "Sava");
        assertEquals(Arrays.asList("android.permission.GET_ACCOUNTS"), saved());
    }

    @Test
    public void aFileThatIsNotAManifestShowsTheErrorAndCloses() throws Exception {
        // A resources file is refused with a toast naming the file, the screen finishes, and the
        // file's text stays byte for byte the same.
        write("<resources><string name=\"a\">b</string></resources>");
        ManifestActivity activity = open();
        assertEquals("Not an AndroidManifest file: AndroidManifest.xml", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("<resources><string name=\"a\">b</string></resources>", read());
    }
}
