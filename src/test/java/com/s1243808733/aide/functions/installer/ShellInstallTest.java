/*
 * Checks that ShellInstall, run as a thread, copies an APK into the app's cache, installs the copy
 * through su and pm, and then launches the installed package's launcher activity. The su and pm
 * scripts each append a line to one shared log, so the log records which commands ran, in what
 * order and with which arguments. The package manager is primed with the package and its launcher
 * activity before the install starts, so the launch at the end has something to resolve.
 */
package com.s1243808733.aide.functions.installer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.s1243808733.aide.ScreenViews;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Installing a built APK through a root shell, with stand-ins of the device's su and pm.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellInstallTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void installsThroughSuThenStartsTheApp() throws Exception {
        File log = new File("target/test-bin/install.log").getAbsoluteFile();
        // Removes the log left by an earlier run, because the exact comparison of the log at the
        // end would fail on older lines.
        log.delete();
        // The su script logs itself and then replaces itself with sh, so whatever su is given next
        // on its input is run by that shell.
        ScreenViews.command("su", "echo su >> " + log + "\nexec sh\n");
        // pm logs every argument it got through $* and then prints Success, the output a pm
        // install gives when it succeeds.
        ScreenViews.command("pm", "echo \"pm $*\" >> " + log + "\necho Success\n");
        Application app = RuntimeEnvironment.getApplication();
        // Points the device-protected data directory into the temporary folder, which the rule
        // deletes after the test.
        app.getApplicationInfo().deviceProtectedDataDir = tmp.newFolder("de").getPath();
        File apk = tmp.newFile("app.apk");
        // The content "apk" is compared against the cached copy at the end, which shows the file
        // was copied byte for byte.
        Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        // What the install leaves on the device: the app with its launcher activity.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.demo";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.example.demo", "com.example.demo.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        ShellInstall install = new ShellInstall(apk.getPath(), "com.example.demo", true);
        install.start();
        // join waits at most 60 seconds; if the thread is still running after that, the assertions
        // below check a partial result and fail.
        install.join(60000);

        File copy = new File(app.getCacheDir(), "apkinstall.apk");
        // The log must hold exactly one su call followed by one pm install -r, and pm must get the
        // cached copy's path, not the APK in the temporary folder.
        assertEquals("su\npm install -r " + copy.getAbsolutePath() + "\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        assertEquals("apk", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // The next started activity must be the launcher activity registered above for the package
        // name given to ShellInstall.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
