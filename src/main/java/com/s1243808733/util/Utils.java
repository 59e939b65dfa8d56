package com.s1243808733.util;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Utils {

    public static Application getApp() {
        return com.blankj.utilcode.util.Utils.getApp();
    }

    /**
     * The add-on's settings: the app's default shared preferences.
     */
    public static SharedPreferences getSp() {
        return PreferenceManager.getDefaultSharedPreferences(getApp());
    }

    /**
     * A named preferences file, such as the host's "ProjectService".
     */
    public static SharedPreferences getSp(String name) {
        return getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean isCN() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    public static int dp2px(float dp) {
        return (int) (dp * getApp().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void copyToClipboard(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * The path in assets of a data file that ships with the add-on.
     */
    public static String getAssetsDataFile(String name) {
        return "data/" + name;
    }
}
