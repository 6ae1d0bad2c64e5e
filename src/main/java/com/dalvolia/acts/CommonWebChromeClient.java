package com.dalvolia.acts;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalvolia.util.DebugLog;

final class CommonWebChromeClient extends WebChromeClient {

	final CommonWebView webView;
	
	CommonWebChromeClient(CommonWebView commonwebview) {
		super();
		webView = commonwebview;
	}

	public final void onProgressChanged(WebView view, int newProgress) {
		DebugLog.logDebug((new StringBuilder("commonwebview onProgressChanged="))
				.append(newProgress).toString());
		if (newProgress < 30) {
			webView.showPlaceholder();
		} else {
			DebugLog.logDebug("webFrame.removeView");
			if (webView.loadingView != null) {
				DebugLog.logDebug("webFrame.removeView ok");
				webView.webFrame.removeView(webView.loadingView);
			}
		}
		super.onProgressChanged(view, newProgress);
	}
}
