// placeholder until issue 5's AppTheme is merged
package com.s1243808733.aide.application;

import android.app.Activity;

public class AppTheme {

	public static void initTheme(Activity activity) {
		activity.setTheme(android.R.style.Theme_Material_Light);
	}
}
