package com.s1243808733.aide;

import android.graphics.Typeface;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.s1243808733.util.Utils;

/**
 * The advanced settings that more than one place reads. Each key and default is the one the
 * advanced-settings screen (res/xml/advanced_settings.xml) writes and shows.
 */
public class AdvancedSetting {

    /**
     * Drag from the left edge to close the add-on's screens.
     */
    public static boolean isEnableDragBack() {
        return Utils.getSp().getBoolean("advanced_setting_enable_drag_back", true);
    }

    /**
     * In landscape the file browser is a drawer instead of a split.
     */
    public static boolean isEnableDrawer() {
        return Utils.getSp().getBoolean("advanced_setting_enable_drawer", false);
    }

    /**
     * Build Gradle projects with Gradle instead of the IDE's own builder.
     */
    public static boolean isEnableGradle() {
        return Utils.getSp().getBoolean("advanced_setting_enable_gradle", false);
    }

    /**
     * Add the menu-code items to the options menu.
     */
    public static boolean isEnableMenuCode() {
        return Utils.getSp().getBoolean("advanced_setting_enable_menucode", true);
    }

    /**
     * Translate the completion items.
     */
    public static boolean isEnableTranslate() {
        return Utils.getSp().getBoolean("advanced_setting_enable_translate", false);
    }

    /**
     * Also build an AAB and an APKS beside the signed APK.
     */
    public static boolean isEnableBuildAabAndApks() {
        return Utils.getSp().getBoolean("advanced_setting_build_aab_apks", false);
    }

    /**
     * The font file the setting names, or monospace when none is set or it cannot be loaded.
     */
    public static Typeface getEditorTypeface() {
        String path = Utils.getSp().getString("advanced_setting_editor_typeface", null);
        if (FileUtils.isFile(path)) {
            try {
                return Typeface.createFromFile(path);
            } catch (Throwable t) {
                LogUtils.e(t);
            }
        }
        return Typeface.MONOSPACE;
    }
}
