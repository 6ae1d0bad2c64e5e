package com.dalvolia.acts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvolia.util.DebugLog;

/**
 * Handles page events for a CommonWebView. Load errors switch the page to the shared error page
 * with caching off and put the reload view on top. Every link the page follows is sent to a new
 * CatApp activity instead of loading in place. The other callbacks only log or pass through.
 */
final class CommonWebViewClient extends WebViewClient {

	final CommonWebView activity;
	
	CommonWebViewClient(CommonWebView commonwebview) {
		super();
		activity = commonwebview;
	}

	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	public final void onPageFinished(WebView view, String url) {
		DebugLog.logDebug("###############onPageFinished" + url);
		super.onPageFinished(view, url);
	}

	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		DebugLog.logDebug("#################onPageStarted" + url);
	}

	/**
	 * Caching is turned off before loading the error page so a later reload fetches fresh content.
	 * reloadView is removed before being added so it is not added twice to webFrame, which addView
	 * would reject. Any exception is swallowed so the callback never throws into the WebView.
	 */
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		DebugLog.logDebug((new StringBuilder(
				"####################onReceivedError")).append(failingUrl)
				.append(" description=").append(description).append(" erorrcode=")
				.append(errorCode).toString());
		try {
			activity.webView.getSettings()
					.setCacheMode(WebSettings.LOAD_NO_CACHE);
			activity.webView.loadUrl(CommonWebView.errorPage);
			activity.webFrame.removeView(activity.reloadView);
			activity.webFrame.addView(activity.reloadView);
		} catch (Exception e) {
		}
	}

	/**
	 * Returning true stops the WebView from loading the URL itself; the URL travels in the "url"
	 * extra for CatApp to use.
	 */
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(activity, CatApp.class);
		intent.putExtra("url", url); // 链接的列表
		DebugLog.logDebug("loadcatapp" + url);
		activity.startActivity(intent);
		return true;
	}
}
