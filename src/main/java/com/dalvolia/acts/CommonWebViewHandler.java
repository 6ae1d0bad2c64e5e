package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;

final class CommonWebViewHandler extends Handler {

	final CommonWebView webView;
	
	CommonWebViewHandler(CommonWebView commonwebview) {
		super();
		webView = commonwebview;
	}

	public final void handleMessage(android.os.Message msg) {
		if (msg.arg1 == 0) {
			int validResponse = msg.getData().getInt("validResponse");
			if (validResponse == 2) {
				try {
					webView.webView.loadUrl(webView.pageUrl);
				} catch (Exception exception1) {
				}
			} else if (validResponse == 1) {
				webView.webFrame.removeView(webView.loadingView);
				webView.webFrame.addView(webView.reloadView);
			} else {
				webView.webFrame.removeView(webView.loadingView);
				webView.webFrame.addView(webView.retryView);
				
			}
		} else if (msg.arg1 == 1) {
			webView.jsBridge.statusCallback((String) msg.obj, msg.arg2);
		}
		super.handleMessage(msg);
	}
}
