package com.dalvolia.acts;

import android.view.View;

import com.dalvolia.db.sheet.DeviceInfo;
import com.dalvolia.modules.HttpUtil;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.util.DebugLog;

import java.util.HashMap;

/**
 * Tap handler for CatApp that also retries its loads. It hides the loading view. If there is a
 * keyword and no list URL, it posts a search. It then requests each of the list, categories and
 * hot ads that is still missing but has a URL.
 */
final class SearchClickListener implements
		android.view.View.OnClickListener {

	final CatApp app;

	SearchClickListener(CatApp catapp) {
		super();
		app = catapp;
	}

	public final void onClick(final View v) {
		app.loadingView.setVisibility(View.INVISIBLE);
		// The search is posted only in keyword mode, meaning a keyword is set and listUrl is null.
		// It sends the trimmed keyword and device identifiers, and CatApp receives the async
		// result.
		if (app.keyword != null && app.listUrl == null ) {

			LocalService.getModule(ModuleId.MOD_DATAUPLOAD);
			HashMap params = new HashMap();
			params.put("method", "search");
			params.put("keyword", app.keyword.trim());
			params.put("imei", DeviceInfo.getDeviceId());
			params.put("imsi", DeviceInfo.getSubscriberId());
			try {
				HttpUtil.postAsync(
						"http://www.appmarket.example/AppSearch/search",
						params, app);
			} catch (Exception ioerr) {
				// If the post cannot even start, CatApp's handler gets MSG_ERROR instead of a
				// result.
				app.handler.sendEmptyMessage(CatApp.MSG_ERROR);
				if (DebugLog.debugEnabled) {
					ioerr.printStackTrace();
				}
			}
		}
		// Each request is made only when its data is still null, so repeated taps do not reload
		// data that has already arrived.
		if (app.listItems == null && app.listUrl != null) {
			CatApp.requestList(app, app.listUrl);
		}
		if (app.categoryItems == null && app.catUrl != null) {
			CatApp.requestList(app, app.catUrl);
		}
		if (app.hotUrl != null &&
				app.adItems == null) {
			app.loadHot(app.hotUrl);
		}
	}
}
