/*
 * Drives the main screen under Robolectric to check how the host's views call into the add-on.
 * Before each test, @Before writes a Gradle module through ScreenViews.project and makes it the
 * open project; that module holds a Java source and a layout with one TextView. Each test then
 * builds the screen with start() and acts on a host view: the split view, an editor selection's
 * action mode, the file browser's long-press menu or the editor header's popup. Results are read
 * back through AIDEUtils, the Utils.getSp() preferences, the latest dialog or toast, and the
 * Downloads folder. Preferences written during a test are seen by any screen that test starts
 * later.
 */
package com.s1243808733.aide;

import static com.s1243808733.aide.ScreenViews.browserCommand;
import static com.s1243808733.aide.ScreenViews.idle;
import static com.s1243808733.aide.ScreenViews.item;
import static com.s1243808733.aide.ScreenViews.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.aide.ui.AppUi;
import com.aide.ui.views.SplitView;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.s1243808733.aide.widget.MyAIDEAnalysisProgressBar;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import mivaria.top.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's split view, editor selection, project-info dialog and tab commands call the add-on's
 * hooks on the main screen, with a Gradle project made for the run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenHooksTest {

    /**
     * Used to reach the host's named preference files, such as ProjectService and OpenFileService,
     * directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Module folder MyApp/app returned by ScreenViews.project; the tests resolve the files they
     * open against it.
     */
    private File module;

    @Before
    public void project() {
        // Arguments are path/text pairs; the layout's TextView with id title is what the View2Java
        // check expects to find in the generated code.
        module = ScreenViews.project("src/main/java/a/Main.java", "class Main {}\n", "src/main/res/layout/main.xml",
                "<LinearLayout>\n    <TextView android:id=\"@+id/title\" />\n</LinearLayout>\n");
    }

    /**
     * setup() takes the activity through create, start and resume; a second call in the same test
     * builds a new screen that reads any preferences written in between.
     */
    private static AideMainActivity start() {
        return Robolectric.buildActivity(AideMainActivity.class).setup().get();
    }

    @Test
    public void splitSavesItsStateAndGivesWayToTheDrawer() {
        start();
        SplitView split = AppUi.get().getSplitView();
        // getBoolean's default is true here, so the assertion below passes only if closing the
        // split wrote split_view_open as false.
        split.closeSplit(false, null);
        assertFalse(AIDEUtils.getFileBrowser().isShown());
        assertEquals(View.GONE, split.getSeparatorView().getVisibility());
        assertFalse(Utils.getSp().getBoolean("split_view_open", true));
        // The mirror check: the default is false, so opening must write the key as true and show
        // the file browser pane.
        split.openSplit(true, false);
        assertTrue(AIDEUtils.getFileBrowser().isShown());
        assertTrue(Utils.getSp().getBoolean("split_view_open", false));

        // in drawer mode the drawer opens instead; the split's own pane stays shut
        Utils.getSp().edit().putBoolean("advanced_setting_enable_drawer", true).putBoolean("split_view_open", false).commit();
        // Started again so the new screen reads the drawer setting just committed.
        start();
        split = AppUi.get().getSplitView();
        // With the drawer enabled, opening the split opens the drawer, and the bottom pane stays
        // GONE.
        split.openSplit(true, false);
        assertTrue(AIDEUtils.isDrawerOpen());
        assertEquals(View.GONE, split.getBottomView().getVisibility());
        // Closing the split with true also closes the drawer.
        split.closeSplit(true, null);
        assertFalse(AIDEUtils.isDrawerOpen());
    }

    @Test
    public void browserPaneTakesItsWidthAndTheAnalysisBarShownAgainMidFadeStays() {
        AideMainActivity a = start();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) AppUi.get().getSplitView().getBottomView().getLayoutParams();
        // The pane's width is the screen width divided by 2.5, cast to int; a screen 1000 px wide
        // gives 400.
        assertEquals((int) (ScreenUtils.getScreenWidth() / 2.5), params.width);
        assertEquals(Utils.dp2px(5), params.rightMargin);

        // Takes the first analysis bar found in the window's view tree.
        MyAIDEAnalysisProgressBar bar = ScreenViews.first(a.getWindow().getDecorView(), MyAIDEAnalysisProgressBar.class);
        bar.setVisibility(View.VISIBLE);
        // Hiding right after showing starts a fade-out; the loop below runs queued main-thread
        // tasks one by one until that animation has started.
        bar.setVisibility(View.GONE);
        while (!bar.getAnimation().hasStarted()) shadowOf(Looper.getMainLooper()).runOneTask();
        // mid-fade; as a drawn view does, the fade tells its end through the main thread's queue
        ReflectionHelpers.callInstanceMethod(bar.getAnimation(), "setListenerHandler", ClassParameter.from(Handler.class, new Handler(Looper.getMainLooper())));
        // Shown again while the fade is still running, so the fade's end, delivered after the
        // one-second idle, must not hide the bar.
        bar.setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Hidden with no re-show, the fade completes and the bar ends GONE.
        bar.setVisibility(View.GONE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void inLandscapeTheDrawerIgnoresTheSplit() {
        // "+land" adds landscape to the current configuration qualifiers before the screen is
        // built.
        RuntimeEnvironment.setQualifiers("+land");
        Utils.getSp().edit().putBoolean("advanced_setting_enable_drawer", true).commit();
        start();
        // In landscape with the drawer setting on, opening the split neither opens the drawer nor
        // records split_view_open.
        AppUi.get().getSplitView().openSplit(true, false);
        assertFalse(AIDEUtils.isDrawerOpen());
        assertFalse(Utils.getSp().contains("split_view_open"));
    }

    /**
     * The fragment must occur in the opened file, otherwise indexOf gives -1. Selecting it starts
     * an action mode, which is read from the action bar's private mActionMode field; its menu
     * holds the editor's selection commands.
     */
    private static Menu select(AideMainActivity a, File file, String fragment) {
        AIDEUtils.openFile(file);
        EditText editor = ScreenViews.first(AIDEUtils.getAIDEEditorPager(), EditText.class);
        int start = editor.getText().toString().indexOf(fragment);
        editor.setSelection(start, start + fragment.length());
        ActionMode mode = ReflectUtils.reflect(a.getActionBar()).field("mActionMode").get();
        return mode.getMenu();
    }

    @Test
    public void selectingALayoutFragmentOffersView2Java() {
        AideMainActivity a = start();
        Menu menu = select(a, new File(module, "src/main/res/layout/main.xml"), "<TextView android:id=\"@+id/title\" />");
        // The copy command is required to sit in the action bar as a button.
        assertTrue(((MenuItemImpl) menu.findItem(R.id.editorMenuCopy)).requiresActionButton());
        // pick finds the title in the menu or any of its sub-menus and invokes that item as a tap
        // would.
        pick(menu, "View2Java");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String code = ScreenViews.first(dialog.getWindow().getDecorView(), EditText.class).getText().toString();
        // The dialog's editor holds the generated Java; it must contain the cast lookup of the
        // layout's title view.
        assertTrue(code, code.contains("title = (TextView) findViewById(R.id.title);"));

        // a Java file offers no view tools, and the empty tools button hides
        menu = select(a, new File(module, "src/main/java/a/Main.java"), "Main");
        // item returns null when no item or sub-item carries that title.
        assertNull(item(menu, "View2Java"));
        // With no view tools offered for a Java file, the tools button is hidden.
        assertFalse(menu.findItem(R.id.editorMenuAdTool).isVisible());
    }

    @Test
    public void projectInfoLinksPathsAndBackupZipsTheProject() throws Exception {
        // Two jars in one folder, so their paths appear on adjacent lines of the dialog text.
        File a = new File(module, "libs/a.jar"), b = new File(module, "libs/b.jar");
        FileIOUtils.writeFileFromString(a, "");
        FileIOUtils.writeFileFromString(b, "");
        start();
        // ".." is the browser's first entry; "Project properties" opens the project-info dialog.
        browserCommand("..", "Project properties");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spanned text = (Spanned) ((TextView) dialog.findViewById(android.R.id.message)).getText();
        List<String> links = new ArrayList<>();
        // Collects the exact text each ClickableSpan covers, so every path can be checked as a
        // link of its own.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            links.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        String java = new File(module, "src/main/java").getPath();
        // each path of the text is a link of its own, also on lines next to each other
        assertTrue(links.toString(), links.contains(module.getPath()) && links.contains(java)
                && links.contains(a.getPath()) && links.contains(b.getPath()));
        // Clicks the first span found from the source folder's path onward, which moves the file
        // browser to that folder.
        text.getSpans(text.toString().indexOf(java), text.length(), ClickableSpan.class)[0].onClick(null);
        assertEquals(java, AIDEUtils.getFileBrowserCurrentDir());

        // The neutral button starts the backup, whose zip appears in Downloads after the click
        // returns, so it is polled.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] zips = null;
        // Up to 100 tries, 100 ms apart (about 10 seconds), idling the main looper each time so
        // posted work runs.
        for (int i = 0; i < 100 && (zips == null || zips.length == 0); i++) {
            Thread.sleep(100);
            idle();
            zips = downloads.listFiles();
        }
        // One more pause and idle, so the toast posted after the zip is written has been shown.
        Thread.sleep(100);
        idle();
        // The zip is named after the project folder MyApp followed by an underscore.
        assertTrue(zips[0].getName().startsWith("MyApp_"));
        try (ZipFile zip = new ZipFile(zips[0])) {
            // Entries are rooted at MyApp, so the whole project is zipped, not only the app
            // module.
            assertNotNull(zip.getEntry("MyApp/app/src/main/java/a/Main.java"));
        }
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("Project to backup to "));
    }

    @Test
    public void backupWithoutAProjectOnlySaysSo() {
        // Removing CurrentProject leaves no open project for the backup to use.
        app.getSharedPreferences("ProjectService", Context.MODE_PRIVATE).edit().remove("CurrentProject").commit();
        start();
        browserCommand("..", "Project properties");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Without a project the backup only shows this toast.
        assertEquals("Directory Exception", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // listFiles returns null when the Downloads folder was never created.
        assertTrue(files == null || files.length == 0);
    }

    private static void tabCommand(AideMainActivity a, String title) {
        // Prepares the options menu on a throwaway MenuBuilder; after that, tapping the first
        // child of the editor header opens the popup that holds the tab commands.
        a.onPrepareOptionsMenu(new MenuBuilder(a));
        ((android.view.ViewGroup) a.findViewById(R.id.editor_header)).getChildAt(0).performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu().getMenu(), title);
    }

    @Test
    public void closeOthersAndCloseAll() {
        AideMainActivity a = start();
        File main = new File(module, "src/main/java/a/Main.java");
        AIDEUtils.openFile(new File(module, "build.gradle"));
        AIDEUtils.openFile(new File(module, "src/main/res/layout/main.xml"));
        // Main.java is opened last, so it is the current editor and is the tab Close others keeps.
        AIDEUtils.openFile(main);
        assertEquals(3, a.getActionBar().getTabCount());
        tabCommand(a, "Close others");
        assertEquals(1, a.getActionBar().getTabCount());
        assertEquals(main, AIDEUtils.getCurrentEditorFile());
        // Reopened so that Close all has a tab to close.
        AIDEUtils.openFile(new File(module, "build.gradle"));
        tabCommand(a, "Close all");
        assertEquals(0, a.getActionBar().getTabCount());
        assertNull(AIDEUtils.getCurrentEditorFile());
        // After Close all, the open-files preference is stored as an empty string rather than
        // removed.
        assertEquals("", app.getSharedPreferences("OpenFileService", Context.MODE_PRIVATE).getString("CurrentFiles", null));
        // with nothing open the flat tab menu's Close all changes nothing
        tabCommand(a, "Close all");
        // A second Close all on an empty tab bar leaves the count at zero.
        assertEquals(0, a.getActionBar().getTabCount());
    }
}
