/*
 * Handles taps in the granted-permission list. Once the activity has pending records, a tap on a
 * position inside grantedPermissionList opens DetailActivity for that record's package, with
 * request code 0.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalvolia.db.records.ProtectRecord;

final class ByPermissionItemClickListener implements AdapterView.OnItemClickListener {
	final ProtectActivity activity;

	ByPermissionItemClickListener(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The guard tests pendingRecords rather than grantedPermissionList. ProtectHandler assigns
		// both in the same load step, so a null here means the lists have not been published yet.
		if (activity.pendingRecords != null) {
			ProtectRecord item = null;
			// A position at or past the list size leaves item null, so the tap opens nothing.
			if (activity.grantedPermissionList != null && activity.grantedPermissionList.size() > position) {
				item = (ProtectRecord) activity.grantedPermissionList.get(position);
			}
			if (item != null) {
				Intent i = new Intent(activity, DetailActivity.class);
				i.putExtra("PKG", item.getPkg());
				activity.startActivityForResult(i, 0);
			}
		}
	}
}
