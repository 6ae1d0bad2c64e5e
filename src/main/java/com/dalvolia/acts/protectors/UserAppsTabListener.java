/*
 * Switches the protect activity to tab index 0 when the bound view is clicked.
 */
package com.dalvolia.acts.protectors;

import android.view.View;

final class UserAppsTabListener implements View.OnClickListener {

	final ProtectActivity activity;

	UserAppsTabListener(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ProtectActivity.switchTab(activity, 0);
	}
}
