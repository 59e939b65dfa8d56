/*
 * Shows a URL in an in-app WebView in one of two layouts: a full-screen activity with an action
 * bar title and a thin horizontal progress bar, or a bottom-anchored small window with a spinner
 * and loading text. The static launchers fullWindow and smallWindow put the URL in
 * EXTRA_PROCESS_TEXT and a "smallWindow" flag in the intent. onCreate reads the flag, sets the
 * theme before super.onCreate, then builds the views, sizes the window and loads the URL. The
 * mSmallWindowMode field is shared by the layout code, the settings and the inner clients. The
 * inner clients and the "aide" JavaScript bridge handle links, downloads and progress.
 */
package com.yt.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.s1243808733.aide.application.AppTheme;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.app.base.BaseActivity;
import com.s1243808733.util.Utils;
import com.s1243808733.widget.CustomWebView;

import java.lang.reflect.Method;
import java.net.URL;

/**
 * 内置Web窗口，支持全屏与小窗口模式
 */

public class WebActivity extends BaseActivity {
    private ProgressBar mProgressBar;
    private LinearLayout mProgressView;
    private ActionBar mActionBar;
    private RelativeLayout mRootView;
    /**
     * Set once in onCreate from the intent, before initView; every inner client reads it to choose
     * between the two layouts.
     */
    private boolean mSmallWindowMode;

    /**
     * 自定义的WebView组件
     */
    public WebView mWebView;

    @Override
    public boolean isApplyTheme() {
        // Returns false; onCreate sets a theme itself in both modes before calling super.onCreate.
        return false;
    }

    @Override
    protected boolean isDisableDrag() {
        // True only when the running instance is a SmallWebActivity, the class that smallWindow
        // launches.
        return this instanceof SmallWebActivity;
    }

    /// --- 全屏Web窗口

    public static void fullWindow(Activity activity, String url) {
        // Blank or whitespace-only URLs are ignored and nothing starts; the target class is loaded
        // by name, and a ClassNotFoundException is rethrown as NoClassDefFoundError.
        if (!StringUtils.isTrimEmpty(url)) {
            Class<?> cls = null;
            try {
                cls = Class.forName("com.yt.plugin.WebActivity");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }

            // onCreate reads the URL back from EXTRA_PROCESS_TEXT as a CharSequence; a false flag
            // selects the full-screen layout with an action bar.
            Intent i = new Intent(activity, cls);
            i.putExtra(Intent.EXTRA_PROCESS_TEXT, url);
            i.putExtra("smallWindow", false);
            activity.startActivity(i);
        }
    }

    /// --- 全屏Web窗口

    /// --- 小窗口Web

    public static void smallWindow(Activity activity, String url) {
        // Same steps as fullWindow, but it targets SmallWebActivity by name and sets the
        // small-window flag to true.
        if (!StringUtils.isTrimEmpty(url)) {
            Class<?> cls = null;
            try {
                cls = Class.forName("com.yt.plugin.SmallWebActivity");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }

            Intent i = new Intent(activity, cls);
            i.putExtra(Intent.EXTRA_PROCESS_TEXT, url);
            i.putExtra("smallWindow", true);
            activity.startActivity(i);
        }
    }
    /// --- 小窗口Web

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Intent intent = getIntent();
            // A missing flag defaults to true, so an intent built without the launchers gets the
            // small bottom-panel layout.
            mSmallWindowMode = intent.getBooleanExtra("smallWindow", true);

            if (mSmallWindowMode) {
                // 背景不变暗
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // A dim amount of 0 keeps whatever is behind the window at full brightness.
                params.dimAmount = 0;
                getWindow().setAttributes(params);

                // The dark translucent theme is used only when forced dark is supported and the
                // app theme is not light; every other case gets the light translucent theme.
                if (CustomWebView.isSupportForceDark()) {
                    if (AIDEUtils.isLightTheme()) {
                        setTheme(ResourceUtils.getStyleIdByName("theme_translation"));
                    } else {
                        setTheme(ResourceUtils.getStyleIdByName("theme_translation_dark"));
                    }
                } else {
                    setTheme(ResourceUtils.getStyleIdByName("theme_translation"));
                }
            } else {
                AppTheme.initTheme(this);
                mActionBar = getActionBar();
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setTitle(Utils.zhOrEn("正在加载中..", "Loading.."));
            }
            // Themes are applied before super.onCreate and before any view exists, so the views
            // built in initView pick them up; mActionBar is assigned only in full-screen mode,
            // which is why the clients check the mode before using it.
            super.onCreate(savedInstanceState);
            initView();
            initWindows();
            // If the URL extra is missing, url is null and toString throws; that and any other
            // failure lands in the catch below, which shows a toast and finishes the activity.
            CharSequence url = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            mWebView.loadUrl(url.toString());
        } catch (Throwable e) {
            Utils.toast(e, true);
            finish();
        }
    }

    private void initView() {
        mRootView = new RelativeLayout(this);
        mRootView.setBackgroundColor(Utils.getColorBackground(this));
        // Children of this RelativeLayout get no layout rules, so they all stack at its top-left;
        // this empty view only keeps the root at least 64dp tall.
        mRootView.addView(new View(this), ViewGroup.LayoutParams.MATCH_PARENT, dp2px(64));

        mProgressView = new LinearLayout(this);

        if (mSmallWindowMode) {
            // Small mode shows an indeterminate spinner followed by text, inside 24dp of padding.
            int padding = dp2px(24);
            mProgressView.setPadding(padding, padding, padding, padding);
            mProgressView.setGravity(Gravity.CENTER_VERTICAL);
            TextView tips = new TextView(this);
            tips.setText(Utils.zhOrEn("正在加载中...", "Loading..."));
            tips.setTextSize(15);
            tips.setPadding(dp2px(16), 0, 0, 0);
            mProgressBar = new ProgressBar(this);
            mProgressView.addView(mProgressBar);
            mProgressView.addView(tips);
        } else {
            // Full mode uses a horizontal bar with max 100 so it takes WebChromeClient progress
            // percentages directly; the bar is 3dp tall.
            mProgressBar = new ProgressBar(this, null, 0, android.R.style.Widget_Material_ProgressBar_Horizontal);
            mProgressBar.setMax(100);
            mProgressBar.setProgressDrawable(getDrawable(ResourceUtils.getDrawableIdByName("progress_bar_bg")));

            mProgressView.addView(mProgressBar, ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(3));
        }

        mWebView = new CustomWebView(this);

        // Add order sets the drawing order: in small mode the progress row goes under the WebView,
        // in full mode it is added last so the thin bar draws over the page.
        if (mSmallWindowMode) {
            mRootView.addView(mProgressView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // In small mode the WebView wraps its content, so the bottom panel grows with the page,
        // never below the 64dp minimum.
        mRootView.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, mSmallWindowMode ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);

        if (! mSmallWindowMode) {
            mRootView.addView(mProgressView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, dp2px(0), 0, 0);
        root.addView(mRootView);
        setContentView(root);

        // The settings and clients are installed here, before onCreate calls loadUrl.
        initWebSetting(this.mWebView);
    }

    private void initWindows() {
        if (mSmallWindowMode) {
            // 底部展开
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Full screen width plus bottom gravity turns the small window into a panel along the
            // bottom edge.
            params.width = ScreenUtils.getScreenWidth();
            params.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(params);
        }
    }

    private void initWebSetting(WebView webView) {

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
        settings.setUseWideViewPort(true);//设置webview推荐使用的窗口，使html界面自适应屏幕
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);

        settings.setBuiltInZoomControls(true);//设置是否出现缩放工具
        if (mSmallWindowMode) {
            settings.setTextSize(WebSettings.TextSize.SMALLER);
        }

        settings.setDomStorageEnabled(true);//DOM Storage

        // When a network is connected the cache is skipped; when offline, cached data is read
        // first and the network is tried only if nothing is cached.
        if(NetworkUtils.isConnected()) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//无网络时优先读取本地缓存数据
        }

        // 设置WebView混合模式【不允许Https下加载Http的资源】
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 调试WebView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Called through reflection; any exception is caught and ignored, so setup continues
            // either way.
            try {
                Class<?> clazz = Class.forName("android.webkit.WebView");
                Method method = clazz.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                if(method != null){
                    method.setAccessible(true);
                    method.invoke(null, true);
                }
            } catch (Exception e) {
            }
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口

        // Page scripts reach the WebViewJsBridge methods through the global name "aide".
        webView.addJavascriptInterface(new WebViewJsBridge(this), "aide");
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        webView.setDownloadListener(new DownloadStartListener());

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    private int dp2px(float dp) {
        // Rounds to the nearest pixel: 24dp at density 2.75 gives 66.0, plus 0.5 is 66.5,
        // truncated to 66.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and the WebView destroyed before the base class tears down the
        // activity.
        mWebView.stopLoading();
        mWebView.destroy();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first; the activity closes only when there is no
        // page to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---

    /**
     * wd监视
     */
    class MyWebChromeClient extends WebChromeClient {

        /**
         * The JavaScript dialog callbacks below all defer to the default WebChromeClient handling.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // In full-screen mode the bar follows the load percentage, animated on API 24 and
            // above.
            if (! mSmallWindowMode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProgressBar.setProgress(newProgress, true);

                } else {
                    mProgressBar.setProgress(newProgress);
                }

                // At 100 the action bar gets the final page title and the bar fades from opaque to
                // transparent over 300ms; the listener then hides the whole progress row.
                if (100 == newProgress) {
                    mActionBar.setTitle(view.getTitle());
                    view.setVisibility(View.VISIBLE);
                    mProgressBar.setAlpha(1);
                    AlphaAnimation anim = new AlphaAnimation(1, 0);
                    anim.setDuration(300);
                    anim.setAnimationListener(new HideProgressAnimationListener());
                    mProgressBar.startAnimation(anim);

                }

            } else if (100 == newProgress) {
                // Small mode shows no percentage; at 100 the spinner row is set to GONE so the
                // panel shrinks to the page height.
                view.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
            }
        }

        /** 隐藏ProgressBar*/
        class HideProgressAnimationListener implements Animation.AnimationListener {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the row is hidden here; onPageStarted makes it visible again for the next
                // page in full-screen mode.
                mProgressView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Titles are shown live only in full-screen mode, since mActionBar is never assigned
            // in small mode.
            if (! mSmallWindowMode) {
                mActionBar.setTitle(title);
            }
        }
    }

    /**
     * wc监视
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The progress row reappears for each new page only in full-screen mode; in small mode
            // it stays hidden after the first load finishes.
            if (! mSmallWindowMode) {
                mProgressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.i(url);

            // http, https and file URLs are loaded in this same WebView; any other scheme, such as
            // tel:, goes to an external app through ACTION_VIEW, and a toast appears if no app can
            // handle it. Returning true in both cases means the WebView never loads the URL on its
            // own.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")){
                view.loadUrl(url);

            }else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Utils.toastError(Utils.zhOrEn("手机尚未安装相关应用", "There is no suitable way to open it."));
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时一律取消加载
            handler.cancel();
        }
    }

    class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The title stays null when java.net.URL cannot parse the address, and the dialog then
            // shows without a title.
            String title = null;

            try {
                title = String.format(Utils.zhOrEn("网页%s请求下载", "Website %s requests download"), new URL(url).getHost());
            } catch (Exception e) {}

            // The message shows the size formatted for the current locale plus the full URL; the
            // positive button passes the URL to Utils.openUrl, and cancel only dismisses.
            AlertDialog dialog = new AlertDialog.Builder(WebActivity.this)
                    .setTitle(title)
                    .setMessage("size："+ Formatter.formatFileSize(WebActivity.this, contentLength) + "\nurl=" + url)
                    .setPositiveButton(Utils.zhOrEn("浏览器下载", "Download"), new OpenUrlClickListener(url))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.show();
            Utils.setMessageIsSelectable(dialog);
        }
        
        /** 跳转浏览器*/
        class OpenUrlClickListener implements DialogInterface.OnClickListener {
            /**
             * The URL is captured when the dialog is built, so the button opens that download's
             * address.
             */
            private final String url;

            OpenUrlClickListener(String url) {
                this.url = url;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.openUrl(url);
            }
        }
    }
}
