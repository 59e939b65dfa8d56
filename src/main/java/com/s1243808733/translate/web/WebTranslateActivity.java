// PLACEHOLDER: written for real by issue 9
package com.s1243808733.translate.web;

public class WebTranslateActivity {
	public static void translate(android.content.Context context, String text) {
	}
}
