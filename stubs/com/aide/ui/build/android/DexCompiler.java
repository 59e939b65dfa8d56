package com.aide.ui.build.android;

// Stand-in for the host's dex step of an APK build, as far as the add-on reaches it: its field aM
// says whether the project builds with multidex, and Hw gives the dex file of a library jar
// ("lib.jar" gives "lib.dex", where the add-on's D8Dex looks for it). As the patched host does,
// the stand-in dexes through the add-on's D8Dex hooks: each library jar to its own dex, each
// compiled class to "<class file>.dex", then all of them into classes.dex (classes2.dex... with
// multidex).

import com.s1243808733.aide.builder.D8Dex;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DexCompiler {

	boolean aM;

	public DexCompiler(boolean multiDex) {
		aM = multiDex;
	}

	String Hw(String jar) {
		return jar.substring(0, jar.length() - 3) + "dex";
	}

	/**
	 * Dexes one library jar on its own; returns its dex file.
	 */
	public String dexLibrary(String jar) throws Exception {
		D8Dex.writeDexToOutput(this, jar);
		return Hw(jar);
	}

	/**
	 * Dexes the libraries and the classes under classesDir into outDex (build/bin/classes.dex) and
	 * the numbered dex files beside it; returns the dex files written.
	 */
	public List<String> dex(List<String> libraries, File classesDir, File outDex) throws Exception {
		List<String> classFiles = new ArrayList<>();
		collect(classesDir, classFiles);
		for (String library : libraries) {
			dexLibrary(library);
		}
		for (String classFile : classFiles) {
			byte[] dex;
			try (DataInputStream in = new DataInputStream(new FileInputStream(classFile))) {
				dex = D8Dex.compileToDexBytes(in, classFile, 0);
			}
			try (FileOutputStream out = new FileOutputStream(classFile + ".dex")) {
				out.write(dex);
			}
		}
		outDex.getParentFile().mkdirs();
		D8Dex.mergeDexToOutput(this, outDex.getPath(), libraries, classFiles);
		List<String> written = new ArrayList<>();
		for (int i = 1; new File(outDex.getParentFile(), i == 1 ? "classes.dex" : "classes" + i + ".dex").isFile(); i++) {
			written.add(new File(outDex.getParentFile(), i == 1 ? "classes.dex" : "classes" + i + ".dex").getPath());
		}
		return written;
	}

	private static void collect(File dir, List<String> classFiles) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(file, classFiles);
			} else if (file.getName().endsWith(".class")) {
				classFiles.add(file.getPath());
			}
		}
	}
}
