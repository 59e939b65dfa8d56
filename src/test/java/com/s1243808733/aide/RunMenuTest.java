package com.s1243808733.aide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.blankj.utilcode.util.FileIOUtils;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.aide.util.Command;
import com.s1243808733.aide.util.CustomCommand;
import com.s1243808733.util.Utils;
import com.termux.app.TermuxActivity;

import java.io.File;

import mivaria.top.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The main screen's run item as GradleBuildEvent takes it over, on a project and an open file
 * made for the test. The screen is wide enough for the run item to sit in the action bar, where
 * the popup anchors.
 */
@RunWith(RobolectricTestRunner.class)
// GradleBuildEvent reads the time through the test's clock, which only moves when told to
// (SystemClock.sleep): one GradleBuildEvent serves the process, so one test taps the run item.
@Config(qualifiers = "w1000dp-h1200dp", instrumentedPackages = "com.s1243808733.aide.GradleBuildEvent")
public class RunMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File module;
    private File source;

    @Before
    public void project() {
        module = ScreenViews.project("src/main/java/a/Main.java", "class Main {}\n");
        source = new File(module, "src/main/java/a/Main.java");
        app.getSharedPreferences("OpenFileService", Context.MODE_PRIVATE).edit().putString("CurrentFiles", source.getAbsolutePath()).commit();
    }

    private void openProject(File dir) {
        app.getSharedPreferences("ProjectService", Context.MODE_PRIVATE).edit().putString("CurrentProject", dir.getAbsolutePath()).commit();
    }

    private static void gradle(boolean on) {
        Utils.getSp().edit().putBoolean("advanced_setting_enable_gradle", on).commit();
    }

    /** Edits the open file and tells whether the edit is on disk, as the host saves before it builds. */
    private boolean built(AideMainActivity a, Runnable tap) {
        String text = "class Main { /* " + System.nanoTime() + " */ }\n";
        ScreenViews.first(AIDEUtils.getAIDEEditorPager(), EditText.class).setText(text);
        tap.run();
        return text.equals(FileIOUtils.readFile2String(source));
    }

    private static String title(MenuItem item) {
        String t = item.getTitle().toString();
        return t.substring(t.lastIndexOf('>') + 1);
    }

    /** Clicks the item whose title ends the given way, and returns the activity it starts. */
    private static Intent choose(AideMainActivity a, Menu menu, String name) {
        for (int i = 0; i < menu.size(); i++) {
            if (title(menu.getItem(i)).equals(name)) {
                ((MenuItemImpl) menu.getItem(i)).invoke();
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError(name);
    }

    /** Runs the main looper until the terminal's output holds every part (the shell runs on its own). */
    private static String output(TermuxActivity t, String... parts) throws InterruptedException {
        TextView out = ScreenViews.first(ScreenViews.first(t.getWindow().getDecorView(), ScrollView.class), TextView.class);
        for (int i = 0; i < 500; i++) {
            ScreenViews.idle();
            String text = out.getText().toString();
            boolean all = true;
            for (String p : parts) all &= text.contains(p);
            if (all) return text;
            Thread.sleep(20);
        }
        throw new AssertionError(out.getText());
    }

    @Test
    public void runItemShowsBuildActionsAndCommandsThatRunInTheTerminal() throws Exception {
        FileIOUtils.writeFileFromString(CustomCommand.getFile(), "[{\"name\":\"hello\",\"cmd\":\"echo hello && ls\"},"
                + "{\"name\":\"c2\",\"cmd\":\"gradle build\"},{\"name\":\"c3\",\"cmd\":\"true\"},{\"name\":\"c4\",\"cmd\":\"true\"},"
                + "{\"name\":\"c5\",\"cmd\":\"true\"},{\"name\":\"c6\",\"cmd\":\"true\"},{\"name\":\"c7\",\"cmd\":\"pwd\"}]");
        ActivityController<AideMainActivity> c = Robolectric.buildActivity(AideMainActivity.class).setup();
        AideMainActivity a = c.get();

        // with the Gradle setting off, and for a Java project, the host builds (it saves first)
        gradle(false);
        assertTrue(built(a, () -> shadowOf(a).clickMenuItem(R.id.menu_run)));
        File java = new File(app.getFilesDir(), "Tool");
        FileIOUtils.writeFileFromString(new File(java, ".classpath"), "<classpath/>");
        openProject(java);
        gradle(true);
        SystemClock.sleep(300);
        assertTrue(built(a, () -> shadowOf(a).clickMenuItem(R.id.menu_run)));
        assertNull(ShadowPopupMenu.getLatestPopupMenu());

        // for a Gradle project, the popup
        openProject(module);
        SystemClock.sleep(300);
        shadowOf(a).clickMenuItem(R.id.menu_run);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        String[] top = {"Build", "Rebuild", "Terminal", "hello", "c2", "c3", "c4", "c5", "More commands.."};
        assertEquals(top.length, menu.size());
        for (int i = 0; i < top.length; i++) {
            assertEquals(top[i], title(menu.getItem(i)));
            // SpanUtils puts "<img>" under an icon
            assertTrue(top[i], menu.getItem(i).getTitle().toString().startsWith("<img>"));
        }
        Menu more = menu.getItem(8).getSubMenu();
        assertEquals(2, more.size());
        assertEquals("c6", title(more.getItem(0)));
        assertEquals("c7", title(more.getItem(1)));
        assertEquals("pwd", choose(a, more, "c7").getStringExtra(TermuxActivity.EXTRA_CMD));
        // two taps within 300 ms give one popup
        shadowOf(a).clickMenuItem(R.id.menu_run);
        assertSame(popup, ShadowPopupMenu.getLatestPopupMenu());

        // Rebuild is the host's rebuild
        assertTrue(built(a, () -> choose(a, menu, "Rebuild")));

        // a command opens the terminal, which runs it in the project's folder
        Intent intent = choose(a, menu, "hello");
        assertEquals(TermuxActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TermuxActivity> t = Robolectric.buildActivity(TermuxActivity.class, intent).setup();
        String text = output(t.get(), "[Process completed (code 0)]");
        assertTrue(text, text.startsWith("hello\nbuild.gradle\nsrc\n"));
        t.destroy();

        // Terminal opens a shell that takes typed lines
        intent = choose(a, menu, "Terminal");
        assertNull(intent.getStringExtra(TermuxActivity.EXTRA_CMD));
        t = Robolectric.buildActivity(TermuxActivity.class, intent).setup();
        EditText input = ScreenViews.first(t.get().getWindow().getDecorView(), EditText.class);
        input.setText("pwd");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("$ pwd\n" + module.getCanonicalPath() + "\n", output(t.get(), module.getCanonicalPath() + "\n"));
        input.setText("exit 3");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        output(t.get(), "[Process completed (code 3)]");
        assertFalse(input.isEnabled());
        t.destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void commandsAreEditedAsNameCommaCommandLines() {
        CustomCommand.getFile().delete();
        // with no file, the three Gradle defaults
        assertEquals("clean,gradle clean\nassembleDebug,gradle assembleDebug\nassembleRelease,gradle assembleRelease",
                CustomCommand.convert(CustomCommand.getCommands()));
        CustomCommand.showDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ScreenViews.first(dialog.getWindow().getDecorView(), EditText.class)
                .setText("list,ls -a, -l\nno comma\n ,blank name\nbuild, gradle build");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenViews.idle();
        Command[] saved = CustomCommand.getCommands();
        assertEquals(2, saved.length);
        assertEquals("ls -a, -l", saved[0].getCmd());
        assertEquals(" gradle build", saved[1].getCmd());
        // an empty list gives the defaults back
        CustomCommand.setCommands(new Command[0]);
        assertEquals("clean", CustomCommand.getCommands()[0].getName());
    }
}
