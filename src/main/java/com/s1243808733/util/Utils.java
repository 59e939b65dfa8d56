package com.s1243808733.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ScrollView;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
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

    /**
     * The Chinese text in a Chinese locale, the English one otherwise.
     */
    public static <T extends CharSequence> T zhOrEn(T zh, T en) {
        return isCN() ? zh : en;
    }

    /**
     * A byte count as people read it: "512 B", "1.5 KB", "12 MB".
     */
    public static String sizeFormat(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + " " + units[unit];
    }

    /**
     * Lets the user select and copy the message of a shown dialog.
     */
    public static void setMessageIsSelectable(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextIsSelectable(true);
        }
    }

    /**
     * Makes the links in the message of a shown dialog clickable.
     */
    public static void setAlertDialogMovementMethod(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static WeakReference<Activity> sMainActivity;

    /**
     * The main screen sets itself here at the start of its onCreate.
     */
    public static void setMainActivity(Activity activity) {
        sMainActivity = new WeakReference<>(activity);
    }

    public static Activity getMainActivity() {
        return sMainActivity == null ? null : sMainActivity.get();
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getThemeAttrColor(Context context, int attr) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }

    public static int getColorAccent(Context context) {
        return getThemeAttrColor(context, android.R.attr.colorAccent);
    }

    public static Drawable getSelectableItemBackground(Context context) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable drawable = ta.getDrawable(0);
        ta.recycle();
        return drawable;
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, new Intent(context, cls));
    }

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the screen with the system's default activity transition.
     */
    public static void startActivityTransition(Activity activity, Intent intent) {
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * A file of the add-on's data folder on the external storage, e.g. a user's copy of an asset.
     */
    public static File getSdDataFile(String name) {
        return new File(getApp().getExternalFilesDir(null), name);
    }

    public static void showMsgDialog(Context context, CharSequence title, CharSequence message) {
        new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create().show();
    }

    /**
     * Shows the stack trace of an error, which the user can copy.
     */
    public static void showExDialog(Context context, final Throwable throwable) {
        final String trace = Log.getStackTraceString(throwable);
        new AlertDialog.Builder(context)
            .setTitle(throwable.getClass().getSimpleName())
            .setMessage(trace)
            .setPositiveButton(android.R.string.ok, null)
            .setNeutralButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    copyToClipboard(trace);
                }
            })
            .create().show();
    }

    /**
     * isCN(), for the code that asks on every drawn row.
     */
    public static boolean isCnFast() {
        return isCN();
    }

    /**
     * True for an entry inside an archive the browser has opened, e.g. "/sdcard/lib.jar/a/B.class":
     * the path does not exist on disk and its nearest existing ancestor is a file.
     */
    public static boolean isFileInArchive(File file) {
        if (file == null || file.exists()) {
            return false;
        }
        for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.exists()) {
                return parent.isFile();
            }
        }
        return false;
    }

    /**
     * Shows an error as a toast, long or short.
     */
    public static void toast(Throwable throwable, boolean isLong) {
        Toast.makeText(getApp(), String.valueOf(throwable), isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void toastError(CharSequence msg) {
        Toasty.error(msg).show();
    }

    /**
     * The window background colour of the context's theme.
     */
    public static int getColorBackground(Context context) {
        return getThemeAttrColor(context, android.R.attr.colorBackground);
    }

    /**
     * Opens the url in the app that views it (the browser for web pages).
     */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getApp().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toastError(zhOrEn("手机尚未安装相关应用", "There is no suitable way to open it."));
        }
    }
}
