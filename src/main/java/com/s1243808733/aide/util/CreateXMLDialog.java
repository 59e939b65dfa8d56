// PLACEHOLDER: written for real by issue 7
package com.s1243808733.aide.util;

public class CreateXMLDialog {
	public static void showDialog(android.app.Activity activity, String dir, com.aide.common.ab<String> callback) {
	}
}
