package com.s1243808733.aide.functions.r8merger;

import com.android.tools.r8.D8;
import com.android.tools.r8.D8Command;
import com.android.tools.r8.OutputMode;
import com.blankj.utilcode.util.FileUtils;
import com.s1243808733.aide.builder.D8Dex;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Merges the dex files of an APK with D8 into as few as the classes fit in (one for a small app).
 * Each input's header and D8's messages go to the log.
 */
public class ApkDexMerger {

	private final R8Log log;
	private final File apk;

	public ApkDexMerger(R8Log log, File apk) {
		this.log = log;
		this.apk = apk;
	}

	/**
	 * Writes the APK to output (which may be the APK itself) with the merged dex files in place of
	 * its own.
	 */
	public void merger(File output) throws Exception {
		List<String> names = com.s1243808733.android.dexmerger.ApkDexMerger.getClassesDexPathsFormApk(apk);
		File work = new File(Utils.getApp().getCacheDir(), "d8merger/" + UUID.randomUUID());
		work.mkdirs();
		try {
			D8Command.Builder builder = D8Command.builder(log).setMinApiLevel(D8Dex.getMinVersion());
			try (ZipFile zip = new ZipFile(apk)) {
				for (String name : names) {
					File dex = new File(work, name);
					try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
						Files.copy(in, dex.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					DexHeader header = new DexHeader(dex);
					log.println(name + ": " + header.classDefsSize + " classes, " + header.methodIdsSize + " methods, " + header.fieldIdsSize + " fields");
					builder.addProgramFiles(dex.toPath());
				}
			}
			File merged = new File(work, "merged.zip");
			builder.setOutput(merged.toPath(), OutputMode.DexIndexed);
			D8.run(builder.build());
			List<byte[]> dexFiles = new ArrayList<>();
			try (ZipFile zip = new ZipFile(merged)) {
				for (ZipEntry entry; (entry = zip.getEntry(dexFiles.isEmpty() ? "classes.dex" : "classes" + (dexFiles.size() + 1) + ".dex")) != null; ) {
					try (InputStream in = zip.getInputStream(entry)) {
						dexFiles.add(D8Dex.readAllBytes(in));
					}
				}
			}
			log.println("merged into " + dexFiles.size() + " dex file(s)");
			com.s1243808733.android.dexmerger.ApkDexMerger.replaceDexFiles(apk, output, dexFiles);
		} finally {
			FileUtils.delete(work);
		}
	}
}
