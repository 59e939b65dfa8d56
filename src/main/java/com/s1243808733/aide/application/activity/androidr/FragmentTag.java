/*
 * Public string constants: one main key and six per-kind keys, each spelled like the name of a
 * fragment class in this package.
 */
package com.s1243808733.aide.application.activity.androidr;

public class FragmentTag {
	public static final String TAG_MAIN="FragmentMain";
	
	public static final String
		TAG_STRING="FragmentString",
		TAG_COLOR="FragmentColor",
		TAG_DRAWABLE="FragmentDrawable",
		TAG_THEME="FragmentTheme",
		TAG_THEME_PREVIEW="FragmentThemePreview",
		TAG_TEXTAPPEARANCE="FragmentTextAppearance"
	;
}
