package com.s1243808733.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ScrollView;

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

    /**
     * Shows generated code in a dialog whose text can be selected and edited, with a button that
     * copies it.
     */
    public static AlertDialog showCodeDialog(Activity activity, CharSequence title, String code) {
        final EditText editText = new EditText(activity);
        editText.setText(code);
        editText.setTypeface(Typeface.MONOSPACE);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        editText.setHorizontallyScrolling(true);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setPadding(dp2px(20), dp2px(8), dp2px(20), 0);
        scrollView.addView(editText, -1, -2);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(scrollView)
                .setPositiveButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        copyToClipboard(editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    private static Locale sCnLocale;
    private static boolean sCn;

    /**
     * isCN() for code that asks on every drawn row: the answer is kept until the default locale
     * changes.
     */
    public static boolean isCnFast() {
        Locale locale = Locale.getDefault();
        if (locale != sCnLocale) {
            sCn = locale.getLanguage().equals(Locale.CHINESE.getLanguage());
            sCnLocale = locale;
        }
        return sCn;
    }

    /**
     * The theme's android:colorAccent of the given context.
     */
    public static int getColorAccent(Context context) {
        android.content.res.TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }
}
