// PLACEHOLDER: written for real by issue 9
package com.s1243808733.translate.web;

import android.app.Activity;

public class WebTranslateActivity {

	public static void translate(Activity activity, String text) {
	}
}
