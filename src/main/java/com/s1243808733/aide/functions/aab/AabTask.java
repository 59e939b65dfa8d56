package com.s1243808733.aide.functions.aab;

import com.android.tools.build.bundletool.androidtools.Aapt2Command;
import com.android.tools.build.bundletool.commands.BuildApksCommand;
import com.android.tools.build.bundletool.commands.BuildBundleCommand;
import com.android.tools.build.bundletool.model.SigningConfiguration;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.google.common.collect.ImmutableList;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import sun1.security.pkcs.PKCS8Key;

/**
 * Builds an Android App Bundle and an APK set from the unsigned APK, beside the signed APK
 * ("app.apk-unsigned" gives "app.aab" and "app.apks"). aapt2, placed like zipalign as
 * nativeLibraryDir/libaapt2.so, converts the APK to the bundle's protocol-buffer format; bundletool
 * builds the bundle and, from it, the APK set, signed as ApkBuilderManager.proxySign signs the APK:
 * with the project's keystore when it has one, else with the shipped test key.
 */
public class AabTask {

	public static void buildAab(File unsignedApk, String keystorePath, String keystorePassword, String aliasPassword, String keyAlias) throws Exception {
		String apkPath = unsignedApk.getAbsolutePath().replaceFirst("-unsigned$", "");
		String base = apkPath.endsWith(".apk") ? apkPath.substring(0, apkPath.length() - 4) : apkPath;
		String aapt2 = Utils.getApp().getApplicationInfo().nativeLibraryDir + "/libaapt2.so";
		File work = new File(Utils.getApp().getCacheDir(), "aab/" + UUID.randomUUID());
		work.mkdirs();
		try {
			File proto = new File(work, "proto.apk");
			ShellUtils.CommandResult result = ShellUtils.execCmd(aapt2 + " convert --output-format proto -o "
				+ proto.getAbsolutePath() + " " + unsignedApk.getAbsolutePath(), false);
			if (result.result != 0) {
				throw new IOException("aapt2 convert failed: " + result.errorMsg);
			}
			File module = new File(work, "base.zip");
			writeModule(proto, module);
			File aab = new File(base + ".aab");
			BuildBundleCommand.builder()
				.setModulesPaths(ImmutableList.of(module.toPath()))
				.setOutputPath(aab.toPath())
				.setOverwriteOutput(true)
				.build().execute();
			BuildApksCommand.Builder apks = BuildApksCommand.builder()
				.setBundlePath(aab.toPath())
				.setOutputFile(Paths.get(base + ".apks"))
				.setOverwriteOutput(true)
				.setAapt2Command(Aapt2Command.createFromExecutablePath(Paths.get(aapt2)));
			if (FileUtils.isFile(keystorePath)) {
				KeyStore keyStore = ReflectUtils.reflect("com.aide.ui.build.android.I").newInstance().get();
				try (InputStream in = new FileInputStream(keystorePath)) {
					keyStore.load(in, keystorePassword.toCharArray());
				}
				PrivateKey key = (PrivateKey) keyStore.getKey(keyAlias, aliasPassword.toCharArray());
				X509Certificate certificate = (X509Certificate) keyStore.getCertificateChain(keyAlias)[0];
				apks.setSigningConfiguration(SigningConfiguration.builder().setSignerConfig(key, certificate).build());
			} else {
				X509Certificate certificate;
				try (InputStream in = AabTask.class.getResourceAsStream("/assets/keys/testkey.x509.pem")) {
					certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
				}
				PKCS8Key key = new PKCS8Key();
				try (InputStream in = AabTask.class.getResourceAsStream("/assets/keys/testkey.pk8")) {
					key.decode(in);
				}
				apks.setSigningConfiguration(SigningConfiguration.builder().setSignerConfig(key, certificate).build());
			}
			apks.build().execute();
		} finally {
			FileUtils.delete(work);
		}
	}

	/**
	 * Lays the converted APK out as a bundle module: the manifest under manifest/, the dex files
	 * under dex/, res, assets, lib and resources.pb as they are, any other file under root/.
	 * Signature files are left out.
	 */
	private static void writeModule(File protoApk, File module) throws IOException {
		byte[] buffer = new byte[8192];
		try (ZipFile in = new ZipFile(protoApk); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(module))) {
			for (ZipEntry entry : Collections.list(in.entries())) {
				String name = entry.getName();
				if (entry.isDirectory() || name.startsWith("META-INF/")) {
					continue;
				}
				if (name.equals("AndroidManifest.xml")) {
					name = "manifest/" + name;
				} else if (name.matches("classes\\d*\\.dex")) {
					name = "dex/" + name;
				} else if (!name.equals("resources.pb") && !name.startsWith("res/") && !name.startsWith("assets/") && !name.startsWith("lib/")) {
					name = "root/" + name;
				}
				out.putNextEntry(new ZipEntry(name));
				try (InputStream data = in.getInputStream(entry)) {
					for (int read; (read = data.read(buffer)) != -1; ) {
						out.write(buffer, 0, read);
					}
				}
			}
		}
	}
}
