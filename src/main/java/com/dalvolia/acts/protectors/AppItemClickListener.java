/*
 * Opens the detail screen for a tapped row of the app list, passing the row's package under the
 * "PKG" extra and starting it for a result with request code 0.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalvolia.db.records.ProtectRecord;

final class AppItemClickListener implements AdapterView.OnItemClickListener {
	final UnOptimizationApp activity;
	AppItemClickListener(UnOptimizationApp act) { activity = act; }
	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long arg3) {
			if (activity.appList != null) {
				ProtectRecord pr = null;
				// The size check skips taps on the single placeholder row shown when no app is
				// selected, since an empty list never has a size above the position.
				if (activity.selectedApps != null && activity.selectedApps.size() > position) {
					pr = (ProtectRecord) activity.selectedApps.get(position);
				}
				if( pr != null ) {
					Intent intent = new Intent(activity, DetailActivity.class);
					intent.putExtra("PKG", pr.getPkg());
					activity.startActivityForResult(intent,0);
				}
			}
	}
}
