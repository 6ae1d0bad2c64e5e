/*
 * Switches the protect activity to tab index 2 when the bound view is clicked.
 */
package com.dalvolia.acts.protectors;

import android.view.View;

final class ByPermissionTabListener implements View.OnClickListener {
	final ProtectActivity activity;

	ByPermissionTabListener(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ProtectActivity.switchTab(activity, 2);
	}
}
