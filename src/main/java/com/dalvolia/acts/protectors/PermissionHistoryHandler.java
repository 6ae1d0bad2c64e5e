/*
 * Receives the loaded history on the UI thread and applies it to the activity. For a non-empty
 * list it shows the content, hands the list to the adapter, sizes the list view and installs the
 * row click listener; otherwise it hands the list over and shows the no-history tip. In both cases
 * it finally clears the loading flag.
 */
package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;

import java.util.List;

final class PermissionHistoryHandler extends Handler {
	
	final PermissionHistoryActivity activity;
	
	PermissionHistoryHandler(PermissionHistoryActivity value){
		activity = value;
	}
	
	@Override
	public void dispatchMessage(Message msg) {
		// what == 1: the history list has been loaded
		if(msg.what == 1){
			@SuppressWarnings("unchecked")
			List<ProtectedCommonHistoryRecord> list = (List<ProtectedCommonHistoryRecord>)msg.obj;
			if(list != null && list.size() >0){
				PermissionHistoryActivity.showContent(activity);
			}
			activity.adapter.setRecords(list);
			if(list != null && list.size() > 0){
				DebugLog.logDebug("history record  list!=null " + list.size());
				// Height is fixed at 70 pixels per record plus two extra rows; for example, 5
				// records give (5 + 2) * 70 = 490.
				activity.listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(list.size() + 2) * 70));
				AndroidUtils.addListFooter(activity.listView);
				activity.listView.setOnItemClickListener(new HistoryItemClickListener(this));
			}else{
				PermissionHistoryActivity.showNoHistoryTip(activity);
			}
			activity.loading = false;
		}
	}


}
