/*
 * Compiles class files, jars and dex data with the D8 compiler and hands the resulting dex back to
 * a host dex compiler object. Each public entry point gathers its inputs as byte arrays and calls
 * process, which makes D8 write a zip to a temporary path. The caller then pulls classes.dex, or
 * every .dex entry, out of that zip. Compilation mode follows the current project's build variant,
 * and the minimum API level comes from a stored preference. The static initializer must succeed
 * before any method can run, because it resolves the directory for the temporary zips.
 */
package com.s1243808733.aide.builder;

import android.content.Context;

import com.android.tools.r8.CompilationMode;
import com.android.tools.r8.D8;
import com.android.tools.r8.D8Command;
import com.android.tools.r8.OutputMode;
import com.android.tools.r8.origin.Origin;
import com.blankj.utilcode.util.LogUtils;
import com.google.common.io.Files;
import com.google.common.util.concurrent.MoreExecutors;
import com.s1243808733.aide.BuildVariant;
import com.s1243808733.aide.util.ProjectUtils;
import com.s1243808733.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class D8Dex {
    /**
     * Directory for temporary D8 output zips: the d8cache folder under the application's cache
     * directory, set once in the static block.
     */
    private static final String cacheDir;

    static {
        // The application Context is obtained through ActivityThread by reflection, so no Context
        // has to be passed in. Any failure raises ExceptionInInitializerError, which makes the
        // class unusable.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            Object activityThread = currentActivityThreadMethod.invoke(null);
            Method currentApplicationMethod = activityThreadClass.getDeclaredMethod("currentApplication");
            Context application = (Context) currentApplicationMethod.invoke(activityThread);
            File dir = new File(application.getCacheDir(), "d8cache");
            dir.mkdirs();
            cacheDir = dir.getPath();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Reads the minimum API level from shared preferences, where it is stored as a string. An
     * unparsable value is logged, and the default of 1 is returned.
     */
    public static int getMinVersion() {
        int result = 1;
        try {
            result = Integer.parseInt(Utils.getSp().getString("apk_d8builder_min_version_num", "1"));
        } catch (Throwable e) {
            LogUtils.e(e);
        }
        return result;
    }

    /**
     * Converts one class or archive file into a single dex file at the path returned by the host
     * compiler's Hw method. If D8 produces no classes.dex entry, nothing is written. The temporary
     * zip is deleted even when compilation fails.
     */
    public static void writeDexToOutput(Object dexCompiler, String outputFile) throws Exception {
        File tempFile = getTempFile();
        try {
            process(tempFile.getPath(), Arrays.asList(readFile(outputFile)));
            String newOutputFileName = getOutputDexFile(dexCompiler, outputFile);
            try (ZipFile zip = new ZipFile(tempFile)) {
                ZipEntry zipEntry = zip.getEntry("classes.dex");
                if (zipEntry != null)
                    try (InputStream inputStream = zip.getInputStream(zipEntry)) {
                        Files.write(readAllBytes(inputStream), new File(newOutputFileName));
                    }
            }
        } finally {
            tempFile.delete();
        }
    }

    /**
     * Compiles the bytes read from the stream and returns the resulting classes.dex contents. It
     * returns an empty array if the zip can't be read or lacks that entry, while exceptions from
     * D8 itself still propagate.
     */
    public static byte[] compileToDexBytes(DataInputStream dataInputStream, String outputFile, int ignored) throws Exception {
        File tempFile = getTempFile();
        process(tempFile.getPath(), Arrays.asList(readAllBytes(dataInputStream)));
        ZipFile zip = null;
        try {
            zip = new ZipFile(tempFile);
            ZipEntry zipEntry = zip.getEntry("classes.dex");
            if (zipEntry != null)
                try (InputStream inputStream = zip.getInputStream(zipEntry)) {
                    return readAllBytes(inputStream);
                }
        } catch (Throwable e) {
            // failures while reading the dex output yield an empty result
        } finally {
            if (zip != null)
                try {
                    zip.close();
                } catch (IOException closeError) {
                }
            tempFile.delete();
        }
        return new byte[0];
    }

    /**
     * Runs all library and program inputs through a single D8 call and writes every resulting .dex
     * entry into the parent directory of outputDirectory. The temporary zip path is
     * outputDirectory plus ".zip".
     */
    public static void mergeDexToOutput(Object dexCompiler, String outputDirectory, Collection<String> classDexList, Collection<String> programList) throws Exception {
        boolean multiDex = isMultiDexEnabled(dexCompiler);
        String tempFile = outputDirectory.concat(".zip");
        List<byte[]> inputs = new ArrayList<>();
        for (String classDex : classDexList) {
            // Swaps the last three characters for "dex", e.g. "lib/a.jar" becomes "lib/a.dex"; an
            // existing .dex is used instead of the original.
            String dexPath = classDex.substring(0, classDex.length() - 3).concat("dex");
            if (new File(dexPath).exists())
                classDex = dexPath;
            inputs.add(readFile(classDex));
        }
        for (String outputFile : programList) {
            // For program outputs the dex sibling is the whole path plus ".dex", e.g.
            // "out/app.jar" checks for "out/app.jar.dex".
            String dexPath = outputFile.concat(".dex");
            if (new File(dexPath).exists())
                outputFile = dexPath;
            inputs.add(readFile(outputFile));
        }
        process(tempFile, inputs);
        // Dex entries keep their zip entry names, such as classes.dex and classes2.dex, when
        // written under this directory.
        File parent = new File(outputDirectory).getParentFile();
        try (ZipFile zipFile = new ZipFile(tempFile)) {
            int dexCount = 0;
            Enumeration<? extends ZipEntry> en = zipFile.entries();
            while (en.hasMoreElements()) {
                ZipEntry zipEntry = en.nextElement();
                if (zipEntry.getName().endsWith(".dex")) {
                    dexCount++;
                    try (InputStream inputStream = zipFile.getInputStream(zipEntry)) {
                        byte[] bytes = readAllBytes(inputStream);
                        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(parent, zipEntry.getName()))) {
                            fileOutputStream.write(bytes);
                            fileOutputStream.flush();
                        }
                    }
                }
            }
            // The count is checked only after extraction, so the dex files are already on disk
            // when the localized error is thrown.
            if (!multiDex && dexCount > 1) {
                throw new RuntimeException(Utils.zhOrEn("\u5148\u542f\u7528MultiDex\uff0c\u518d\u7f16\u8bd1", "Please enable MultiDex before compiling"));
            }
        }
    }

    public static byte[] readFile(String input) throws IOException {
        return Files.toByteArray(new File(input));
    }

    /**
     * Copies the stream in 16 KB chunks until end of stream and does not close it. This lets
     * process read a single entry from a ZipInputStream and then move on to the next.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(64 * 1024);
        byte[] bytes = new byte[16 * 1024];
        while (true) {
            int len = inputStream.read(bytes);
            if (len == -1)
                break;
            byteArrayOutputStream.write(bytes, 0, len);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Builds one D8 command that writes a zip in DexIndexed mode, so dex files appear inside it as
     * classes.dex, classes2.dex and so on. Each input is classified by its leading bytes: dex data
     * is added as dex program data, a zip is scanned for class entries, and anything else is
     * treated as a single class file.
     */
    public static void process(String output, List<byte[]> dataList) throws Exception {
        D8Command.Builder b = D8Command.builder();
        if (BuildVariant.RELEASE == BuildVariant.getBuildVariant(ProjectUtils.getCurrentProject())) {
            b.setMode(CompilationMode.RELEASE);
        } else {
            b.setMode(CompilationMode.DEBUG);
        }
        b.setMinApiLevel(getMinVersion());
        b.setOutput(Paths.get(output), OutputMode.DexIndexed);
        for (byte[] bytes : dataList) {
            if (isDex(bytes)) {
                b.addDexProgramData(bytes, Origin.unknown());
            } else if (isZip(bytes)) {
                try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                    ZipEntry zipEntry;
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        String name = zipEntry.getName();
                        // Skips module-info descriptors and everything under META-INF/; non-class
                        // entries such as resources are ignored.
                        if (name.endsWith(".class") && !name.endsWith("module-info.class") && !name.startsWith("META-INF/")) {
                            // Reads only the current entry, because ZipInputStream reports end of
                            // stream at each entry boundary.
                            bytes = readAllBytes(zipInputStream);
                            b.addClassProgramData(bytes, Origin.unknown());
                        }
                    }
                }
            } else {
                b.addClassProgramData(bytes, Origin.unknown());
            }
        }
        // A direct executor service runs D8's work on the calling thread, so the output zip is
        // complete when this returns.
        D8.run(b.build(), MoreExecutors.newDirectExecutorService());
    }

    /**
     * Reads the host compiler's private boolean field aM by reflection; a missing field throws
     * NoSuchFieldException.
     */
    public static boolean isMultiDexEnabled(Object dexCompiler) throws Exception {
        Field field = dexCompiler.getClass().getDeclaredField("aM");
        field.setAccessible(true);
        return field.getBoolean(dexCompiler);
    }

    /**
     * Invokes the host compiler's private method Hw with the input path and uses its String result
     * as the dex destination.
     */
    public static String getOutputDexFile(Object dexCompiler, String outputFile) throws Exception {
        Method method = dexCompiler.getClass().getDeclaredMethod("Hw", String.class);
        method.setAccessible(true);
        return (String) method.invoke(dexCompiler, outputFile);
    }

    public static File getTempFile() {
        // Names the file after the current time in milliseconds, e.g. a time of 1234 ms gives
        // 1234.zip.
        return new File(cacheDir, String.valueOf(System.currentTimeMillis()).concat(".zip"));
    }

    public static boolean isDex(byte[] bytes) {
        // Matches the five-byte prefix "dex\n0" at the start of a dex header.
        if (bytes.length >= 5 && bytes[0] == 'd' && bytes[1] == 'e' && bytes[2] == 'x' && bytes[3] == '\n' && bytes[4] == '0') {
            return true;
        }
        return false;
    }

    public static boolean isZip(byte[] bytes) {
        // Matches the zip local file header signature "PK\3\4", which jar files also start with.
        if (bytes.length >= 4 && bytes[0] == 'P' && bytes[1] == 'K' && bytes[2] == 0x3 && bytes[3] == 0x4) {
            return true;
        }
        return false;
    }
}
