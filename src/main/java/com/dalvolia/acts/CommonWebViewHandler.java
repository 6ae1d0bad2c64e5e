package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;

/**
 * Applies results posted to a CommonWebView from other threads.
 */
final class CommonWebViewHandler extends Handler {

	final CommonWebView activity;
	
	CommonWebViewHandler(CommonWebView commonwebview) {
		super();
		activity = commonwebview;
	}

	public final void handleMessage(android.os.Message msg) {
		// With arg1 0, the "validResponse" value in the message bundle picks what happens. A 2
		// loads pageUrl. A 1 swaps the loading view for the reload view. Any other value swaps it
		// for the retry view.
		if (msg.arg1 == 0) {
			int validResponse = msg.getData().getInt("validResponse");
			if (validResponse == 2) {
				try {
					activity.webView.loadUrl(activity.pageUrl);
				} catch (Exception ignore) {
				}
			} else if (validResponse == 1) {
				activity.webFrame.removeView(activity.loadingView);
				activity.webFrame.addView(activity.reloadView);
			} else {
				activity.webFrame.removeView(activity.loadingView);
				activity.webFrame.addView(activity.retryView);
				
			}
		} else if (msg.arg1 == 1) {
			activity.jsBridge.statusCallback((String) msg.obj, msg.arg2);
		}
		super.handleMessage(msg);
	}
}
