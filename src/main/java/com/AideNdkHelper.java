/*
 * Static helpers for build and editor code. They read a length-marked multi-byte sequence from a
 * stream, turn a .class entry inside a jar into text returned as a Reader, append extra aapt and
 * ndk-build arguments to a command-line list, open a permission editor for a manifest, and log
 * messages. The methods share no state.
 */
package com;

import abcd.ProjectPathChecks;

import android.content.Context;
import android.util.Log;

import com.s1243808733.R.R;
import com.s1243808733.aide.util.AIDEUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UTFDataFormatException;
import java.util.List;
import java.util.zip.ZipFile;

public class AideNdkHelper {



public static int textInputId = R.id.text_input;
public static int dialogTitleResId = 2131230756;
public static int dialogMessageResId = 2131230757;
public static int dialogButtonResId = 2131230758;
public static int dialogIconResId = 2131623940;

	// Reads a UTF-8 style multi-byte sequence; a leading 0xFF means no bytes.
	public static int readVariableLength(InputStream data, byte[] buffer)
		throws IOException {
		// The byte is masked to 0..255, so end of stream (-1) also becomes 0xFF and returns 0, the
		// same as an explicit 0xFF marker.
		int index = 0, b = data.read() & 0xFF;

		if (b == 0xff) 
		return 0;

		buffer[index++] = (byte) b;
		// When bit 7 of the lead byte is set, each further set bit below it pulls one more byte,
		// tested as bit 6 after each left shift. For example, lead 0xE3 reads two more bytes and
		// returns 3. The buffer must hold the whole count.
		if ((b & 0x80) != 0) {
			while ((b & 0x40) != 0) {
				buffer[index] = (byte) data.read();
				b <<= 1;
				index++;
			}
		}
		return index;
	}
	
	public static Reader openClassFromJar(String jarPath, String entryName, String className) 
	{
    // Only a .jar path with a .class entry is tried. Any other pair, a missing entry or any
    // exception while opening or reading gives null.
    if (jarPath.toLowerCase().endsWith(".jar") && 
	entryName.toLowerCase().endsWith(".class")) 
	{
        try {
            ZipFile zipFile = new ZipFile(jarPath);
            if (zipFile.getEntry(entryName) != null) {
                return decompileJarClass(zipFile, entryName);}
        } catch (Exception ignored) {}
    	}
			return null;
		}
		
private static Reader decompileJarClass(ZipFile zipFile, String entryName) throws UTFDataFormatException {
		// Strips the six-character .class suffix, so a/b/C.class becomes a/b/C, which is the name
		// passed on below.
		String className = entryName.substring(0, entryName.length() - 6 /*".class".length()*/);
        JarClassProvider classProvider = new JarClassProvider(zipFile);
        // This static flag stays set after the call, so it also holds for every later call.
        org.c.a.a.c.c.a.b.a_2.a = true;
        org.c.a.a.a.b.b retainingBuffer = new org.c.a.a.a.b.b();
        new org.c.a.a.a_2().a(classProvider, retainingBuffer, className);
        return new StringReader(retainingBuffer.e().toString());
    }

public static void patchAaptFlags(List<String> args) {
    // Builds the -G path from the value after -F by swapping the file name, so bin/resources.ap_
    // becomes bin/aapt_rules.txt. Both are appended at the end. Without -F the list is unchanged,
    // and with -F as the last element, get throws.
    int fIndex = args.indexOf("-F");
    if (fIndex != -1) {
        int resourcesIndex = fIndex + 1;
        String oldPath = args.get(resourcesIndex);
        String newPath = oldPath.replace("resources.ap_", "aapt_rules.txt");
        args.add("-G");
        args.add(newPath);
    }
}
	
	public static void addNdkBuildArgs(List<String> args, String path) {
    // The make variables are added only when the path check accepts the project, and they are
    // relative to the project directory. NDK_APPLICATION_MK is added only if that file exists
    // under path.
    boolean isNdk = ProjectPathChecks.isNdkProject(path);
    if (isNdk) {
        args.add("NDK_PROJECT_PATH=.");
        args.add("APP_BUILD_SCRIPT=src/main/jni/Android.mk");
        args.add("NDK_APP_OUT=src/main/obj");
        args.add("NDK_LIBS_OUT=src/main/jniLibs");
        String applicationMk = "src/main/jni/Application.mk";
        if (new File(path, applicationMk).exists()) {
            args.add("NDK_APPLICATION_MK=" + applicationMk);}
    }
    	// Logs in both cases, with the list and path joined without a separator.
    	Log.i("NATIVE", args + path);
	}
	
	public static void openPermissionEditor(Context context, String manifestPath) {
		
		 AIDEUtils.launchPermissionEditor(context,manifestPath);
	}
	
	public static boolean isManifestPath(String fileName) {
        // The leading slash is required, so a bare AndroidManifest.xml with no directory returns
        // false.
        return fileName.endsWith("/AndroidManifest.xml");
    }
	
	
	
	public static void logDebugMessage(Object message) {
		Log.i("4455JKJH", message.toString());
	}
}
