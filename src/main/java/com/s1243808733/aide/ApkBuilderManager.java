/*
 * Two static hooks reach into a builder object's private state by reflection and drive packaging
 * and signing of an APK. proxyBuildApking calls the builder's own packaging method with the given
 * paths, then passes the unsigned APK to the registered main-activity event before signing.
 * proxySign may first build an AAB from that unsigned file, then signs it into the output path
 * with apksig. It uses the keystore at the reflected path when that is a regular file, and a
 * bundled test key otherwise. Both derive the unsigned path by appending "-unsigned" to the same
 * reflected output path, which links the two steps. Every failure is rethrown as a
 * RuntimeException carrying the full stack trace text.
 */
package com.s1243808733.aide;

import android.os.Build;

import com.android.apksig.ApkSigner;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.ThrowableUtils;
import com.google.common.collect.ImmutableList;
import com.s1243808733.aide.api.ApiManager;
import com.s1243808733.aide.functions.aab.AabTask;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import sun1.security.pkcs.PKCS8Key;

public class ApkBuilderManager {
    public static void proxySign(Object self) {
        ReflectUtils reflect = ReflectUtils.reflect(self);
        // The reflected string is the signed output path; the unsigned input sits beside it, e.g.
        // app.apk → app.apk-unsigned.
        File apkFile = new File((String) reflect.field("EQ").get());
        File unsignedApk = new File(apkFile.getAbsolutePath() + "-unsigned");//未签名的apk
        // The AAB step runs only when the setting is on and the device is on API 26 or higher; an
        // exception there aborts signing entirely.
        if(AdvancedSetting.isEnableBuildAabAndApks() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String keystorePath = reflect.field("we").get();
            String keystorePassword = reflect.field("J0").get();
            String keyAlias = reflect.field("J8").get();
            String alisePassword = reflect.field("Ws").get();
            try {
                AabTask.buildAab(unsignedApk, keystorePath, keystorePassword, alisePassword, keyAlias);
            }
            catch(Exception e) {
                e.printStackTrace();
                throw new RuntimeException(ThrowableUtils.getFullStackTrace(e));
            }
        }
        // Any previous output is removed so apksig writes the signed APK fresh.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        try {
            ApkSigner.SignerConfig signerConfig;
            String storeFilePath = reflect.field("we").get();
            // A missing path or a directory falls back to the bundled test key and certificate, so
            // the build still ends with a signed APK.
            if (FileUtils.isFileExists(storeFilePath) && FileUtils.isFile(storeFilePath)) {
                String storePassword = reflect.field("J0").get();
                String alias = reflect.field("J8").get();
                String keyPassword = reflect.field("Ws").get();
                // The stream is closed in the finally block even when load fails, e.g. on a wrong
                // store password.
                InputStream inputStream = new FileInputStream(storeFilePath);
                // 获取密钥库实例
                KeyStore keyStore = ReflectUtils.reflect("com.aide.ui.build.android.I").newInstance().get();
                // 加载密钥库
                try {
                    keyStore.load(inputStream, storePassword.toCharArray());
                } finally {
                    CloseUtils.closeIOQuietly(inputStream);
                }
                // KeyStore returns null for an unknown alias, so the chain lookup then throws; the
                // outer catch turns that into a RuntimeException. Only the first certificate of
                // the chain is used.
                PrivateKey key = (PrivateKey) keyStore.getKey(alias, keyPassword.toCharArray());
                X509Certificate certificate = (X509Certificate) keyStore.getCertificateChain(alias)[0];
                // "CERT" is the signer name, which v1 signing uses for the META-INF signature file
                // names.
                signerConfig = new ApkSigner.SignerConfig.Builder("CERT", key, ImmutableList.of(certificate)).build();
            } else {
                // The PEM certificate and PKCS#8 key are read as classpath resources, and each
                // stream is closed once it is decoded.
                InputStream certInputStream = ApkBuilderManager.class.getResourceAsStream("/assets/keys/testkey.x509.pem");
                X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(certInputStream);
                CloseUtils.closeIOQuietly(certInputStream);
                InputStream keyInputStream = ApkBuilderManager.class.getResourceAsStream("/assets/keys/testkey.pk8");
                PKCS8Key privateKey = new PKCS8Key();
                privateKey.decode(keyInputStream);
                CloseUtils.closeIOQuietly(keyInputStream);
                signerConfig = new ApkSigner.SignerConfig.Builder("CERT", privateKey, ImmutableList.of(cert)).build();
            }
            // Each signature scheme stays enabled unless its preference is explicitly false.
            boolean v1 = Utils.getSp().getBoolean("v1", true);
            boolean v2 = Utils.getSp().getBoolean("v2", true);
            boolean v3 = Utils.getSp().getBoolean("v3", true);
            ApkSigner.Builder builder = new ApkSigner.Builder(ImmutableList.of(signerConfig));
            builder.setInputApk(unsignedApk);
            builder.setOutputApk(apkFile);
            builder.setV1SigningEnabled(v1);
            builder.setV2SigningEnabled(v2);
            builder.setV3SigningEnabled(v3);
            ApkSigner apkSigner = builder.build();
            // The unsigned file is deleted only after sign returns, so on any failure it stays on
            // disk.
            apkSigner.sign();

            //  删除未签名的apk
            unsignedApk.delete();
        } catch (Throwable e) {
            LogUtils.eTag("Signature failed", e);
            throw new RuntimeException(ThrowableUtils.getFullStackTrace(e));
        }
    }

    public static void proxyBuildApking(Object self, List<String> paths) {

        try {
            ReflectUtils reflecs = ReflectUtils.reflect(self);
            File apkFile = FileUtils.getFileByPath((String) reflecs.field("EQ").get());
            File unsignedApkFile = new File(apkFile + "-unsigned");
            LogUtils.iTag("apkFile", apkFile.getAbsolutePath());
            LogUtils.iTag("unsignedApkFile", unsignedApkFile.getAbsolutePath());
            // Runs the builder's own packaging method with the given paths; whether the unsigned
            // file exists afterwards is only logged, not checked.
            reflecs.method("j6_", paths).get();
            LogUtils.eTag("unsignedApkFile exists", unsignedApkFile.exists());
            // Listeners such as DexMergerEvent may rewrite the unsigned APK in place here, before
            // proxySign signs it.
            ApiManager.getMainActivityEvent().onBeforeSigningAPK(unsignedApkFile, self);
        } catch (Throwable e) {
            LogUtils.eTag("BuildApking Error", e);
            throw new RuntimeException(ThrowableUtils.getFullStackTrace(e));
        }

    }
}
