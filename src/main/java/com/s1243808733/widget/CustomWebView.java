package com.s1243808733.widget;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.s1243808733.aide.util.AIDEUtils;

/**
 * The add-on's WebView: with the dark theme, pages are drawn dark where the system can do it.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        if (isSupportForceDark() && !AIDEUtils.isLightTheme()) {
            getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
        }
    }

    /**
     * Whether the WebView can darken pages itself (Android 10 and later).
     */
    public static boolean isSupportForceDark() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
