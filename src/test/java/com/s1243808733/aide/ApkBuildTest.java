/*
 * Each test makes a fresh module in a temporary folder and records it as the current project. The
 * module has a manifest with versionCode 7 and versionName "1.7", a layout with two ids, and a
 * Main class that reads BuildConfig. build() then writes BuildConfig, compiles it with javac,
 * dexes the classes, packs resources with aapt and hands the dex list to ApkBuilder. The results
 * are read back with real tools: a class loader, the dex library, ApkVerifier and zipalign -c.
 * Preferences changed in a test apply to the builds that follow, so the order of steps inside a
 * test matters.
 */
package com.s1243808733.aide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aide.ui.build.android.AaptCompiler;
import com.aide.ui.build.android.ApkBuilder;
import com.aide.ui.build.android.DexCompiler;
import com.android.apksig.ApkVerifier;
import com.android.dex.Dex;
import com.s1243808733.aide.functions.viewbinding.GenerateViewBindingTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's APK build (its stand-in in stubs/) on a small Gradle-style module made for the test:
 * BuildConfig through ReWriteBuildConfig, dexing through D8Dex, packaging through
 * ApkBuilderManager with the dex-merging and zipalign events, signing and the AAB; view binding.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkBuildTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests switch signing schemes, the bundle output and dex merging by writing these default
     * preferences between builds.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    private File module;
    private File bin;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Debian's zipalign and aapt2 where the add-on looks for its own.
        File lib = tmp.newFolder("native");
        // createSymbolicLink does not check its target, so these links exist even without the host
        // tools; the build then fails only when it runs them.
        Files.createSymbolicLink(Paths.get(lib.getPath(), "libzipalign.so"), Paths.get("/usr/bin/zipalign"));
        Files.createSymbolicLink(Paths.get(lib.getPath(), "libaapt2.so"), Paths.get("/usr/bin/aapt2"));
        app.getApplicationInfo().nativeLibraryDir = lib.getPath();
        // The module sits at Demo/app, so module.getParent() is the project folder Demo that the
        // view-binding test passes on.
        module = new File(tmp.getRoot(), "Demo/app");
        bin = new File(module, "build/bin");
        write("build.gradle", "apply plugin: 'com.android.application'\n");
        write("src/main/AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
            + " package=\"com.example.demo\" android:versionCode=\"7\" android:versionName=\"1.7\">\n"
            + "<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>\n<application android:label=\"Demo\"/>\n</manifest>\n");
        write("src/main/res/layout/activity_main.xml", "<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\""
            + " android:layout_width=\"match_parent\" android:layout_height=\"match_parent\">\n"
            + "<TextView android:id=\"@+id/title_text\" android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"/>\n"
            + "<Button android:id=\"@+id/ok_button\" android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"/>\n</LinearLayout>\n");
        // Main uses BuildConfig, so it compiles only together with the generated BuildConfig,
        // which build() passes to javac as well.
        write("src/main/java/com/example/demo/Main.java", "package com.example.demo;\npublic class Main {\n"
            + "    public static String id() { return BuildConfig.APPLICATION_ID + BuildConfig.VERSION_NAME; }\n}\n");
        // Saves the module as CurrentProject in the ProjectService preferences; build() keeps the
        // variant in the same preferences, under a key per module path.
        app.getSharedPreferences("ProjectService", Context.MODE_PRIVATE).edit().putString("CurrentProject", module.getPath()).commit();
        // ApkBuilder takes this activity, and the test later reads its latest ProgressDialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void debugBuildDexesTheClassesWithBuildConfigAlignsAndSignsWithTheTestKey() throws Exception {
        // A null keystore makes build() pass an empty keystore path, and the signer is then
        // expected to be the test key.
        File apk = build("debug", Collections.<String>emptyList(), null);

        // With a null parent the loader finds application classes only in build/classes, so the
        // BuildConfig checked is the one javac just compiled.
        Class<?> buildConfig = new URLClassLoader(new URL[]{new File(module, "build/classes").toURI().toURL()}, null)
            .loadClass("com.example.demo.BuildConfig");
        assertEquals(true, buildConfig.getField("DEBUG").get(null));
        assertEquals("com.example.demo", buildConfig.getField("APPLICATION_ID").get(null));
        assertEquals("debug", buildConfig.getField("BUILD_TYPE").get(null));
        // VERSION_CODE is read back boxed as a Long, so it is compared with 7L; the values match
        // the manifest written in setUp.
        assertEquals(7L, buildConfig.getField("VERSION_CODE").get(null));
        assertEquals("1.7", buildConfig.getField("VERSION_NAME").get(null));
        assertOneDexWith(apk, "Lcom/example/demo/BuildConfig;");
        // the dexing leaves none of its temporary archives open
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Every entry of /proc/self/fd is a link to a file this JVM has open. One that points
            // at a path containing "d8cache" would be an archive the dexer left open.
            assertFalse(Files.isSymbolicLink(fd.toPath()) && Files.readSymbolicLink(fd.toPath()).toString().contains("d8cache"));
        }

        assertFalse(new File(apk.getPath() + "-unsigned").exists());
        // The message is read from the dialog shown last.
        assertEquals("Zipalign...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // zipalign -c 4 exits with 0 only when the APK is aligned to 4 bytes.
        assertEquals(0, new ProcessBuilder("zipalign", "-c", "4", apk.getPath()).start().waitFor());
        // All three signing schemes are expected when no scheme preference has been set.
        ApkVerifier.Result result = verify(apk, true, true, true);
        Certificate testCert;
        try (FileInputStream in = new FileInputStream(new File("src/main/assets/keys/testkey.x509.pem"))) {
            testCert = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        assertEquals(testCert, result.getSignerCertificates().get(0));
        assertFalse(new File(bin, "app.aab").exists());

        // the APK set holds APKs signed with the same test key
        sp.edit().putBoolean("advanced_setting_build_aab_apks", true).commit();
        // With the bundle preference on, the same debug build also writes app.apks; its base split
        // is copied out to a file for ApkVerifier.
        build("debug", Collections.<String>emptyList(), null);
        File base = new File(tmp.getRoot(), "base-master.apk");
        try (ZipFile apks = new ZipFile(new File(bin, "app.apks"))) {
            Files.copy(apks.getInputStream(apks.getEntry("splits/base-master.apk")), base.toPath());
        }
        assertEquals(testCert, new ApkVerifier.Builder(base).build().verify().getSignerCertificates().get(0));
    }

    @Test
    public void releaseBuildSignsWithTheProjectKeystoreInTheSchemesSetAndWritesTheBundle() throws Exception {
        File keystore = new File(tmp.getRoot(), "demo.jks");
        // keytool from the running JDK makes a JKS whose store password, alias and key password
        // are the three fixed values build() always passes to ApkBuilder.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(),
            "-storetype", "JKS", "-storepass", "storepass", "-keypass", "keypass", "-alias", "demo", "-keyalg", "RSA",
            "-keysize", "2048", "-validity", "10000", "-dname", "CN=Demo").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        // v2 is off while v1 and v3 are on. verify() compares the exact pattern, so an APK that
        // also verified with v2 would fail.
        sp.edit().putBoolean("v1", true).putBoolean("v2", false).putBoolean("v3", true)
            .putBoolean("advanced_setting_build_aab_apks", true).commit();

        File apk = build("release", Collections.<String>emptyList(), keystore);

        Class<?> buildConfig = new URLClassLoader(new URL[]{new File(module, "build/classes").toURI().toURL()}, null)
            .loadClass("com.example.demo.BuildConfig");
        assertEquals(false, buildConfig.getField("DEBUG").get(null));
        assertEquals("release", buildConfig.getField("BUILD_TYPE").get(null));
        ApkVerifier.Result result = verify(apk, true, false, true);
        KeyStore store = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "storepass".toCharArray());
        }
        assertEquals(store.getCertificate("demo"), result.getSignerCertificates().get(0));
        try (ZipFile aab = new ZipFile(new File(bin, "app.aab"))) {
            assertNotNull(aab.getEntry("base/manifest/AndroidManifest.xml"));
            assertNotNull(aab.getEntry("base/dex/classes.dex"));
            assertNotNull(aab.getEntry("base/resources.pb"));
        }
        try (ZipFile apks = new ZipFile(new File(bin, "app.apks"))) {
            assertNotNull(apks.getEntry("toc.pb"));
        }
    }

    @Test
    public void aFailedSigningFailsTheBuild() throws Exception {
        // write() puts this file under the module; its content is not a keystore, so the release
        // build must throw.
        File keystore = write("broken.jks", "not a keystore");
        assertThrows(RuntimeException.class, () -> build("release", Collections.<String>emptyList(), keystore));
    }

    @Test
    public void twoDexFilesComeOutAsOneWithDxOrD8AndStayTwoWhenMergingIsOff() throws Exception {
        // A library dexed on its own, with enough methods that its header counts take two bytes.
        StringBuilder lib = new StringBuilder("package com.example.lib;\npublic class Lib {\n");
        // 300 methods push the counts past 127, the largest value an unsigned LEB128 byte holds
        // alone, so they need a second byte.
        for (int i = 0; i < 300; i++) {
            lib.append("    public void m").append(i).append("() {}\n");
        }
        File libClasses = tmp.newFolder("lib");
        compile(libClasses, write("lib/com/example/lib/Lib.java", lib.append("}\n").toString()));
        File jar = new File(module, "libs/lib.jar");
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("com/example/lib/Lib.class"));
            out.write(Files.readAllBytes(Paths.get(libClasses.getPath(), "com/example/lib/Lib.class")));
        }
        // The library's dex path is added after the app's dex in every build below.
        List<String> libDex = Collections.singletonList(new DexCompiler(false).dexLibrary(jar.getPath()));

        sp.edit().putBoolean("adset_use_dexmerger", false).commit();
        // With merging off the APK keeps both files; dexEntries sorts them, so classes.dex comes
        // before classes2.dex.
        assertEquals(Arrays.asList("classes.dex", "classes2.dex"), dexEntries(build("debug", libDex, null)));

        sp.edit().putBoolean("adset_use_dexmerger", true).commit();
        assertOneDexWith(build("debug", libDex, null), "Lcom/example/lib/Lib;");

        // The d8 flag is set while adset_use_dexmerger stays on. The log must name classes2.dex
        // with one class and the method count taken from the library dex's method_ids table.
        sp.edit().putBoolean("adset_use_dexmerger_d8", true).commit();
        assertOneDexWith(build("debug", libDex, null), "Lcom/example/lib/Lib;");
        String log = new String(Files.readAllBytes(new File(bin, "d8_merger.log").toPath()), StandardCharsets.UTF_8);
        Dex libDexFile = new Dex(new File(libDex.get(0)));
        assertTrue(log, log.contains("classes2.dex: 1 classes, " + libDexFile.getTableOfContents().methodIds.size + " methods"));
    }

    @Test
    public void viewBindingWritesAClassWithAFieldPerViewIdThatCompiles() throws Exception {
        // With true the class must not implement anything, and the ids title_text and ok_button
        // become the fields titleText and okButton.
        GenerateViewBindingTask.run(module.getParent(), "com.example.demo", "app", true);

        File binding = new File(module, "build/gen/com/example/demo/databinding/ActivityMainBinding.java");
        String code = new String(Files.readAllBytes(binding.toPath()), StandardCharsets.UTF_8);
        assertTrue(code, code.contains("public final android.widget.TextView titleText;")
            && code.contains("public final android.widget.Button okButton;") && !code.contains(" implements "));
        // Packing resources writes R.java under build/gen; the binding class compiles only
        // together with it.
        packResources();
        File r = Files.walk(new File(module, "build/gen").toPath()).filter(p -> p.endsWith("R.java")).findFirst().get().toFile();
        compile(tmp.newFolder("binding"), binding, r);

        // With false the same file is written again, now implementing
        // androidx.viewbinding.ViewBinding.
        GenerateViewBindingTask.run(module.getParent(), "com.example.demo", "app", false);
        code = new String(Files.readAllBytes(binding.toPath()), StandardCharsets.UTF_8);
        assertTrue(code, code.contains("public final class ActivityMainBinding implements androidx.viewbinding.ViewBinding {"));
    }

    /**
     * Builds as the host does: BuildConfig, the Java compiler (javac here), dexing, aapt, packaging
     * with the extra dex files after the app's, signing (with the test key when keystore is null).
     */
    private File build(String variant, List<String> extraDex, File keystore) throws Exception {
        // The variant is keyed by the absolute module path, so it has to be written before
        // BuildConfig is generated.
        app.getSharedPreferences("ProjectService", Context.MODE_PRIVATE).edit()
            .putString("BuildVariant_" + module.getAbsolutePath(), variant).commit();
        File classes = new File(module, "build/classes");
        compile(classes, new AaptCompiler(module).writeBuildConfig(), new File(module, "src/main/java/com/example/demo/Main.java"));
        // The app's dex list comes first, so extraDex lands after it, as classes2.dex when merging
        // is off.
        List<String> dex = new ArrayList<>(new DexCompiler(false).dex(Collections.<String>emptyList(), classes, new File(bin, "classes.dex")));
        dex.addAll(extraDex);
        File apk = new File(bin, "app.apk");
        // The store password, alias and key password are fixed; the empty path for a null keystore
        // leads to the test-key signature the debug test checks.
        new ApkBuilder(activity, apk.getPath(), packResources().getPath(), keystore == null ? "" : keystore.getPath(),
            "storepass", "demo", "keypass").build(dex);
        return apk;
    }

    private File packResources() throws Exception {
        File gen = new File(module, "build/gen");
        gen.mkdirs();
        bin.mkdirs();
        File resources = new File(bin, "resources.ap_");
        // -f overwrites the package, -I links against the system's framework-res.apk, -J writes
        // R.java into build/gen and -F writes resources.ap_ into bin.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", new File(module, "src/main/AndroidManifest.xml").getPath(),
            "-S", new File(module, "src/main/res").getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
            "-J", gen.getPath(), "-F", resources.getPath()).redirectErrorStream(true).start();
        // aapt's merged output is the failure message, so a bad resource shows in the test report.
        assertEquals(new String(aapt.getInputStream().readAllBytes()), 0, aapt.waitFor());
        return resources;
    }

    private static void compile(File dir, File... sources) {
        dir.mkdirs();
        // javac gets the test JVM's class path so that it can resolve the code the sources use.
        List<String> args = new ArrayList<>(Arrays.asList("-nowarn", "-d", dir.getPath(), "-cp", System.getProperty("java.class.path")));
        for (File source : sources) {
            args.add(source.getPath());
        }
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The compiler returns 0 on success; otherwise its collected diagnostics become the
        // failure message.
        assertEquals(err.toString(), 0, ToolProvider.getSystemJavaCompiler().run(null, err, err, args.toArray(new String[0])));
    }

    private File write(String path, String text) throws Exception {
        File file = new File(module, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static ApkVerifier.Result verify(File apk, boolean v1, boolean v2, boolean v3) throws Exception {
        ApkVerifier.Result result = new ApkVerifier.Builder(apk).build().verify();
        assertTrue(result.getErrors().toString(), result.isVerified());
        assertEquals(Arrays.asList(v1, v2, v3), Arrays.asList(result.isVerifiedUsingV1Scheme(),
            result.isVerifiedUsingV2Scheme(), result.isVerifiedUsingV3Scheme()));
        return result;
    }

    private static List<String> dexEntries(File apk) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(apk)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (entry.getName().endsWith(".dex")) {
                    names.add(entry.getName());
                }
            }
        }
        // Sorting makes the result independent of the order of entries in the zip.
        Collections.sort(names);
        return names;
    }

    /** The APK holds one dex file, with the app's Main and the given type. */
    private static void assertOneDexWith(File apk, String type) throws Exception {
        assertEquals(Arrays.asList("classes.dex"), dexEntries(apk));
        try (ZipFile zip = new ZipFile(apk)) {
            // typeNames gives descriptors such as "Lcom/example/demo/Main;", the form the type
            // argument must use.
            List<String> types = new Dex(zip.getInputStream(zip.getEntry("classes.dex")).readAllBytes()).typeNames();
            assertTrue(types.toString(), types.contains(type) && types.contains("Lcom/example/demo/Main;"));
        }
    }
}
