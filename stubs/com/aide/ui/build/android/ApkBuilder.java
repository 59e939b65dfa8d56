package com.aide.ui.build.android;

// Stand-in for the host's APK packaging task, the object the add-on's ApkBuilderManager hooks get
// as "self". Fields as the add-on reads them: EQ the signed APK's path, we the project's keystore
// file, J0 its password, J8 the key alias, Ws the key password. j6_ writes the unsigned APK
// (EQ + "-unsigned") from the resources packed by aapt and the given dex files (classes.dex,
// classes2.dex... in their order). build() runs the packaging as the patched host does: the
// add-on's proxyBuildApking, which calls j6_ and the add-on's events, then proxySign. buildDialog
// is the host's build dialog, in which the add-on shows each step (a name of the stand-in's own).

import android.app.Activity;
import android.app.ProgressDialog;

import com.s1243808733.aide.ApkBuilderManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ApkBuilder {

	String EQ;
	String we;
	String J0;
	String J8;
	String Ws;

	ProgressDialog buildDialog;

	private final String resources;

	/**
	 * keystore may name no file: the APK is then signed with the add-on's test key.
	 */
	public ApkBuilder(Activity activity, String apk, String resources, String keystore, String storePassword, String alias, String keyPassword) {
		this.EQ = apk;
		this.resources = resources;
		this.we = keystore;
		this.J0 = storePassword;
		this.J8 = alias;
		this.Ws = keyPassword;
		buildDialog = new ProgressDialog(activity);
		buildDialog.setMessage("Building...");
	}

	public void build(List<String> dexFiles) {
		buildDialog.show();
		ApkBuilderManager.proxyBuildApking(this, dexFiles);
		ApkBuilderManager.proxySign(this);
		buildDialog.dismiss();
	}

	void j6_(List<String> dexFiles) throws IOException {
		try (ZipFile in = new ZipFile(resources);
			 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(EQ + "-unsigned"))) {
			// Entries keep the way aapt stored them (uncompressed or deflated).
			for (ZipEntry entry : Collections.list(in.entries())) {
				ZipEntry copy = new ZipEntry(entry);
				copy.setCompressedSize(-1);
				out.putNextEntry(copy);
				try (InputStream data = in.getInputStream(entry)) {
					data.transferTo(out);
				}
			}
			for (int i = 0; i < dexFiles.size(); i++) {
				out.putNextEntry(new ZipEntry(i == 0 ? "classes.dex" : "classes" + (i + 1) + ".dex"));
				try (InputStream dex = new FileInputStream(dexFiles.get(i))) {
					dex.transferTo(out);
				}
			}
		}
	}
}
