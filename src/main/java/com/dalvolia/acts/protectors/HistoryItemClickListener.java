/*
 * Opens the per-type history screen for a tapped row of the permission history list, passing the
 * record's type and the activity's allow/forbid flag as extras. It reaches the activity and its
 * adapter through the owning handler, which installs this listener once a non-empty list has
 * loaded.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.util.DebugLog;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	
	final PermissionHistoryHandler owner;

	HistoryItemClickListener(PermissionHistoryHandler value){
		owner = value;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		DebugLog.logDebug("listv22 on click..");
		// The records check is needed because getCount still reports one row, the waiting row,
		// while records is null.
		if(owner.activity.adapter.records != null && position < owner.activity.adapter.getCount()){
			ProtectedCommonHistoryRecord record = owner.activity.adapter.getRecord(position);
			Intent it = new Intent(owner.activity,PermissionTypeHistory.class);
			it.putExtra(PermissionTypeHistory.extraType, record.getType());
			it.putExtra(PermissionTypeHistory.extraIsAllow, owner.activity.isAllow);
			owner.activity.startActivity(it);
		}
	}

}
