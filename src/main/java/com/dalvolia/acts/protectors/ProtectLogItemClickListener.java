/*
 * Opens DetailActivity for the package of a tapped denied-permission log entry, adding a LOG extra
 * set to true next to PKG. Positions outside deniedPermissionList open nothing.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ProtectLogItemClickListener implements AdapterView.OnItemClickListener {
	final ProtectActivity activity;

	ProtectLogItemClickListener(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.deniedPermissionList != null) {
			ProtectedLogEntry item = null;
			// A position at or past the list size leaves item null, so no activity starts.
			if (activity.deniedPermissionList != null && activity.deniedPermissionList.size() > position) {
				item = (ProtectedLogEntry) activity.deniedPermissionList.get(position);
			}
			if (item != null) {
				Intent i = new Intent(activity, DetailActivity.class);
				i.putExtra("PKG", item.packageName);
				i.putExtra("LOG", true);
				activity.startActivityForResult(i, 0);
			}
		}

	}
}
