/*
 * Handles the detail screen's messages on its thread. msgReloadHistory reloads the history.
 * msgRefresh also marks the top-ten log for reload and redraws the permission list first. Any
 * other what clears the history records and replaces the permission, allow and forbid sections
 * with the no-log text.
 */
package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DetailHandler extends Handler {

	final DetailActivity activity;
	
	DetailHandler(DetailActivity act) { activity = act; }
	
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == activity.msgReloadHistory) {
			activity.reloadHistory();
		} else if (msg.what == activity.msgRefresh) {
			ProtectedLogTopTen.markNeedReload();
			activity.permissionAdapter.notifyDataSetChanged();
			activity.reloadHistory();
		} else {
			ProtectedLogTopTen.markNeedReload();
			activity.historyRecords.clear();
			activity.permissionContainer.setVisibility(View.GONE);
			activity.allowLayout.setVisibility(View.GONE);
			activity.forbidLayout.setVisibility(View.GONE);
			activity.noLogText.setVisibility(View.VISIBLE);
		}
	}

}
