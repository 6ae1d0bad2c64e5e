/*
 * Handles search results on the given looper. For arg1 0 it shows a no-app message when lastResult
 * is the string "null"; otherwise it loads lastResult in the web view and records the keyword. For
 * arg1 1 it passes obj and arg2 to the JavaScript interface's statusCallback.
 */
package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.dalvolia.R;
import com.dalvolia.db.records.SearchHistoryRecord;

final class SearchResultHandler extends Handler {
	final SearchActivity activity;
	SearchResultHandler(SearchActivity act, Looper looper) { super(looper); activity = act; }
	@Override
	public final void handleMessage(Message msg) {
		// Any exception, including one from a null lastResult, is swallowed and the message is
		// dropped.
		try {
			if (msg.arg1 == 0) {
				// show results
				if (SearchActivity.lastResult.equals("null")) {
					activity.webFrame.removeView(activity.loadingView);
					activity.loadingView = ProtectViews.textMessageView(activity.webFrame,
							activity.getString(R.string.noapp));
					activity.loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					activity.webFrame.addView(activity.loadingView);
				} else {
					activity.webView.setVisibility(View.VISIBLE);
					activity.webFrame.removeView(activity.loadingView);
					activity.webView.loadUrl(SearchActivity.lastResult);
					SearchHistoryRecord.addWord(activity.keyword);
				}
			} else if (msg.arg1 == 1) {
				activity.jsInterface.statusCallback((String) msg.obj, msg.arg2);
			}
		} catch (Exception ex) {
		}
	}
}
