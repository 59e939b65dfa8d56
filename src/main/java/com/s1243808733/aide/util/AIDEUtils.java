package com.s1243808733.aide.util;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.s1243808733.aide.application.AppTheme;
import com.s1243808733.util.Utils;

/**
 * Static helpers over the state the add-on shares with the host.
 */
public class AIDEUtils {

    private static final String KEY_LIGHT_THEME = "light_theme";

    /**
     * The light/dark flag of the theme, kept in the shared settings.
     */
    public static boolean isLightTheme() {
        return Utils.getSp().getBoolean(KEY_LIGHT_THEME, true);
    }

    public static void setIsLightTheme(boolean isLightTheme) {
        Utils.getSp().edit().putBoolean(KEY_LIGHT_THEME, isLightTheme).commit();
    }

    /**
     * Applies the saved theme to the screens that are open, so that what they show from now on
     * (dialogs, popups) follows it until they are recreated.
     */
    public static void notifyThemeChanged() {
        for (Activity activity : ActivityUtils.getActivityList()) {
            AppTheme.initTheme(activity);
        }
    }

    /**
     * Saves the files open in the host's editor. The editor is the host's main screen, which is
     * not in this build yet: until it comes, no editor holds unsaved text.
     */
    public static void saveFiles() {
    }
}
