/*
 * Tests the dependency picker dialog shown over the main screen. open stores the project folder in
 * the ProjectService preferences, builds the activity, shows the picker and returns the latest
 * dialog. The picker lists library coordinates, filters them by the query, and switches between
 * AppCompat and AndroidX names through the neutral button's popup menu. On confirm it opens a
 * second dialog with one coordinate per line, whose positive button appends implementation lines
 * to the module build file of a Gradle project.
 */
package com.s1243808733.aide.dependencies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.blankj.utilcode.util.FileIOUtils;
import com.s1243808733.aide.AideMainActivity;
import com.s1243808733.aide.ScreenViews;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The dependency picker opened on the main screen (as "Add to project" → "Add Dependency" opens it),
 * with the file browser in a project folder made for the test.
 */
@RunWith(RobolectricTestRunner.class)
public class DependencieDialogTest {

    /**
     * This is Robolectric's application, which the helpers use for preferences, permissions and
     * file locations.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the main screen with the file browser in the folder and opens the picker. */
    private AlertDialog open(File browserDir) {
        // Storage permission and the current-project preference are both set before the activity
        // is built. That preference decides the folder the picker writes into.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("ProjectService", Context.MODE_PRIVATE).edit().putString("CurrentProject", browserDir.getAbsolutePath()).commit();
        AideMainActivity a = Robolectric.buildActivity(AideMainActivity.class).setup().get();
        DependencieDialog.showDialog(a);
        // showDialog does not return its dialog, so the shadow's latest dialog is taken instead.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ListView list(AlertDialog d) {
        return ScreenViews.first(d.getWindow().getDecorView(), ListView.class);
    }

    private static EditText edit(AlertDialog d) {
        return ScreenViews.first(d.getWindow().getDecorView(), EditText.class);
    }

    private static void pick(ListView list, String name) {
        // The clicked position is the name's index among the visible rows, so the name must be in
        // the list currently shown.
        ScreenViews.click(list, ScreenViews.rows(list).indexOf(name));
    }

    /** More → AppCompat (0) or AndroidX (1). */
    private static void switchTo(AlertDialog d, int index) {
        // The neutral button opens a popup menu, and invoke runs the chosen item as a tap on it
        // would.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ((MenuItemImpl) ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(index)).invoke();
    }

    private static AlertDialog confirm(AlertDialog d) {
        // After the positive click the latest dialog is the lines dialog when something was
        // picked. With nothing picked the picker stays open.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void picksFromBothListsAndTypedLinesGoIntoTheModuleBuildFile() {
        File root = new File(app.getFilesDir(), "MyApp");
        String rootGradle = "buildscript {\n    dependencies {\n        classpath 'com.android.tools.build:gradle:3.4.0'\n    }\n}\n";
        FileIOUtils.writeFileFromString(new File(root, "build.gradle"), rootGradle);
        FileIOUtils.writeFileFromString(new File(root, "settings.gradle"), "include ':app'\n");
        File module = new File(root, "app/build.gradle");
        FileIOUtils.writeFileFromString(module, "apply plugin: 'com.android.application'\n\ndependencies {\n    implementation 'a:b:1'\n}\n");

        AlertDialog d = open(root);
        ListView list = list(d);
        // opens on the AndroidX names of the shipped map
        List<String> rows = ScreenViews.rows(list);
        // The map holds 8 entries, and the AndroidX list shows all of them while the query is
        // empty.
        assertEquals(8, rows.size());
        assertTrue(rows.contains("androidx.appcompat:appcompat"));
        switchTo(d, 0);
        assertTrue(ScreenViews.rows(list).contains("com.android.support:appcompat-v7"));
        // the query filters, and the filter stays over the switch
        edit(d).setText("RECYCLER");
        assertEquals(Arrays.asList("com.android.support:recyclerview-v7"), ScreenViews.rows(list));
        switchTo(d, 1);
        assertEquals(Arrays.asList("androidx.recyclerview:recyclerview"), ScreenViews.rows(list));
        edit(d).setText("");
        assertEquals(8, ScreenViews.rows(list).size());

        // one pick in each list: the AppCompat one takes "+", the AndroidX one its base version
        pick(list, "androidx.constraintlayout:constraintlayout");
        switchTo(d, 0);
        pick(list, "com.android.support:design");
        assertEquals("Add Dependency (2 items selected)", shadowOf(d).getTitle().toString());
        AlertDialog lines = confirm(d);
        assertFalse(d.isShowing());
        EditText input = edit(lines);
        // The AndroidX pick gets its base version 1.1.2 and the AppCompat pick gets +, one per
        // line, in this order.
        assertEquals("androidx.constraintlayout:constraintlayout:1.1.2\ncom.android.support:design:+", input.getText().toString());
        // Input that is only blanks disables the positive button.
        input.setText("  ");
        assertFalse(lines.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // typed lines: one with ":" is added as typed, one without is skipped
        input.setText("androidx.constraintlayout:constraintlayout:1.1.2\ncom.android.support:design:+\nsquare\ncom.squareup.okhttp3:okhttp:3.12.0");
        lines.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs posted work, so the file write and the toast are done before the checks.
        ScreenViews.idle();

        assertFalse(lines.isShowing());
        assertEquals("Added to project", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The new implementation lines go after the existing one inside dependencies, and the root
        // build file stays byte for byte the same.
        assertEquals("apply plugin: 'com.android.application'\n\ndependencies {\n    implementation 'a:b:1'\n"
                + "    implementation 'androidx.constraintlayout:constraintlayout:1.1.2'\n"
                + "    implementation 'com.android.support:design:+'\n"
                + "    implementation 'com.squareup.okhttp3:okhttp:3.12.0'\n}\n", FileIOUtils.readFile2String(module));
        assertEquals(rootGradle, FileIOUtils.readFile2String(new File(root, "build.gradle")));
    }

    @Test
    public void nothingPickedOrNoGradleProjectWritesNothing() {
        // This folder has no Gradle files at all.
        File plain = new File(app.getFilesDir(), "Plain");
        plain.mkdirs();
        AlertDialog d = open(plain);
        // Confirming with nothing picked keeps the picker open and shows a toast instead of the
        // lines dialog.
        confirm(d);
        assertTrue(d.isShowing());
        assertEquals("No dependency selected", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        pick(list(d), "androidx.appcompat:appcompat");
        AlertDialog lines = confirm(d);
        // With a pick but no Gradle project, the positive button keeps the lines dialog open and
        // leaves the folder empty.
        lines.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(lines.isShowing());
        assertArrayEquals(new String[0], plain.list());
    }
}
