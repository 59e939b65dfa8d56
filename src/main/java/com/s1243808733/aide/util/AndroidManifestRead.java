// PLACEHOLDER: written for real by issue 7
package com.s1243808733.aide.util;

public class AndroidManifestRead {
	public AndroidManifestRead(java.io.File file) {
	}

	public void addActivity(FActivityInfo info) {
	}

	public void addService(FActivityInfo info) {
	}

	public void addReceiver(FActivityInfo info) {
	}

	public void Save() {
	}

	public static void format(android.content.Context context, java.io.File file, boolean b) {
	}
}
