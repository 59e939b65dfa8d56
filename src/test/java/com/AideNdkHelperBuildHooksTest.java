/*
 * Builds one module in a temporary folder with a manifest, a layout whose root element is a custom
 * view class, and the two jni make files. It runs AaptCompiler's packResources and then ndkBuild,
 * and checks two results: the keep rules written next to the packed resources, and the argument
 * line that ndk-build got.
 */
package com;

import static org.junit.Assert.*;

import com.aide.ui.build.android.AaptCompiler;
import com.blankj.utilcode.util.FileIOUtils;
import com.s1243808733.aide.ScreenViews;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hooks that the host's build calls in AideNdkHelper, through the build's stand-in: aapt also
 * writes the keep rules beside resources.ap_, and ndk-build of a project with src/main/jni gets the
 * project's paths (a stand-in ndk-build records them).
 */
@RunWith(RobolectricTestRunner.class)
public class AideNdkHelperBuildHooksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aaptWritesTheKeepRulesAndNdkBuildGetsTheProjectPaths() throws Exception {
        File module = tmp.newFolder("app");
        FileIOUtils.writeFileFromString(new File(module, "src/main/AndroidManifest.xml"),
            "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
            + " package=\"com.example.ndk\"><application/></manifest>\n");
        FileIOUtils.writeFileFromString(new File(module, "src/main/res/layout/main.xml"),
            "<com.example.ndk.DemoView xmlns:android=\"http://schemas.android.com/apk/res/android\""
            + " android:layout_width=\"match_parent\" android:layout_height=\"match_parent\"/>\n");
        FileIOUtils.writeFileFromString(new File(module, "src/main/jni/Android.mk"), "include $(CLEAR_VARS)\n");
        FileIOUtils.writeFileFromString(new File(module, "src/main/jni/Application.mk"), "APP_ABI := all\n");
        // An absolute path lets the script write the same file whichever folder ndk-build runs in.
        File log = new File("target/test-bin/ndk-build.log").getAbsoluteFile();
        // The script writes all its arguments ("$*") as one line into the log, so the test reads
        // back exactly what the build passed.
        ScreenViews.command("ndk-build", "echo \"$*\" > " + log + "\n");

        AaptCompiler aapt = new AaptCompiler(module);
        File resources = aapt.packResources();
        aapt.ndkBuild();

        String rules = FileIOUtils.readFile2String(new File(resources.getParentFile(), "aapt_rules.txt"));
        // The layout's root tag is com.example.ndk.DemoView, which is why that class must have a
        // -keep rule.
        assertTrue(rules, rules.contains("-keep class com.example.ndk.DemoView"));
        // Every path is relative to the module (NDK_PROJECT_PATH=.). The newline at the end comes
        // from echo.
        assertEquals("NDK_PROJECT_PATH=. APP_BUILD_SCRIPT=src/main/jni/Android.mk NDK_APP_OUT=src/main/obj"
            + " NDK_LIBS_OUT=src/main/jniLibs NDK_APPLICATION_MK=src/main/jni/Application.mk\n",
            FileIOUtils.readFile2String(log));
    }
}
