package com.aide.ui.build.android;

// Stand-in for the host's resource step of an APK build, as far as the add-on reaches it. The
// add-on's ReWriteBuildConfig reads its field aM: each manifest of the build (the app's and its
// libraries') by the path of the module that holds it. The stand-in works on a Gradle-style module
// (src/main/AndroidManifest.xml, src/main/res, src/main/jni, build/): it writes the app's
// BuildConfig.java through the add-on's hook, as the patched host does, packs the resources with
// aapt and runs ndk-build, handing the aapt and ndk-build arguments to the add-on's AideNdkHelper
// hooks first. There is no Java compiler here: the classes are compiled by the caller.

import android.content.Context;

import com.AideNdkHelper;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.Utils;
import com.s1243808733.aide.builder.ReWriteBuildConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AaptCompiler {

	Map<String, String> aM = new LinkedHashMap<>();

	private final File module;

	public AaptCompiler(File module) {
		this.module = module;
		aM.put(module.getAbsolutePath(), new File(module, "src/main/AndroidManifest.xml").getAbsolutePath());
	}

	public String getPackageName() {
		Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(FileIOUtils.readFile2String(aM.get(module.getAbsolutePath())));
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Writes build/gen/<package>/BuildConfig.java. The build variant is the one the host keeps for
	 * the project ("ProjectService" preferences, key "BuildVariant_" + path): release or debug.
	 */
	public File writeBuildConfig() {
		String variant = Utils.getApp().getSharedPreferences("ProjectService", Context.MODE_PRIVATE)
			.getString("BuildVariant_" + module.getAbsolutePath(), "debug");
		String packageName = getPackageName();
		File file = new File(module, "build/gen/" + packageName.replace('.', '/') + "/BuildConfig.java");
		file.getParentFile().mkdirs();
		ReWriteBuildConfig.write(this, file, packageName, variant.contains("release"));
		return file;
	}

	/**
	 * Packs the manifest, res and assets into build/bin/resources.ap_.
	 */
	public File packResources() throws IOException, InterruptedException {
		File bin = new File(module, "build/bin");
		File gen = new File(module, "build/gen");
		bin.mkdirs();
		gen.mkdirs();
		File resources = new File(bin, "resources.ap_");
		List<String> args = new ArrayList<>(Arrays.asList("aapt", "package", "-f",
			"-M", aM.get(module.getAbsolutePath()), "-S", new File(module, "src/main/res").getPath(),
			"-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.getPath(),
			"-F", resources.getPath()));
		AideNdkHelper.patchAaptFlags(args);
		run(args, module);
		return resources;
	}

	/**
	 * Runs ndk-build in the module folder with the arguments the hook adds.
	 */
	public void ndkBuild() throws IOException, InterruptedException {
		List<String> args = new ArrayList<>(Arrays.asList("ndk-build"));
		AideNdkHelper.addNdkBuildArgs(args, module.getAbsolutePath());
		run(args, module);
	}

	private static void run(List<String> args, File dir) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(args).directory(dir).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		if (process.waitFor() != 0) {
			throw new IOException(args.get(0) + " failed: " + output);
		}
	}
}
