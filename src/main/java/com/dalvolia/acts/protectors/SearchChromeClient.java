/*
 * Shows a waiting view over the search web frame while a page loads and removes it once progress
 * reaches 100.
 */
package com.dalvolia.acts.protectors;

import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SearchChromeClient extends WebChromeClient {
	final SearchActivity activity;
	SearchChromeClient(SearchActivity act) { activity = act; }
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		if (progress < 100) {
			if (activity.loadingView == null) {
				activity.loadingView = ProtectViews.waitingView(activity.webFrame);
				activity.loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			// Removing first is needed because progress is reported many times and adding a view
			// that already has a parent throws; it also brings the waiting view to the front.
			activity.webFrame.removeView(activity.loadingView);
			activity.webFrame.addView(activity.loadingView);
		} else if( activity.loadingView != null) {
			activity.webFrame.removeView(activity.loadingView);
		}
		// 调用父类
		super.onProgressChanged(view, progress);
	}
}
