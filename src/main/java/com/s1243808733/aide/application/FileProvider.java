package com.s1243808733.aide.application;

import android.net.Uri;

import com.s1243808733.util.Utils;

import java.io.File;

/**
 * Hands files to other apps as content URIs (an image to a viewer, an APK to the installer). It
 * serves the authority "&lt;package&gt;.utilcode.fileprovider", the one under which utilcode's
 * IntentUtils and UriUtils build their URIs, so the install intent comes here too. The folders it
 * serves are listed in res/xml/aide_file_paths.xml.
 */
public class FileProvider extends androidx.core.content.FileProvider {

	public static String getAuthority() {
		return Utils.getApp().getPackageName() + ".utilcode.fileprovider";
	}

	public static Uri getUriForFile(File file) {
		return getUriForFile(Utils.getApp(), getAuthority(), file);
	}
}
