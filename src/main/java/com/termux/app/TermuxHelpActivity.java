/*
 * Shows a help web page in a WebView, with a centred indeterminate spinner as the content view
 * until a page finishes loading and the WebView replaces it. Taps on http(s) links load inside the
 * same view, while other schemes go to an external activity through ACTION_VIEW, with a toast if
 * that fails. A download first asks in a dialog, then opens the URL externally if confirmed. Back
 * steps through web history before leaving the activity.
 */
package com.termux.app;

import mivaria.top.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.s1243808733.app.base.BaseActivity;
import com.s1243808733.widget.CustomWebView;

public final class TermuxHelpActivity extends BaseActivity {
	
	WebView mWebView;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//加载等待画面
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.
			LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);
		progressBar.setLayoutParams(layoutParams);
		layout.addView(progressBar);
		
		
		//使用自定义WebView
		mWebView = new CustomWebView(this);
		//WebSettings配制
		configureWebSettings(mWebView);
		//设置缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		
		//显示加载等待画面，页面加载完成后再显示WebView
		setContentView(layout);
		// Together with LOAD_NO_CACHE above, which replaces the LOAD_CACHE_ELSE_NETWORK mode set
		// in configureWebSettings, this makes the help page load from the network rather than from
		// a stored copy.
		mWebView.clearCache(true);
		mWebView.setWebViewClient(new HelpWebViewClient());
		//下载时询问是否跳转浏览器
		mWebView.setDownloadListener(new DownloadConfirmListener());
		mWebView.loadUrl("https://help.example/");
	}
	
	//WebSettings配制
	public static void configureWebSettings(WebView wv)
	{
		// Static and taking any WebView, so the same settings can be applied to views outside this
		// activity; callers may override individual settings afterwards, as onCreate does with the
		// cache mode.
		WebSettings webSettings = wv.getSettings();
		//支持JavaScript
		webSettings.setJavaScriptEnabled(true);
		//关闭插件
		webSettings.setPluginState(WebSettings.PluginState.OFF);
		//使用宽视口
		webSettings.setUseWideViewPort(true); 
		//设置加载进来的页面自适应手机屏幕 
		webSettings.setLoadWithOverviewMode(true);
		//启动缩放
		webSettings.setSupportZoom(true);
		//出现缩放工具 
		webSettings.setBuiltInZoomControls(true); 
		//隐藏缩放控件
		webSettings.setDisplayZoomControls(false); 
		//设置缓存
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		//支持文件
		webSettings.setAllowFileAccess(true);
		//JS打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//支持自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		//使用UTF-8编码
		webSettings.setDefaultTextEncodingName("utf-8");
		//允许访问内容提供者
		webSettings.setAllowContentAccess(true);
	}
	
	//返回键先在网页历史中后退
	public void onBackPressed() {
		// Only when the WebView has history to return to is the key used for page navigation; on
		// the first page it closes the activity as usual.
		if (mWebView.canGoBack())
			mWebView.goBack(); 
		else
			super.onBackPressed();
	}
	
	class HelpWebViewClient extends WebViewClient
	{
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				//对于一般网址，再由Webview自动打开。
				if (url.startsWith("http") || url.startsWith("https"))
				{
					// Loading the URL here and returning true below keeps navigation inside this
					// WebView instead of leaving it to the system.
					view.loadUrl(url);
				}
				//对于启动外部Activity
				else 
				{
					// A scheme such as mailto: is handed to whatever app handles it; if none is
					// installed, startActivity throws and the catch shows the toast.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
				Toast.makeText(TermuxHelpActivity.this, "您所打开的第三方App未安装！", Toast.LENGTH_SHORT).show();
				
			}
			return true;
		}
		
		/**
		 * Called after every page load, so the content view is set again on each navigation; only
		 * the first call swaps out the spinner.
		 */
		public void onPageFinished(WebView view, String url) {
			//显示WebView
			setContentView(mWebView);
		}
	}
	
	//下载消息监听器
	class DownloadConfirmListener implements DownloadListener
	{
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength)
		{
			
			//询问对话框
			new AlertDialog.Builder(TermuxHelpActivity.this)
				.setTitle("信息提示")
				.setIcon(R.mipmap.ic_launcher)
				.setMessage("下载将跳转浏览器，是否选择？")
				.setPositiveButton("是", new OpenDownloadUrlListener(url))
				.setNegativeButton("否", new CancelDownloadListener())
				.show();
			
		}
		
		
		//确定下载
		class OpenDownloadUrlListener implements DialogInterface.OnClickListener
		{
			private final String url;
			
			/**
			 * Each dialog gets its own listener holding that download's URL, so the confirm button
			 * opens exactly the file that triggered the prompt.
			 */
			OpenDownloadUrlListener(String url)
			{
				this.url = url;
			}
			
			public void onClick(DialogInterface dialog, int which)
			{
				Uri dialogUri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, dialogUri);
				startActivity(intent);
			}
		}
		
		
		//取消下载
		class CancelDownloadListener implements DialogInterface.OnClickListener
		{
			
			/**
			 * Declining does nothing here beyond the dialog's own dismissal, so the download is
			 * simply dropped.
			 */
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		}
	}
}
