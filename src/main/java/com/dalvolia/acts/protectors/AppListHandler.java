/*
 * Publishes loaded data on the handler's thread: arg1 0 moves the activity's freshly built record
 * lists into appList and selectedApps, clears loading and notifies the list adapter, while arg1 1
 * invalidates the adapter carried in obj.
 */
package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.dalvolia.util.DebugLog;

final class AppListHandler extends Handler {
	final UnOptimizationApp activity;
	AppListHandler(UnOptimizationApp act) { activity = act; }
	@Override
	public final void handleMessage(Message msg) {
		if( msg.arg1 == 0 ) {// SETLIST
			DebugLog.logDebug("@@@@msg.arg1==SETLIST");
			activity.loading = false;
			activity.appList = activity.protectRecords;
			activity.selectedApps = activity.protectedApps;
			activity.appListAdapter.notifyDataSetChanged();
		} else if( msg.arg1 == 1 ) {// REFRESH
			((BaseAdapter) msg.obj).notifyDataSetInvalidated();
		}
		UnOptimizationApp.updateAppCount(activity);
	}
}
