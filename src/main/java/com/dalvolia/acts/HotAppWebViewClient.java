package com.dalvolia.acts;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens every link followed in HotApp's WebView in a new CatApp activity, passing the URL as the
 * "url" extra.
 */
final class HotAppWebViewClient extends WebViewClient {

	final HotApp app;
	
	HotAppWebViewClient(HotApp hotapp) {
		super();
		app= hotapp;
	}

	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(app, CatApp.class);
		intent.putExtra("url", url); // 链接的列表
		app.startActivity(intent);
		// true tells the WebView not to load the URL itself.
		return true;
	}

}
