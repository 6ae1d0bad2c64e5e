/*
 * Applies background results on the handler's looper; arg1 selects the action. It can publish
 * freshly loaded lists into the fields that adapters and click listeners read, invalidate the
 * adapter passed in obj, or remove one list view from the content frame and record arg2 as the
 * current tab. Whatever arg1 holds, each message ends by refreshing the count text.
 */
package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.dalvolia.R;
import com.dalvolia.util.DebugLog;

final class ProtectHandler extends Handler {
	final ProtectActivity activity;

	ProtectHandler(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 0: lists loaded, 1: refresh adapter in obj, 2-4: drop a tab's view
		if (msg.arg1 == 0) {
			DebugLog.logDebug("@@@@msg.arg1==SETLIST");
			// loading is cleared before the notifies below. The adapters' getView calls then build
			// real rows instead of waiting views.
			activity.loading = false;

			// The load buffers are copied into the display fields here, on the handler's thread,
			// before any adapter is told to redraw.
			activity.pendingRecords = activity.protectRecords;
			activity.userAppList = activity.userRecords;
			activity.grantedPermissionList = activity.otherRecords;
			activity.systemAppList = activity.systemRecords;
			activity.deniedPermissionList = activity.permissionHistory;

			activity.userAppAdapter.notifyDataSetChanged();
			activity.systemAppAdapter.notifyDataSetChanged();
			activity.permissionHistoryAdapter.notifyDataSetChanged();
			activity.historyAdapter.notifyDataSetChanged();
		} else if (msg.arg1 == 1) {
			((BaseAdapter) msg.obj).notifyDataSetInvalidated();
		} else if (msg.arg1 == 2) {
			FrameLayout viewFrom = ((FrameLayout) activity
					.findViewById(R.id.appCofferListContentLayout));
			// After the old list view is detached, arg2 supplies the tab index that becomes
			// current.
			viewFrom.removeView(activity.systemAppListView);
			activity.currentTab = msg.arg2;
		} else if (msg.arg1 == 3) {
			FrameLayout viewFrom = ((FrameLayout) activity
					.findViewById(R.id.appCofferListContentLayout));
			viewFrom.removeView(activity.userAppListView);
			activity.currentTab = msg.arg2;
		} else if (msg.arg1 == 4) {
			FrameLayout viewFrom = ((FrameLayout) activity
					.findViewById(R.id.appCofferListContentLayout));
			viewFrom.removeView(activity.permissionHistoryListView);
			activity.currentTab = msg.arg2;
		}
		activity.updateCountText();
	}
}
