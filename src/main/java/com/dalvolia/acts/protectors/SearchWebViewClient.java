/*
 * Sends every link the search web view would follow to the DetailApp screen as the DETAILURL extra
 * instead of loading it in place, and logs resource loads.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvolia.acts.DetailApp;
import com.dalvolia.util.DebugLog;

final class SearchWebViewClient extends WebViewClient {
	final SearchActivity activity;
	SearchWebViewClient(SearchActivity act) { activity = act; }
	@Override
	public final void onLoadResource(WebView view, String url) {
		DebugLog.logDebug("onLoadResource url is" + url);
		super.onLoadResource(view, url);
	}
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		DebugLog.logDebug("url =" + url);
			Intent intent = new Intent(activity,DetailApp.class);
			intent.putExtra("DETAILURL", url);
			activity.startActivity(intent);
		// Returning true tells the WebView the load was handled, so it stays on the current page.
		return true;
	}
}
