/*
 * Tests the main screen's file browser in folders made under the app's files directory. start
 * grants storage, sets project_home to the folder, builds the activity and runs idle so the first
 * listing is shown. list, titles and tap read rows from the browser's ListView and click them by
 * title, with the info suffix after " | " stripped off. The tests check sort order, row info text
 * and icons, and what a tap on a folder, text file, APK, image or host row opens. They also check
 * the add-on widgets in the layout, swipe-to-refresh, and project badges loaded by background
 * tasks.
 */
package com.s1243808733.aide.filebrowser;

import static com.s1243808733.aide.ScreenViews.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.aide.ui.AppUi;
import com.aide.ui.browsers.FileBrowser;
import com.aide.ui.views.SplitView;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.s1243808733.aide.AideMainActivity;
import com.s1243808733.aide.ScreenViews;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.aide.widget.*;
import com.s1243808733.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The main screen's file browser on the host stand-in, in a folder made for the test: the rows the
 * add-on draws, the order it sorts, and what a tap does.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the file, so a single call can both write it and keep a reference.
     */
    private static File write(File file, String text) {
        FileIOUtils.writeFileFromString(file, text);
        return file;
    }

    /** A 48 x 48 PNG (the shipped placeholder). */
    private File png(File file) {
        // The asset is copied to the given path; the badge test relies on its 48-pixel width.
        ResourceUtils.copyFileFromAssets("data/java_project.png", file.getAbsolutePath());
        return file;
    }

    /** Starts the main screen with the browser in the projects folder. */
    private AideMainActivity start(File home) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // project_home decides which folder the browser opens in; idle lets the first listing
        // reach the list before the tests read it.
        Utils.getSp().edit().putString("project_home", home.getAbsolutePath()).commit();
        AideMainActivity a = Robolectric.buildActivity(AideMainActivity.class).setup().get();
        idle();
        return a;
    }

    private static ListView list() {
        return AIDEUtils.getFileBrowser().getListView();
    }

    private static List<String> titles() {
        List<String> rows = ScreenViews.rows(list());
        // A row may read "title | info", and only the part before " | " is kept. For example,
        // "a2.txt | <date> 3 B" becomes "a2.txt".
        for (int i = 0; i < rows.size(); i++) rows.set(i, rows.get(i).split(" \\| ")[0]);
        return rows;
    }

    private static void tap(String title) {
        ScreenViews.click(list(), titles().indexOf(title));
        idle();
    }

    private static String date(File f) {
        // Uses the same pattern as the row info, so expected rows can be built from the file's own
        // modification time.
        return new SimpleDateFormat("yy-MM-dd HH:mm").format(new Date(f.lastModified()));
    }

    /** A small APK built with aapt for the test. */
    private static File apk(File dir) throws Exception {
        // The manifest goes in a sibling apk folder, outside dir, so it is not listed in the
        // browser. The build needs aapt and the framework resources at this path on the test
        // machine.
        File manifest = write(new File(dir.getParentFile(), "apk/AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.tiny\""
                        + " android:versionCode=\"7\" android:versionName=\"1.7\"><uses-sdk android:minSdkVersion=\"21\""
                        + " android:targetSdkVersion=\"30\"/><application android:label=\"Tiny\"/></manifest>");
        File apk = new File(dir, "app.apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A non-zero exit from aapt fails the test before any APK is used.
        assertEquals(0, p.waitFor());
        return apk;
    }

    @Test
    public void rowsOrderAndTaps() throws Exception {
        File home = new File(app.getFilesDir(), "home");
        write(new File(home, "src/Main.java"), "class Main {}\n");
        write(new File(home, "src/bad.apk"), "not an apk");
        new File(home, "libs").mkdirs();
        new File(home, ".git").mkdirs();
        new File(home, "build").mkdirs();
        write(new File(home, "build.gradle"), "");
        File a2 = write(new File(home, "a2.txt"), "hi!");
        // The mix of digit runs, Chinese names, a hidden file and numbered image names exercises
        // each sort rule.
        for (String name : new String[]{"a10.txt", "中文.txt", "北京.txt", ".nomedia", "IMG_20240301_101010.jpg",
                "IMG_20231231_235959.jpg", "IMG_20240301_095959.jpg", "IMG_20230101_000000.jpg"}) write(new File(home, name), "");
        write(new File(home, "shape.svg"), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8\" height=\"8\"><rect width=\"8\" height=\"8\"/></svg>");
        File photo = png(new File(home, "photo.png"));
        apk(home);
        // With both options on, folder rows show a date and an entry count, and file rows show a
        // date and a size.
        Utils.getSp().edit().putBoolean("file_browser_display_folder_info", true).putBoolean("file_browser_display_file_info", true).commit();
        AideMainActivity a = start(home);

        // folders, build folders, hidden folders, files (digits as numbers, Chinese by pinyin), hidden files; then the host's rows
        assertEquals(Arrays.asList("..", "libs", "src", "build", ".git", "a2.txt", "a10.txt", "app.apk", "build.gradle",
                "北京.txt", "IMG_20230101_000000.jpg", "IMG_20231231_235959.jpg", "IMG_20240301_095959.jpg", "IMG_20240301_101010.jpg",
                "photo.png", "shape.svg", "中文.txt", ".nomedia", "Create new project...", "Clone Git repository..."), titles());
        List<String> rows = ScreenViews.rows(list());
        // src holds two entries, Main.java and bad.apk, so its info ends in 2; a2.txt holds the 3
        // bytes of "hi!", so it shows 3 B.
        assertEquals("src | " + date(new File(home, "src")) + " 2", rows.get(2));
        assertEquals("a2.txt | " + date(a2) + " 3 B", rows.get(5));
        assertEquals("..", rows.get(0));
        View svgRow = list().getAdapter().getView(titles().indexOf("shape.svg"), null, list());
        // An SVG file's icon is drawn as a PictureDrawable rather than a bitmap.
        assertTrue(((FileBrowserAdapter.ItemView) svgRow).viewHolder.icon.getDrawable() instanceof PictureDrawable);
        Utils.getSp().edit().putBoolean("file_browser_display_file_info", false).commit();
        // No refresh runs in between, so rows redrawn after the preference change already drop the
        // file info.
        assertEquals("a2.txt", ScreenViews.rows(list()).get(5));
        // names with more digits than a long holds
        File log1 = write(new File(app.getCacheDir(), "log_20240301101010_123456.txt"), ""), log2 = write(new File(app.getCacheDir(), "log_20231231235959_654321.txt"), "");
        // sortList compares the digit runs numerically, which puts log2, whose first run is
        // smaller, ahead of log1.
        assertEquals(Arrays.asList(log2.getPath(), log1.getPath()), FileBrowserListener.sortList(AIDEUtils.getFileBrowser(), Arrays.asList(log1.getPath(), log2.getPath())));

        // a folder lists; coming back restores the first visible row
        list().setSelection(3);
        // idle lets the list lay out, so the selection becomes the first visible position.
        idle();
        assertEquals(3, list().getFirstVisiblePosition());
        tap("src");
        assertEquals(Arrays.asList("..", "bad.apk", "Main.java"), titles());
        tap("bad.apk");
        // A file that only carries the .apk name gets the error dialog instead of the package
        // dialog.
        assertEquals("APK does not exist or is corrupted", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tap("..");
        assertEquals(home.getAbsolutePath(), AIDEUtils.getFileBrowserCurrentDir());
        // Going back up restores the first visible row, 3, that was shown before entering src.
        assertEquals(3, list().getFirstVisiblePosition());

        // a text file opens in a tab, and its row is marked
        tap("a2.txt");
        assertEquals(a2, AIDEUtils.getCurrentEditorFile());
        assertEquals(1, a.getActionBar().getTabCount());
        FileBrowserAdapter.ItemView row = (FileBrowserAdapter.ItemView) list().getAdapter().getView(5, null, list());
        // Row 5 is a2.txt, now open in the single tab, and its left bar is what marks it.
        assertEquals(View.VISIBLE, row.viewHolder.bar_left.getVisibility());

        // the APK's dialog; Install hands it to the installer through the add-on's provider
        tap("app.apk");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The message carries the built APK's package name, and its version name followed by the
        // code in brackets.
        assertTrue(message, message.contains("packageName: com.example.tiny") && message.contains("version: 1.7 (7)"));
        assertEquals("Install", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("RootInstall", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Install starts an activity whose data is a content URI from the provider, not a file
        // path.
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals("mivaria.top.utilcode.fileprovider", install.getData().getAuthority());

        // an image goes to a viewer as a content URI of the add-on's provider
        tap("photo.png");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("mivaria.top.utilcode.fileprovider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI path is root followed by the photo's canonical path.
        assertEquals("content://mivaria.top.utilcode.fileprovider/root" + photo.getCanonicalPath(), view.getData().toString());

        // the host's clone row runs its action
        tap("Clone Git repository...");
        // The host's own row still runs its action and opens the clone dialog.
        assertEquals("Clone Git Repository", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void mainLayoutHoldsTheAddOnWidgets() {
        AideMainActivity a = start(new File(app.getFilesDir(), "home"));
        View root = a.getWindow().getDecorView();
        SplitView split = AppUi.get().getSplitView();
        // The split view and its bottom container are the add-on's subclasses, and the browser
        // sits directly inside the bottom view.
        assertTrue(split instanceof CustomSplitView);
        assertTrue(split.getBottomView() instanceof MainBrowserContainer);
        assertSame(AIDEUtils.getFileBrowser().getParent(), split.getBottomView());
        assertEquals("split_separator", split.getSeparatorView().getTag());
        for (Class<? extends View> type : Arrays.asList(CustomSwipeRefreshLayout.class, EditorHeaderFileInfoInner.class,
                EditorHeaderDirectoryName.class, MyAIDEAnalysisProgressBar.class, MyAIDEEditor.class,
                MyCodeEditTextScrollView.class, MyCodeEditTextHorizontalScrollView.class)) {
            // first returns null when no view of the class is in the tree, and the class name
            // labels that failure.
            assertNotNull(type.getSimpleName(), ScreenViews.first(root, type));
        }
    }

    @Test
    public void dragDownOnTheListRefreshesIt() {
        File home = new File(app.getFilesDir(), "home");
        home.mkdirs();
        start(home);
        // The file is written after the first listing, so it stays hidden until a refresh.
        write(new File(home, "new.txt"), "");
        assertFalse(titles().contains("new.txt"));
        // a finger on the list at its top: down, moves past the threshold, up
        View layout = ScreenViews.first(AIDEUtils.getFileBrowser(), CustomSwipeRefreshLayout.class);
        int[] ys = {20, 30, 60, 100, 150, 150};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event i is sent at time i*20 ms and x 40: the first is a down, the last an up, and
            // the rest are moves, taking the finger from y 20 to 150.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 40, ys[i], 0));
        }
        // No idle is run, so the refreshed listing must already be in the list once the up event
        // is handled.
        assertTrue(titles().contains("new.txt"));
    }

    @Test
    public void projectFoldersGetTheirAppIconAsBadge() {
        // The paused executor holds the badge-loading tasks until runAll, so the rows exist before
        // any badge is set.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        File home = new File(app.getFilesDir(), "projects");
        // Eclipse project: the manifest's icon, the highest density there is
        File eclipse = new File(home, "Eclipse");
        write(new File(eclipse, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\">"
                + "<application android:icon=\"@drawable/icon\"/></manifest>");
        new File(eclipse, "src").mkdirs();
        // The mdpi file is not an image, so a 48-pixel badge can only come from the xhdpi-v4 PNG.
        write(new File(eclipse, "res/drawable-mdpi/icon.png"), "not an image");
        png(new File(eclipse, "res/drawable-xhdpi-v4/icon.png"));
        // Gradle root: the module that settings.gradle names
        File gradle = new File(home, "Gradle");
        // settings.gradle includes :app, so the badge comes from the icon named in that module's
        // manifest under src/main.
        write(new File(gradle, "settings.gradle"), "include ':app'\n");
        write(new File(gradle, "app/build.gradle"), "");
        write(new File(gradle, "app/src/main/AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\">"
                + "<application android:icon=\"@mipmap/ic_launcher\"/></manifest>");
        png(new File(gradle, "app/src/main/res/mipmap-hdpi/ic_launcher.png"));
        // Java project: the shipped badge; a plain folder gets none
        write(new File(home, "Java/.classpath"), "");
        new File(home, "Plain").mkdirs();
        start(home);
        // runAll runs the queued tasks, and idle then delivers their results to the rows.
        tasks.runAll();
        idle();
        for (int i = 1; i <= 4; i++) {
            FileBrowser.FileEntry entry = (FileBrowser.FileEntry) list().getItemAtPosition(i);
            // Positions 1 to 4 are the four folders after .., and the first visible position is
            // subtracted because getChildAt counts only rows on screen.
            View row = list().getChildAt(i - list().getFirstVisiblePosition());
            android.graphics.drawable.Drawable badge = ((FileBrowserAdapter.ItemView) row).viewHolder.smallicon.getDrawable();
            if (entry.FH.equals("Plain")) {
                assertNull(badge);
            } else {
                // Every badge other than the Plain folder's must be a bitmap 48 pixels wide, the
                // width of the asset PNG.
                assertTrue(entry.FH, badge instanceof BitmapDrawable && ((BitmapDrawable) badge).getBitmap().getWidth() == 48);
            }
        }
    }
}
