/*
 * Drives the placeholder of a CommonWebView from page progress. Below 30 percent the activity
 * shows its placeholder; from 30 on, the loading view is taken out of webFrame so the page shows
 * through. For example, progress 10 shows the placeholder and 45 removes it.
 */
package com.dalvolia.acts;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalvolia.util.DebugLog;

final class CommonWebChromeClient extends WebChromeClient {

	final CommonWebView activity;
	
	CommonWebChromeClient(CommonWebView commonwebview) {
		super();
		activity = commonwebview;
	}

	public final void onProgressChanged(WebView view, int newProgress) {
		DebugLog.logDebug((new StringBuilder("commonwebview onProgressChanged="))
				.append(newProgress).toString());
		// The same threshold is checked on every progress callback, so the placeholder can
		// reappear if a new load starts low.
		if (newProgress < 30) {
			activity.showPlaceholder();
		} else {
			DebugLog.logDebug("webFrame.removeView");
			if (activity.loadingView != null) {
				DebugLog.logDebug("webFrame.removeView ok");
				activity.webFrame.removeView(activity.loadingView);
			}
		}
		super.onProgressChanged(view, newProgress);
	}
}
