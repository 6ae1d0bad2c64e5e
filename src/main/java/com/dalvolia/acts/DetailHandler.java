/*
 * Applies results posted to a DetailApp from other threads. With arg1 0, the bundle's
 * "validResponse" chooses between loading detailUrl and showing a full-size text message. With
 * arg1 1, a status is handed to the JavaScript interface.
 */
package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.ProtectViews;

final class DetailHandler extends Handler {

	final DetailApp app;
	
	DetailHandler(DetailApp detailapp) {
		super();
		app = detailapp;
	}

	public final void handleMessage(android.os.Message msg) {
		if (msg.arg1 == 0) {
			int validResponse = msg.getData().getInt("validResponse");
			// A value of 2 loads the detail page. A 1 shows the web-error text. Anything else,
			// including a bundle without the key (getInt then returns 0), shows the
			// network-unavailable text.
			if (validResponse == 2) {
				try {
					app.webView.loadUrl(app.detailUrl);
				} catch (Exception ignore) {
				}
			} else if (validResponse == 1) {
				// Each error builds a new message view and stores it in placeholderView. The
				// progress callbacks then treat it as the placeholder, so it is removed once the
				// page reaches 30 percent.
				app.placeholderView = ProtectViews
						.textMessageView(app.webFrame,
								app.getString(R.string.weberror));
				app.placeholderView
						.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				// Removing first means the view is never added to webFrame twice.
				app.webFrame.removeView(app.placeholderView);
				app.webFrame.addView(app.placeholderView);
			} else {
				app.placeholderView = ProtectViews
						.textMessageView(app.webFrame,
								app.getString(R.string.netunavailable));
				app.placeholderView.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				app.webFrame.removeView(app.placeholderView);
				app.webFrame.addView(app.placeholderView);
			}
		} else if (msg.arg1 == 1) {
			app.jsi.statusCallback((String) msg.obj, msg.arg2);
		}
		super.handleMessage(msg);
	}
}
