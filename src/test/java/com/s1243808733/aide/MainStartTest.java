/*
 * Robolectric tests start the main screen the way the launcher does. makeProject writes a Gradle
 * project and stores its Main.java under the OpenFileService CurrentFiles key, so that the start
 * reopens that file as a tab. The options menu is built by hand through prepare, and items are
 * fired through pick or onOptionsItemSelected. The tests then check the action bar, the editor,
 * the file browser, the intents of started activities and the newest AlertDialog. Other tests
 * cover the launcher shortcuts declared in LightLaunchActivity's metadata, the drawer state kept
 * across a restart, and the storage-permission path, which answerPermission completes through
 * UtilsTransActivity. Several tests destroy and rebuild the activity to see what survives.
 */
package com.s1243808733.aide;

import static com.s1243808733.aide.ScreenViews.idle;
import static com.s1243808733.aide.ScreenViews.item;
import static com.s1243808733.aide.ScreenViews.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.Menu;
import android.view.SubMenu;
import android.view.Window;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.s1243808733.aide.application.activity.LightLaunchActivity;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.graphics.drawable.DrawerArrowDrawable;
import com.s1243808733.util.Utils;
import com.s1243808733.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mivaria.top.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen started as the launcher starts it, on the host stand-in, with a Gradle project
 * and an open file made for the run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private File makeProject() {
        File main = new File(ScreenViews.project("src/main/java/a/Main.java", "class Main {}\n", "src/main/AndroidManifest.xml",
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"><application android:label=\"@string/app_name\"/></manifest>",
                "src/main/res/values/strings.xml", "<resources><string name=\"app_name\">Demo</string></resources>"), "src/main/java/a/Main.java");
        // Committed synchronously so the activity built afterwards finds this path and restores
        // the file as the only tab.
        app.getSharedPreferences("OpenFileService", Context.MODE_PRIVATE).edit().putString("CurrentFiles", main.getAbsolutePath()).commit();
        return main;
    }

    /**
     * Repeats the framework's order: create the menu, prepare it, then report it opened for the
     * action bar; the last call is where the Tools submenu is filled.
     */
    private static Menu prepare(AideMainActivity a) {
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        a.onMenuOpened(Window.FEATURE_ACTION_BAR, menu);
        return menu;
    }

    @Test
    public void startShowsProjectFileTabAndMenus() {
        File main = makeProject();
        ActivityController<AideMainActivity> c = Robolectric.buildActivity(AideMainActivity.class).setup();
        AideMainActivity a = c.get();
        ActionBar bar = a.getActionBar();
        Menu menu = prepare(a);
        // The title is fixed, the subtitle is the project's resolved app label, and the one tab is
        // the file saved by makeProject.
        assertEquals("Current Project", bar.getTitle().toString());
        assertEquals("Demo", bar.getSubtitle().toString());
        assertEquals(1, bar.getTabCount());
        assertEquals(main, AIDEUtils.getCurrentEditorFile());
        // Tools holds the add-on's tools and "Other..." its other tools, filled once
        SubMenu tools = menu.findItem(R.id.others_tools).getSubMenu();
        assertNotNull(item(tools, "Material Icon"));
        assertNotNull(item(tools, "Batch replacement"));
        // Opening the menu a second time must not add duplicate entries, so the submenu still has
        // five items.
        a.onMenuOpened(Window.FEATURE_ACTION_BAR, menu);
        assertEquals(5, tools.size());
        assertFalse(menu.findItem(R.id.menuHelp).isVisible());

        // the subtitle is masked once hidden
        Utils.getSp().edit().putBoolean("hideMainActionBarSubTitle", true).commit();
        prepare(a);
        assertEquals("******", bar.getSubtitle().toString());

        // "Goto to dir" moves the file browser
        File dir = new File(app.getFilesDir(), "MyApp");
        // The dialog's single EditText takes the target path; confirming it moves the browser to
        // that path.
        pick(tools, "Goto to dir");
        AlertDialog gotoDialog = ShadowAlertDialog.getLatestAlertDialog();
        ScreenViews.first(gotoDialog.getWindow().getDecorView(), EditText.class).setText(dir.getAbsolutePath());
        gotoDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(dir.getAbsolutePath(), AIDEUtils.getFileBrowserCurrentDir());
        c.pause().stop().destroy();
    }

    @Test
    public void tabSaveCloseAndReopen() {
        File main = makeProject();
        ActivityController<AideMainActivity> c = Robolectric.buildActivity(AideMainActivity.class).setup();
        AideMainActivity a = c.get();
        Menu menu = prepare(a);
        // The first EditText in the editor pager is the visible editor; typing there and then
        // choosing Save writes the text to disk.
        ScreenViews.first(AIDEUtils.getAIDEEditorPager(), EditText.class).setText("class Main { int x; }\n");
        a.onOptionsItemSelected(menu.findItem(R.id.menuTab_save));
        assertEquals("class Main { int x; }\n", FileIOUtils.readFile2String(main));
        // Closing the only tab leaves no tabs and no current editor file; openFile brings the tab
        // back.
        a.onOptionsItemSelected(menu.findItem(R.id.menuTab_close));
        assertEquals(0, a.getActionBar().getTabCount());
        assertNull(AIDEUtils.getCurrentEditorFile());
        AIDEUtils.openFile(main);
        assertEquals(1, a.getActionBar().getTabCount());
        c.pause().stop().destroy();
        // the open file comes back at the next start
        c = Robolectric.buildActivity(AideMainActivity.class).setup();
        assertEquals(main, AIDEUtils.getCurrentEditorFile());
    }

    @Test
    public void batchReplacementSavesTheOpenFilesAndShowsTheirNewText() {
        File main = makeProject();
        // A second file is opened as another tab, and both tabs are edited without saving; the
        // same EditText shows the text of whichever tab is current.
        File other = new File(main.getParentFile(), "Other.java");
        FileIOUtils.writeFileFromString(other, "class Other {}\n");
        AideMainActivity a = Robolectric.buildActivity(AideMainActivity.class).setup().get();
        EditText editor = ScreenViews.first(AIDEUtils.getAIDEEditorPager(), EditText.class);
        editor.setText("class Main { Other o; }\n");
        AIDEUtils.openFile(other);
        editor.setText("class Other { Other o; }\n");
        pick(prepare(a), "Batch replacement");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = ScreenViews.all(dialog.getWindow().getDecorView(), EditText.class);
        // Field 1 is the text to find and field 2 its replacement; field 0 is left as the dialog
        // fills it.
        fields.get(1).setText("Other");
        fields.get(2).setText("Peer");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the unsaved edits were replaced too, the current tab and the other one show the new text
        assertEquals("class Peer { Peer o; }\n", editor.getText().toString());
        AIDEUtils.openFile(main);
        assertEquals("class Main { Peer o; }\n", editor.getText().toString());
        // Only after saveFiles does the other file on disk hold the replaced text, so replacement
        // first acts on the unsaved editor buffers.
        AIDEUtils.saveFiles();
        assertEquals("class Peer { Peer o; }\n", FileIOUtils.readFile2String(other));
    }

    @Test
    public void eachLauncherShortcutStartsTheMainScreenWithItsDialog() throws Exception {
        // Granted up front so the newest dialog is the shortcut's own dialog and not the
        // storage-permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XmlResourceParser xml = app.getPackageManager().getActivityInfo(new ComponentName(app,
                LightLaunchActivity.class), PackageManager.GET_META_DATA).loadXmlMetaData(app.getPackageManager(), "android.app.shortcuts");
        List<String> titles = new ArrayList<>();
        // Walks the shortcuts XML and, for each intent element, parses an Intent and starts the
        // activity class it names with that intent.
        for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
            if (event != XmlResourceParser.START_TAG || !xml.getName().equals("intent")) continue;
            Intent intent = Intent.parseIntent(app.getResources(), xml, Xml.asAttributeSet(xml));
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            titles.add(String.valueOf(shadowOf(dialog).getTitle()));
        }
        // Titles are collected in the order of the intent elements in the XML.
        assertEquals(Arrays.asList("New Project", "Clone Git Repository"), titles);
    }

    @Test
    public void drawerOpensAndItsStateSurvivesARestart() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The drawer exists only when this preference is on, and it is committed before the
        // activity is built.
        Utils.getSp().edit().putBoolean("advanced_setting_enable_drawer", true).commit();
        ActivityController<AideMainActivity> c = Robolectric.buildActivity(AideMainActivity.class).setup();
        assertNotNull(AIDEUtils.getMainDrawerLayout());
        assertFalse(AIDEUtils.isDrawerOpen());
        // the browser in the drawer holds the add-on's refresh layout, found by its tag
        assertNotNull(ViewUtil.findViewByTag(AIDEUtils.getFileBrowser(), "SwipeRefreshLayout"));
        // The home item toggles the drawer, and the arrow's progress follows it: 1 when open, 0
        // when shut.
        c.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(AIDEUtils.isDrawerOpen());
        assertEquals(1f, arrow(c.get()).getProgress(), 0f);
        c.pause().stop().destroy();
        // A new activity restores the drawer as open, with the arrow at 1, from the state the
        // previous one left.
        c = Robolectric.buildActivity(AideMainActivity.class).setup();
        assertTrue(AIDEUtils.isDrawerOpen());
        assertEquals(1f, arrow(c.get()).getProgress(), 0f);
        c.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(AIDEUtils.isDrawerOpen());
        assertEquals(0f, arrow(c.get()).getProgress(), 0f);
    }

    /** The home button's arrow, 0 with the drawer shut, 1 open. */
    private static DrawerArrowDrawable arrow(AideMainActivity a) {
        return ReflectUtils.reflect(a).field("mDrawerArrow").get();
    }

    /** Answers the system's question asked by the UtilsTransActivity that PermissionUtils started. */
    private void answerPermission(boolean grant) {
        // Letting the looper run allows PermissionUtils to start UtilsTransActivity, so its intent
        // is waiting to be read.
        idle();
        Intent ask = shadowOf(app).getNextStartedActivity();
        // Building that activity from the captured intent makes it issue the actual system request
        // recorded by the shadow.
        UtilsTransActivity trans = Robolectric.buildActivity(UtilsTransActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(trans).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The grant is applied before the result is delivered, so any later permission check
        // agrees with the answer given.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        trans.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
        // The helper activity finishes whether the request was granted or denied.
        assertTrue(trans.isFinishing());
    }

    @Test
    public void withoutPermissionTheOpenFilesWaitUntilTheRequestIsGranted() {
        File main = makeProject();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String saved = app.getSharedPreferences("OpenFileService", Context.MODE_PRIVATE).getString("CurrentFiles", null);
        ActivityController<AideMainActivity> c = Robolectric.buildActivity(AideMainActivity.class).setup();
        // Without the permission, no tab is restored; the saved list is copied to the
        // CurrentFiles_ key so it is kept while the activity waits.
        assertEquals(0, c.get().getActionBar().getTabCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(saved, app.getSharedPreferences("OpenFileService", Context.MODE_PRIVATE).getString("CurrentFiles_", null));
        // OK asks the system; denied (not for ever), the denied dialog's Authorize asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answerPermission(false);
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(denied != dialog && denied.isShowing());
        assertEquals("Authorize", denied.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(0, c.get().getActionBar().getTabCount());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // granted: the open files come back as tabs
        answerPermission(true);
        assertEquals(1, c.get().getActionBar().getTabCount());
        assertEquals(main, AIDEUtils.getCurrentEditorFile());
        // After the grant restores the tabs, the CurrentFiles_ copy is removed.
        assertFalse(app.getSharedPreferences("OpenFileService", Context.MODE_PRIVATE).contains("CurrentFiles_"));
    }

    @Test
    public void toolItemsAndTheControlPanelOpenTheirScreensAndDialogs() {
        File main = makeProject();
        FileIOUtils.writeFileFromString(main, "class Main {int x;\nvoid f(){x=1;}}\n");
        AideMainActivity a = Robolectric.buildActivity(AideMainActivity.class).setup().get();
        Menu menu = prepare(a);
        // Each pair maps a menu title to the class-name suffix of the activity that the item must
        // start.
        String[][] screens = {{"Material Icon", "IconActivity"}, {"Color Scheme", "HighlightActivity"},
                {"View system resources", "AndroidRActivity"}};
        for (String[] screen : screens) {
            pick(menu, screen[0]);
            assertTrue(screen[0], shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith(screen[1]));
        }
        // The control panel opens the settings screen with from_main set to true.
        a.onOptionsItemSelected(menu.findItem(R.id.menu_controlPanel));
        android.content.Intent settings = shadowOf(a).getNextStartedActivity();
        assertTrue(settings.getComponent().getClassName().endsWith("AidePreferencesActivity"));
        assertTrue(settings.getBooleanExtra("from_main", false));
        Menu tools = menu.findItem(R.id.others_tools).getSubMenu();
        for (String dialog : new String[]{"Java", "XML", "Batch replacement", "Json2Bean", "Conversion project"}) {
            // The dialog shown before is kept so a new dialog can be told apart; each one is
            // dismissed before the next item is picked.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            pick(tools, dialog);
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog, shown != before && shown.isShowing());
            shown.dismiss();
        }
        // Code formatting rewrites the open Java file with google-java-format and reloads it
        pick(menu, "Code formatting");
        // The expected output uses two-space indentation, one statement per line and a blank line
        // between members.
        assertEquals("class Main {\n  int x;\n\n  void f() {\n    x = 1;\n  }\n}\n", FileIOUtils.readFile2String(main));
    }
}
