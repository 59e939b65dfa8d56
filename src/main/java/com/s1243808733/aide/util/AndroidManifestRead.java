// PLACEHOLDER: written for real by issue 7
package com.s1243808733.aide.util;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidManifestRead {

	private final String text;

	public AndroidManifestRead(File manifest) {
		String read = FileIOUtils.readFile2String(manifest);
		text = read == null ? "" : read;
	}

	private String attr(String name) {
		Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(text);
		return m.find() ? m.group(1) : null;
	}

	public String getPackage() {
		return attr("package");
	}

	public String getVersionName() {
		return attr("android:versionName");
	}

	public long getVersionCode() {
		String code = attr("android:versionCode");
		return code == null ? 0 : Long.parseLong(code);
	}

	public void addActivity(FActivityInfo info) {
	}

	public void addService(FActivityInfo info) {
	}

	public void addReceiver(FActivityInfo info) {
	}

	public void Save() {
	}

	public static void format(android.content.Context context, File file, boolean b) {
	}
}
