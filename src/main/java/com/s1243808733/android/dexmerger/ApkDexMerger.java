package com.s1243808733.android.dexmerger;

import com.android.dex.Dex;
import com.android.dx.command.dexer.DxContext;
import com.android.dx.merge.CollisionPolicy;
import com.android.dx.merge.DexMerger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Merges the dex files of an APK (classes.dex, classes2.dex...) into one classes.dex with dx's
 * DexMerger.
 */
public class ApkDexMerger {

	private final DxContext context;
	private final File apk;

	public ApkDexMerger(DxContext context, File apk) {
		this.context = context;
		this.apk = apk;
	}

	/**
	 * The APK's dex entries in the order they load: classes.dex, classes2.dex, and on while the
	 * numbers follow one another.
	 */
	public static List<String> getClassesDexPathsFormApk(File apk) throws IOException {
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(apk)) {
			for (int i = 1; zip.getEntry(dexName(i)) != null; i++) {
				names.add(dexName(i));
			}
		}
		return names;
	}

	/**
	 * Writes the APK to output (which may be the APK itself) with one merged classes.dex in place
	 * of its dex files. A class found in several dex files is kept from the first.
	 */
	public void merger(File output) throws IOException {
		List<String> names = getClassesDexPathsFormApk(apk);
		Dex[] dexes = new Dex[names.size()];
		try (ZipFile zip = new ZipFile(apk)) {
			for (int i = 0; i < dexes.length; i++) {
				try (InputStream in = zip.getInputStream(zip.getEntry(names.get(i)))) {
					dexes[i] = new Dex(in);
				}
			}
		}
		Dex merged = new DexMerger(dexes, CollisionPolicy.KEEP_FIRST, context).merge();
		replaceDexFiles(apk, output, Collections.singletonList(merged.getBytes()));
	}

	/**
	 * Copies apk to output (which may be apk) with the given dex files, as classes.dex,
	 * classes2.dex..., in place of the APK's own. Other entries keep how they are stored.
	 */
	public static void replaceDexFiles(File apk, File output, List<byte[]> dexFiles) throws IOException {
		File tmp = new File(output.getPath() + ".merging");
		byte[] buffer = new byte[8192];
		try (ZipFile in = new ZipFile(apk); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
			for (ZipEntry entry : Collections.list(in.entries())) {
				if (entry.getName().matches("classes\\d*\\.dex")) {
					continue;
				}
				ZipEntry copy = new ZipEntry(entry);
				copy.setCompressedSize(-1);
				out.putNextEntry(copy);
				try (InputStream data = in.getInputStream(entry)) {
					for (int read; (read = data.read(buffer)) != -1; ) {
						out.write(buffer, 0, read);
					}
				}
			}
			for (int i = 0; i < dexFiles.size(); i++) {
				out.putNextEntry(new ZipEntry(dexName(i + 1)));
				out.write(dexFiles.get(i));
			}
		}
		Files.move(tmp.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static String dexName(int index) {
		return index == 1 ? "classes.dex" : "classes" + index + ".dex";
	}
}
