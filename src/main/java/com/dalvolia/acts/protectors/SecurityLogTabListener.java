/*
 * Switches the protect activity to tab index 3 when the bound view is clicked.
 */
package com.dalvolia.acts.protectors;

import android.view.View;

final class SecurityLogTabListener implements View.OnClickListener {

	final ProtectActivity activity;

	SecurityLogTabListener(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ProtectActivity.switchTab(activity, 3);
	}
}
