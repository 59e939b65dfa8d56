/*
 * Robolectric tests of the storage-management screen and of its drag-from-the-left-edge gesture
 * that finishes a screen. The first two tests seed files of known size, wait for the screen's
 * background work to label each button with a size, then check that cancelling, clearing one
 * folder and clearing everything do what the labels promise. The clear-all test depends on the
 * static ManageSpaceActivity.sClearingUserData flag, which outlives a screen and so is reset in a
 * finally block. The drag test starts one screen from another so a snapshot lands in the disk
 * cache under the lower screen's hash code, and then drags the upper screen by short and long
 * distances.
 */
package com.s1243808733.aide.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.s1243808733.aide.application.service.ClearApplUserDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mivaria.top.R;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceAndDragBackTest {

    /** Runs the main looper until the work of the screen's own threads has come back to it. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round runs the main looper's queued tasks and then sleeps 10 ms so the screen's
        // threads can post more, giving about 5 seconds at most; the final assert fails the test
        // if the condition never came true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * setLength makes a file of exactly this many bytes without writing them, so the size the
     * screen reports is known in advance.
     */
    private static void file(File dir, String name, long size) throws IOException {
        dir.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(dir, name), "rw")) {
            f.setLength(size);
        }
    }

    /**
     * A button is ready only once it is enabled and its label carries the full-width parenthesis
     * that opens the size; any button not yet ready makes the whole check false.
     */
    private static boolean sized(Button... buttons) {
        for (Button b : buttons) {
            if (!b.isEnabled() || !b.getText().toString().contains("（")) return false;
        }
        return true;
    }

    @Test
    public void buttonsShowTheirSizesAndClearingEmptiesTheirFolders() throws Exception {
        ActivityController<ManageSpaceActivity> controller = Robolectric.buildActivity(ManageSpaceActivity.class);
        ManageSpaceActivity a = controller.get();
        File data = new File(a.getApplicationInfo().dataDir);
        // The two cache files add up to 1000 + 24 = 1024 bytes, which the cache button must show
        // as 1 KB, so both cache folders are counted together.
        file(a.getCacheDir(), "a.tmp", 1000);
        file(a.getExternalCacheDir(), "b.tmp", 24);
        file(new File(a.getFilesDir(), "framework"), "gradle.jar", 2048);
        file(new File(a.getFilesDir(), "usr/bin"), "sh", 512);
        // 3 << 20 is 3 145 728 bytes, shown as 3 MB, while 2048 and 512 give 2 KB and 512 B for
        // the Gradle and terminal buttons.
        file(new File(data, "no_backup/.aide/maven/g/a"), "a.jar", 3 << 20);
        // Every file is written before setup, so it already exists when the screen measures its
        // folders.
        controller.setup();
        final Button cache = a.findViewById(R.id.clearCache), gradle = a.findViewById(R.id.clearGradle),
                terminal = a.findViewById(R.id.clearTerminal), maven = a.findViewById(R.id.clearMaven);
        // The labels are filled in later by the screen's own threads, so the test waits for all
        // four buttons to be ready before reading any label.
        await(() -> sized(cache, gradle, terminal, maven));
        assertEquals("Clear cache（1 KB）", cache.getText().toString());
        assertEquals("Clear Gradle files（2 KB）", gradle.getText().toString());
        assertEquals("Clear terminal files（512 B）", terminal.getText().toString());
        assertEquals("Clear Maven repository（3 MB）", maven.getText().toString());

        // Cancelled: nothing goes.
        gradle.performClick();
        // The negative button cancels the confirmation, and the Gradle file still existing shows
        // that nothing was deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(a.getFilesDir(), "framework/gradle.jar").exists());

        cache.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog's title repeats the button's label, size included.
        assertEquals("Clear cache（1 KB）", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After clearing, the label is measured again and must read 0 B, which also proves that
        // the work has finished before the files are checked.
        await(() -> sized(cache) && cache.getText().toString().equals("Clear cache（0 B）"));
        // (the drag-back snapshots of other screens may use the cache meanwhile)
        assertFalse(new File(a.getCacheDir(), "a.tmp").exists());
        assertFalse(new File(a.getExternalCacheDir(), "b.tmp").exists());
        // Clearing removes the cache folder's contents but keeps the folder itself, and the Gradle
        // label stays unchanged because only the chosen folder is touched.
        assertTrue(a.getCacheDir().isDirectory());
        assertEquals("Clear Gradle files（2 KB）", gradle.getText().toString());
        controller.destroy();
    }

    @Test
    public void clearAllStartsTheServiceAndLaterScreensKeepTheirButtonsOff() throws Exception {
        // The second screen is built now but set up only after clear-all has run, so it starts
        // with the flag already raised.
        ActivityController<ManageSpaceActivity> first = Robolectric.buildActivity(ManageSpaceActivity.class).setup();
        ActivityController<ManageSpaceActivity> second = Robolectric.buildActivity(ManageSpaceActivity.class);
        ManageSpaceActivity a = first.get();
        final Button all = a.findViewById(R.id.clearAll);
        await(() -> sized(all));
        try {
            all.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Running the main looper lets the confirmed action finish the screen and start the
            // service before the asserts.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.isFinishing());
            Intent service = shadowOf(a.getApplication()).getNextStartedService();
            assertEquals(ClearApplUserDataService.class.getName(), service.getComponent().getClassName());
            // The service is created from the captured intent, and the shadow ActivityManager then
            // records that the application's user data was cleared.
            Robolectric.buildService(ClearApplUserDataService.class, service).create();
            assertTrue(shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());

            // A screen opened while clearing is under way still measures its folders, but its
            // buttons stay disabled.
            ManageSpaceActivity later = second.setup().get();
            final Button cache = later.findViewById(R.id.clearCache);
            await(() -> cache.getText().toString().contains("（"));
            assertFalse(cache.isEnabled());
        } finally {
            // The flag is static and so would leak into later tests in the same JVM; resetting it
            // here runs even when an assert above fails.
            ManageSpaceActivity.sClearingUserData = false;
            second.destroy();
            first.destroy();
        }
    }

    private static void drag(View decor, float toX) {
        // The touch starts at x = 5, inside the left edge, at half the height, and then moves in
        // five equal steps 10 ms apart; for toX = 60 the moves land at 16, 27, 38, 49 and 60.
        long t = SystemClock.uptimeMillis();
        float y = decor.getHeight() / 2f;
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 5; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + (toX - 5) * i / 5, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        // Advancing the looper's clock by a second lets the slide-back or slide-out animation run
        // to its end before the page position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Whether the snapshot is in the disk cache whole. Under Robolectric the copy's callback writes
     * it on the snapshot's own thread, and a half-written PNG makes the decoder throw where a
     * device gives null.
     */
    private static boolean written(String snapshot) {
        try {
            return CacheDiskStaticUtils.getBitmap(snapshot) != null;
        } catch (RuntimeException halfWritten) {
            return false;
        }
    }

    @Test
    public void dragFromTheLeftEdgePastTheThresholdFinishesTheScreen() throws Exception {
        // The lower screen must be fully set up and idle before it starts the next one, so the
        // snapshot is taken of a drawn screen.
        ActivityController<ManageSpaceActivity> below = Robolectric.buildActivity(ManageSpaceActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Starting the next screen takes the snapshot it draws beneath itself while dragged.
        below.get().startActivity(new Intent(below.get(), ManageSpaceActivity.class));
        final String snapshot = String.valueOf(below.get().hashCode());
        await(() -> written(snapshot));

        ActivityController<ManageSpaceActivity> top = Robolectric.buildActivity(ManageSpaceActivity.class).setup();
        // This waits until the snapshot is no longer readable from the disk cache after the upper
        // screen's setup.
        await(() -> CacheDiskStaticUtils.getBitmap(snapshot) == null);
        // The pause and the following idle let any work still posted by the snapshot thread reach
        // the main looper before the drags begin.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = top.get().getWindow().getDecorView();
        // The parent of the content view is the page that moves under the finger, so its x
        // position shows how far the screen was pulled.
        View page = (View) top.get().findViewById(android.R.id.content).getParent();

        // A 55-pixel drag stays under the threshold, so the screen does not finish and the page
        // springs back to 0.
        drag(decor, 60);
        assertFalse(top.get().isFinishing());
        assertEquals(0f, page.getX(), 0f);

        // A drag to 60 % of the width passes the threshold, so the screen finishes and the page
        // ends off screen at x equal to the full width.
        drag(decor, decor.getWidth() * 0.6f);
        assertTrue(top.get().isFinishing());
        assertEquals(decor.getWidth(), page.getX(), 0f);
        top.destroy();
        below.destroy();
    }
}
