package com.dalvolia.acts.protectors;

import android.view.View;

/**
 * Switches to tab index 1; the tabs are numbered from 0.
 */
final class SwitchTabOneListener implements View.OnClickListener {
	final ProtectActivity activity;

	SwitchTabOneListener(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0) {
		ProtectActivity.switchTab(activity, 1);
	}
}
