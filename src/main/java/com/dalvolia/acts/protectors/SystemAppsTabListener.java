/*
 * Switches the protect activity to tab index 1 when the bound view is clicked.
 */
package com.dalvolia.acts.protectors;

import android.view.View;

final class SystemAppsTabListener implements View.OnClickListener {
	final ProtectActivity activity;

	SystemAppsTabListener(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ProtectActivity.switchTab(activity, 1);
	}
}
