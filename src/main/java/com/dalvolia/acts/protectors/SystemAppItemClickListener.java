/*
 * Handles taps in the system app list. Once pending records exist, a tap on a position inside
 * systemAppList opens DetailActivity for that record's package, with request code 0.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalvolia.db.records.ProtectRecord;

final class SystemAppItemClickListener implements AdapterView.OnItemClickListener {

	final ProtectActivity activity;

	SystemAppItemClickListener(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The guard tests pendingRecords, which ProtectHandler publishes in the same step as
		// systemAppList. A position past the list's end leaves item null, so nothing opens.
		if (activity.pendingRecords != null) {
			ProtectRecord item = null;
			if (activity.systemAppList != null && activity.systemAppList.size() > position) {
				item = (ProtectRecord) activity.systemAppList.get(position);
			}
			
			if (item != null) {
				Intent i = new Intent(activity, DetailActivity.class);
				i.putExtra("PKG", item.getPkg());
				activity.startActivityForResult(i, 0);
			}
		}
	}
}
