/*
 * Backs a file browser's APK handling. showApkInfoDialog reads an archive's PackageInfo, switches
 * to the installed copy's info when that package is installed, and shows colored key/value rows.
 * Its buttons hand off to listeners that open the system installer, launch the installed app, or
 * run a root install on a background thread. A root install copies the APK to the cache dir and
 * pipes "pm install -r" into a su shell, falling back to the system installer on failure. The
 * static pd dialog is shared by showLoadDialog, the back-key listener and the install thread.
 */
package com.s1243808733.aide.filebrowser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;

import androidx.core.content.pm.PackageInfoCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.s1243808733.aide.application.FileProvider;
import com.s1243808733.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class FileOptions {
	/**
	 * Single shared slot: showLoadDialog creates it, the back-key listener dismisses and nulls it,
	 * and RootInstallThread dismisses it if showing; a second showLoadDialog call overwrites the
	 * reference to the first dialog.
	 */
	private static ProgressDialog pd;

	/**
	 * 用系统方式打开一张图片。
	 */
	public static void openImage(Context ctx, File f) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(f);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(f);
		}
		intent.setDataAndType(uri, "image/*");
		try {
			ctx.startActivity(intent);
		} catch (Throwable t) {
			Utils.showExDialog(ctx, t);
		}
	}

	/**
	 * 显示apk信息的对话框
	 */
	public static AlertDialog showApkInfoDialog(Context ctx, File f) {
		PackageManager pm = ctx.getPackageManager();

		// Only an existing regular file is parsed, and getPackageArchiveInfo returns null for an
		// unparsable archive; both cases lead to the error dialog below.
		PackageInfo info = (f != null && f.exists() && f.isFile()) ? pm.getPackageArchiveInfo(f.getAbsolutePath(), 0) : null;
		if (info == null) {
			AlertDialog dialog = new AlertDialog.Builder(ctx)
					.setTitle(Utils.isCN() ? "APK不存在或损坏" : "APK does not exist or is corrupted")
					.setMessage(f == null ? null : f.getAbsolutePath())
					.setPositiveButton(android.R.string.ok, null)
					.create();
			dialog.show();
			Utils.setMessageIsSelectable(dialog);
			return dialog;
		}

		ApplicationInfo appInfo = info.applicationInfo;

		/*检查是否已安装*/
		boolean isInstalled = false;
		// getPackageInfo throws when the package is not installed; the catch then points appInfo's
		// source dirs at the archive so loadIcon and loadLabel read resources from it.
		try {
			PackageInfo installedInfo = pm.getPackageInfo(info.packageName, 0);//已安装PackageInfo
			// Once installed info replaces the archive's, the version and SDK rows describe the
			// installed copy, while size, time and path still come from f.
			if (installedInfo.applicationInfo.publicSourceDir != null) {
				appInfo = installedInfo.applicationInfo;
				isInstalled = true;
				info = installedInfo;
			}
		} catch (Throwable t) {
			appInfo.sourceDir = f.getAbsolutePath();
			appInfo.publicSourceDir = f.getAbsolutePath();
			isInstalled = false;
		}

		/*构建信息对象*/
		boolean isCn = Utils.isCN();
		// LinkedHashMap keeps insertion order, so rows appear in the order they are put below.
		HashMap<CharSequence, CharSequence> infos = new LinkedHashMap<>();
		infos.put(isCn ? "包名" : "packageName", info.packageName);
		// Renders as name plus long version code, e.g. "1.2 (12)".
		infos.put(isCn ? "版本号" : "version", String.format("%s (%d)", info.versionName, PackageInfoCompat.getLongVersionCode(info)));
		long fsize = FileUtils.getFileLength(f.getAbsolutePath());
		infos.put(isCn ? "应用大小" : "apkSize", String.format("%s (%d)", Utils.sizeFormat(fsize), fsize));
		// ApplicationInfo.minSdkVersion exists only from API 24; earlier releases parse it from
		// the manifest at appInfo.sourceDir, which is the installed path when installed.
		infos.put(isCn ? "最小支持SDK" : "minSdkVersion", String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? appInfo.minSdkVersion : getMinSdkVersion(appInfo.sourceDir)));
		infos.put(isCn ? "目标SDK版本" : "targetSdkVersion", String.valueOf(appInfo.targetSdkVersion));
		infos.put(isCn ? "修改时间" : "lastModified", formatTime(f.lastModified()));
		infos.put(isCn ? "来源路径" : "sourcePath", f.getAbsolutePath());

		AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setIcon(appInfo.loadIcon(pm))
				.setTitle(appInfo.loadLabel(pm))
				.setMessage(buildMsg(ctx, appInfo, infos))
				.setPositiveButton(isCn ? "安装" : "Install", new InstallClickListener(ctx, f))
				.setNegativeButton(isInstalled ? Utils.zhOrEn("打开", "Open") : ctx.getString(android.R.string.cancel), new OpenAppClickListener(isInstalled, info))
				.setNeutralButton(isCn ? "静默安装" : "RootInstall", new RootInstallClickListener(f, ctx, info))
				.create();
		dialog.show();
		Utils.setMessageIsSelectable(dialog);
		return dialog;
	}

	/**
	 * Loads the APK into a bare AssetManager through the hidden addAssetPath method and walks the
	 * binary manifest to the first uses-sdk tag with a minSdkVersion attribute. Returns that value
	 * (-1 if it is not an int), or 1 when no such attribute exists or any step throws. The finally
	 * block closes the parser and manager on every path, including the early return.
	 */
	public static int getMinSdkVersion(String apkPath) {
		AssetManager assetManager = null;
		XmlResourceParser xmlResourceParser = null;
		try {
			Class assetManagerClass = Class.forName("android.content.res.AssetManager");
			assetManager = (AssetManager) assetManagerClass.newInstance();
			Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", Class.forName("java.lang.String"));
			int cookie = (Integer) addAssetPath.invoke(assetManager, apkPath);
			xmlResourceParser = assetManager.openXmlResourceParser(cookie, "AndroidManifest.xml");
			while (xmlResourceParser.next() != XmlResourceParser.END_DOCUMENT) {
				if (xmlResourceParser.getEventType() == (XmlResourceParser.START_TAG)) {
					if (xmlResourceParser.getName().equals("uses-sdk")) {
						for (int i = 0; i < xmlResourceParser.getAttributeCount(); i++) {
							if (xmlResourceParser.getAttributeName(i).equals("minSdkVersion")) {
								return xmlResourceParser.getAttributeIntValue(i, -1);
							}
						}
					}
				}
			}
		} catch (Throwable t) {
		} finally {
			if (xmlResourceParser != null) xmlResourceParser.close();
			if (assetManager != null) assetManager.close();
		}
		// 1 matches the platform's default when a manifest declares no minSdkVersion.
		return 1;
	}

	/**
	 * Uses the device's default zone and locale via Date.toLocaleString, so the same millis can
	 * print differently on different devices.
	 */
	public static String formatTime(long time) {
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(time);
		return cd.getTime().toLocaleString();
	}

	/**
	 * Builds one centered spanned message: an optional banner image, then one "key: value" line
	 * per entry, with the key in the tertiary text color and the value in the primary color.
	 */
	private static CharSequence buildMsg(Context ctx, ApplicationInfo appInfo, HashMap<CharSequence, CharSequence> infos) {
		SpanUtils spanUtils = SpanUtils.with(null);
		int colorKey = Utils.getThemeAttrColor(ctx, android.R.attr.textColorTertiary);
		int colorValue = Utils.getThemeAttrColor(ctx, android.R.attr.textColorPrimary);
		Drawable d = appInfo.loadBanner(ctx.getPackageManager());
		if (d != null) {
			Bitmap b = ImageUtils.drawable2Bitmap(d);
			// The banner is scaled to a 320x180 dp (16:9) bitmap.
			b = ImageUtils.scale(b, Utils.dp2px(320), Utils.dp2px(180));
			spanUtils.appendImage(b);
			spanUtils.appendLine();
		}
		for (CharSequence key : infos.keySet()) {
			// Adds a break only once content exists, so no leading blank line; after a banner,
			// which already ends with a line break, this leaves a blank line before the first row.
			if (spanUtils.get().length() != 0)
				spanUtils.appendLine();
			CharSequence value = infos.get(key);
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(key);
			// Chinese text takes a full-width colon with no following space.
			sb.append(Utils.isCnFast() ? "：" : ": ");
			sb.setSpan(new ForegroundColorSpan(colorKey), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanUtils.append(sb);
			sb = new SpannableStringBuilder();
			sb.append(value);
			sb.setSpan(new ForegroundColorSpan(colorValue), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanUtils.append(sb);
		}
		spanUtils.setHorizontalAlign(Layout.Alignment.ALIGN_CENTER);
		return spanUtils.create();
	}

	/**
	 * Keeps the context and file until the positive button is pressed.
	 */
	static class InstallClickListener implements DialogInterface.OnClickListener {
		private final Context ctx;
		private final File f;

		InstallClickListener(Context ctx, File f) {
			this.ctx = ctx;
			this.f = f;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			installApk(ctx, f);
		}
	}

	static class OpenAppClickListener implements DialogInterface.OnClickListener {
		private final boolean isInstalled;
		private final PackageInfo info;

		OpenAppClickListener(boolean isInstalled, PackageInfo info) {
			this.isInstalled = isInstalled;
			this.info = info;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (isInstalled) {
				AppUtils.launchApp(info.packageName);
			}
		}
	}

	/**
	 * 安装 apk
	 *
	 * @param file apk 文件
	 */
	public static void installApk(Context ctx, File file) {
		// Checked in order: null, missing, not a regular file; each shows a toast and returns
		// without starting an activity.
		if (file == null) {
			Utils.toastError("file is null");
			return;
		} else if (!file.exists()) {
			Utils.toastError(String.format(Utils.isCN() ? "文件未找到：%s" : "File not found:%s", file.getAbsolutePath()));
			return;
		} else if (!file.isFile()) {
			Utils.toastError("It's not a file.");
			return;
		}
		Intent installIntent = IntentUtils.getInstallAppIntent(file);
		// NEW_TASK is needed because ctx may not be an Activity, and this method is also reached
		// from the background install thread.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Utils.startActivity(ctx, installIntent);
	}

	static class RootInstallClickListener implements DialogInterface.OnClickListener {
		private final File file;
		private final Context context;
		private final PackageInfo info;

		RootInstallClickListener(File file, Context context, PackageInfo info) {
			this.file = file;
			this.context = context;
			this.info = info;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A separate thread is needed because rootInstall blocks on the su process's I/O and
			// waitFor.
			new RootInstallThread(file, context, info).start();
		}

		static class RootInstallThread extends Thread {
			private final File file;
			private final Context context;
			private final PackageInfo info;

			RootInstallThread(File file, Context context, PackageInfo info) {
				this.file = file;
				this.context = context;
				this.info = info;
			}

			@Override
			public void run() {
				try {
					// A 50 ms pause precedes the install; an interrupt just ends it early.
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				// On success the installed app is launched; otherwise the system installer is
				// opened as a fallback.
				if (rootInstall(file.getPath())) {
					startApp(context, info.packageName);
				} else {
					installApk(context, file);
				}
				// Reading pd once into a local keeps the check and the dismiss on the same object
				// even if the back-key listener nulls pd in between.
				ProgressDialog dialog = pd;
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		}
	}

	/**
	 * Returns true only when su exits with 0 and its output contains "Success"; any exception,
	 * such as no su binary, is logged and yields false.
	 */
	public static boolean rootInstall(String sourcePath) {
		try {
			//复制到缓存目录后再安装
			String apkPath = new File(Utils.getApp().getCacheDir(), "pm_install.apk").getAbsolutePath();
			FileUtils.copy(sourcePath, apkPath);
			// -r replaces an existing install and keeps its data.
			String command = "pm install -r " + apkPath + "\n";
			Process process = Runtime.getRuntime().exec("su");
			PrintWriter out = new PrintWriter(process.getOutputStream());
			out.println(command);
			out.flush();
			// Closing stdin ends the su shell after the command, which lets the read loop below
			// reach end of stream.
			out.close();

			// All output is read before waitFor, so the process cannot stall on a full pipe.
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuffer output = new StringBuffer();
			String line = null;
			while ((line = in.readLine()) != null) {
				output.append(line + "\n");
			}
			in.close();
			String str = output.toString();
			int exitCode = process.waitFor();
			process.destroy();
			if (exitCode != 0 || str.indexOf("Success") == -1) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			LogUtils.e(e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Does nothing when the package has no launcher intent; start errors are only printed.
	 */
	public static void startApp(Context ctx, String packageName) {
		PackageManager packageManager = ctx.getPackageManager();
		try {
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				ctx.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not cancelable, so touches and the default back handling leave it open; only
	 * ProgressCancelKeyListener or RootInstallThread closes it.
	 */
	public static void showLoadDialog(Context ctx) {
		pd = new ProgressDialog(ctx);
		pd.setMessage(Utils.zhOrEn("正在静默安装中...", "Silent installation in progress..."));
		pd.setCancelable(false);
		pd.setOnKeyListener(new ProgressCancelKeyListener());
		pd.show();
	}

	static class ProgressCancelKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the back key's down event is handled and consumed. It closes the dialog and
			// nulls pd, so a running install continues and later finds nothing to dismiss.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				pd.dismiss();
				pd = null;
				return true;
			} else {
				return false;
			}
		}
	}
}
