package com.aide.common;

// Stand-in for the host's theme helper (com.aide.common.ThemeUtils). applyTheme styles the action
// bar after tabs change: the stacked tab bar gets the background of the theme's action bar.

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class ThemeUtils {

	public static void applyTheme(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar == null) {
			return;
		}
		TypedValue tv = new TypedValue();
		if (!activity.getTheme().resolveAttribute(android.R.attr.actionBarStyle, tv, true)) {
			return;
		}
		TypedArray ta = activity.getTheme().obtainStyledAttributes(tv.resourceId, new int[]{android.R.attr.background});
		if (ta.getDrawable(0) != null) {
			actionBar.setStackedBackgroundDrawable(ta.getDrawable(0));
		}
		ta.recycle();
	}
}
