/*
 * Exposes toast, finish and browser-opening methods to page JavaScript; WebActivity registers one
 * instance per WebView under the name "aide", and only the methods marked @JavascriptInterface can
 * be called from script.
 */
package com.yt.plugin;

import android.webkit.JavascriptInterface;

import com.s1243808733.util.Toasty;
import com.s1243808733.util.Utils;

public class WebViewJsBridge {

    /**
     * Cleared by finishActivity, so later calls from the page do nothing.
     */
    WebActivity mActivity;

    public WebViewJsBridge(WebActivity webActivity) {
        mActivity = webActivity;
    }

    @JavascriptInterface
    public void toastNormal(String msg) {
        Toasty.normal(msg).show();
    }

    @JavascriptInterface
    public void toastError(String msg) {
        Toasty.error(msg).show();
    }

    @JavascriptInterface
    public void toastSuccess(String msg) {
        Toasty.success(msg).show();
    }

    @JavascriptInterface
    public void toastWarning(String msg) {
        Toasty.warning(msg).show();
    }

    @JavascriptInterface
    public void finishActivity() {
        // Finishes only a live activity and then drops the reference, so a second call from script
        // has no effect.
        if (mActivity != null && !mActivity.isDestroyed()) {
            mActivity.finish();
            mActivity = null;
        }
    }

    @JavascriptInterface
    public void jumpBrowser(String url) {
        Utils.openUrl(url);
    }

    @JavascriptInterface
    public void gotoBrowaer(String url) {
        // Alias that forwards to jumpBrowser, so both names open the URL the same way.
        jumpBrowser(url);
    }
}
