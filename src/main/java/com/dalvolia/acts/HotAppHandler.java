package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.util.DebugLog;

/**
 * Applies the network check result to HotApp. Every message is read for "validResponse", whatever
 * its arg1. A 2 loads homeUrl. A 1, logged as the web-error case, shows the web-error text. Any
 * other value shows the network-unavailable text. A bundle without the key reads as 0 and so lands
 * in that last branch.
 */
final class HotAppHandler extends Handler
{
	final HotApp app;
	
	HotAppHandler(HotApp hotapp) {
		super();
		app = hotapp;
	}

	public final void handleMessage(Message msg) {
		int validResponse = msg.getData().getInt("validResponse");
		if (validResponse == 2) {
			try {
				app.webView.loadUrl(app.homeUrl);
			} catch (Exception exception) {
			}
		} else if (validResponse == 1) {
			DebugLog.logDebug(".........validResponse == CheckNetStatusThread.WEB_ERROR.");
			// A new full-size message view replaces placeholderView. HotAppWebChromeClient later
			// removes the same field once the page reaches 100 percent.
			app.placeholderView = ProtectViews.textMessageView(
					app.webFrame, app.getString(R.string.weberror));
			app.placeholderView
					.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// Removing before adding keeps the message from being added to webFrame twice.
			app.webFrame.removeView(app.placeholderView);
			app.webFrame.addView(app.placeholderView);
		} else {
			app.placeholderView = ProtectViews.textMessageView(
					app.webFrame, app.getString(R.string.netunavailable));
			app.placeholderView.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			app.webFrame.removeView(app.placeholderView);
			app.webFrame.addView(app.placeholderView);
		}
		super.handleMessage(msg);
	}
}
