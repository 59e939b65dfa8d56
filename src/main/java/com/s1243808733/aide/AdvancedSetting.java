package com.s1243808733.aide;

import android.graphics.Typeface;

import com.blankj.utilcode.util.FileUtils;
import com.s1243808733.util.Utils;

/**
 * The add-on's advanced settings, read from the default preferences.
 */
public class AdvancedSetting {

	/**
	 * Drawer mode: the file browser slides in from the left instead of sharing the screen.
	 */
	public static boolean isEnableDrawer() {
		return Utils.getSp().getBoolean("advanced_setting_enable_drawer", false);
	}

	/**
	 * The code snippets of the menu-code file in the options menu.
	 */
	public static boolean isEnableMenuCode() {
		return Utils.getSp().getBoolean("advanced_setting_enable_menucode", true);
	}

	/**
	 * The editor's typeface: the font file that "advanced_setting_editor_typeface" names, else
	 * monospace (also when the file can't be read as a font).
	 */
	public static Typeface getEditorTypeface() {
		String path = Utils.getSp().getString("advanced_setting_editor_typeface", null);
		if (FileUtils.isFile(path)) {
			try {
				return Typeface.createFromFile(path);
			} catch (Throwable t) {
			}
		}
		return Typeface.MONOSPACE;
	}
}
