/*
 * Regenerates a BuildConfig.java source for a package by overwriting the given file with DEBUG,
 * APPLICATION_ID and BUILD_TYPE constants derived from the release flag. Version constants are
 * added only when a manifest known to the host compiler declares the same package. I/O errors are
 * printed instead of thrown, so a failed write can leave the file partly written.
 */
package com.s1243808733.aide.builder;

import com.blankj.utilcode.util.ReflectUtils;
import com.s1243808733.aide.util.AndroidManifestRead;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class ReWriteBuildConfig {
    public static void write(Object aapt2Compiler, File buildConfig, String packageName, boolean isRelease) {
        try (FileWriter fw = new FileWriter(buildConfig)) {
            boolean isDebug = !isRelease;
            StringBuffer source = new StringBuffer();
            source.append("/** Automatically generated file. DO NOT MODIFY */");
            source.append(String.format("\npackage %s;", packageName));
            source.append("\n\npublic final class BuildConfig {");
            source.append(String.format("\n    public final static boolean DEBUG = %s;", Boolean.toString(isDebug)));
            source.append(String.format("\n    public final static String APPLICATION_ID = \"%s\";", packageName));
            source.append(String.format("\n    public final static String BUILD_TYPE = \"%s\";", isDebug ? "debug" : "release"));
            // Must run before the closing brace is appended, so that the version fields land
            // inside the class.
            appendVersion(aapt2Compiler, source, packageName);
            source.append("\n}");
            fw.write(source.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void appendVersion(Object aapt2Compiler, StringBuffer source, String packageName) {
        try {
            // Takes manifest paths from the compiler object's aM map and reads each one in turn.
            // VERSION_CODE and VERSION_NAME come from the first manifest whose package matches,
            // and a missing version name becomes the quoted string "null". Any failure silently
            // leaves the version fields out.
            Map<String, String> manifests = ReflectUtils.reflect(aapt2Compiler).field("aM").get();
            for (String manifestPath : manifests.values()) {
                AndroidManifestRead androidManifestRead = new AndroidManifestRead(new File(manifestPath));
                if (packageName.equals(androidManifestRead.getPackage())) {
                    String versionName = androidManifestRead.getVersionName();
                    long versionCode = androidManifestRead.getVersionCode();
                    source.append(String.format("\n    public final static long VERSION_CODE = %d;", versionCode));
                    source.append(String.format("\n    public final static String VERSION_NAME = \"%s\";", versionName == null ? "null" : versionName));
                    break;
                }
            }
        } catch (Throwable e) {
        }
    }
}
