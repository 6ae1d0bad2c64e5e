package com.dalvolia.acts;

import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalvolia.acts.protectors.ProtectViews;

/**
 * Keeps a placeholder over HotApp's WebView until the page is fully loaded. Unlike the other
 * progress clients, its threshold is 100, not 30.
 */
final class HotAppWebChromeClient extends WebChromeClient {

	final HotApp app;
	
	HotAppWebChromeClient(HotApp hotapp) {
		super();
		app = hotapp;
	}

	public final void onProgressChanged(WebView view, int newProgress) {
		// Any progress under 100 shows the placeholder. It is created as a waiting view only if
		// none exists yet, so a stored error message would be shown instead.
		if (newProgress < 100) {
			if (app.placeholderView == null) {
				app.placeholderView = ProtectViews
						.waitingView(app.webFrame);
				app.placeholderView.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			// Remove then add brings the single placeholder back to the top of webFrame.
			app.webFrame.removeView(app.placeholderView);
			app.webFrame.addView(app.placeholderView);
		} else if (app.placeholderView != null) {
			app.webFrame.removeView(app.placeholderView);
		}
		super.onProgressChanged(view, newProgress);
	}
}
