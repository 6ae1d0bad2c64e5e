/*
 * Opens the per-type history screen when a row of the permission history list is tapped, passing
 * the tapped record's type and the activity's current allow/forbid flag as extras.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.util.DebugLog;

final class HistoryListClickListener implements AdapterView.OnItemClickListener {
	
	final PermissionHistoryActivity activity;
	
	HistoryListClickListener(PermissionHistoryActivity value){
		activity = value;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		DebugLog.logDebug("listv on click..");
		// While records is null, getCount still returns 1 for the waiting row, so that row is
		// skipped here rather than read.
		if(activity.adapter.records != null && position < activity.adapter.getCount()){
			ProtectedCommonHistoryRecord record = activity.adapter.getRecord(position);
			Intent it = new Intent(activity,PermissionTypeHistory.class);
			it.putExtra(PermissionTypeHistory.extraType, record.getType());
			it.putExtra(PermissionTypeHistory.extraIsAllow, activity.isAllow);
			activity.startActivity(it);
		}
	}

}
