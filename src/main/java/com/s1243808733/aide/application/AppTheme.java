package com.s1243808733.aide.application;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import mivaria.top.R;

/**
 * The app theme: a theme code ("default", "indigo", "teal", "red") and the light/dark flag pick
 * one of the AppTheme.* styles.
 */
public class AppTheme {

    /**
     * Theme code to the name shown for it, in the order the theme menu lists them.
     */
    public static final Map<String, String> THEME = new LinkedHashMap<>();

    private static final String KEY_THEME_CODE = "app_theme_code";

    static {
        init();
    }

    /**
     * Fills the theme names in the current language.
     */
    public static void init() {
        THEME.put("default", Utils.isCN() ? "默认" : "Default");
        THEME.put("indigo", Utils.isCN() ? "靛蓝" : "Indigo");
        THEME.put("teal", Utils.isCN() ? "蓝绿" : "Teal");
        THEME.put("red", Utils.isCN() ? "红色" : "Red");
    }

    public static String getThemeCode() {
        return Utils.getSp().getString(KEY_THEME_CODE, "default");
    }

    public static void setThemeCode(String code) {
        Utils.getSp().edit().putString(KEY_THEME_CODE, code).commit();
    }

    /**
     * Sets the style of the saved theme code and light/dark flag on the activity; call it before
     * the activity's views are made.
     */
    public static void initTheme(Activity activity) {
        activity.setTheme(getStyle(getThemeCode(), AIDEUtils.isLightTheme()));
    }

    private static int getStyle(String code, boolean light) {
        switch (code) {
            case "indigo":
                return light ? R.style.AppTheme_Indigo_Light : R.style.AppTheme_Indigo_Dark;
            case "teal":
                return light ? R.style.AppTheme_Teal_Light : R.style.AppTheme_Teal_Dark;
            case "red":
                return light ? R.style.AppTheme_Red_Light : R.style.AppTheme_Red_Dark;
            default:
                return light ? R.style.AppTheme_Default_Light : R.style.AppTheme_Default_Dark;
        }
    }

    /**
     * Gives each tab of the action bar that has no custom view yet a bold, centred white label,
     * with the tab's icon on its left.
     */
    public static void customTabView(ActionBar actionBar) {
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            ActionBar.Tab tab = actionBar.getTabAt(i);
            if (tab.getCustomView() != null) {
                continue;
            }
            TextView label = new TextView(actionBar.getThemedContext());
            label.setText(tab.getText());
            label.setGravity(Gravity.CENTER);
            label.setSingleLine(true);
            label.setAllCaps(true);
            label.setTypeface(Typeface.DEFAULT_BOLD);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setTextColor(Color.WHITE);
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(tab.getIcon(), null, null, null);
            tab.setCustomView(label);
        }
    }
}
