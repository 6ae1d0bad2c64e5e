package com.dalvolia.acts.protectors;

import android.view.View;

/**
 * Switches to tab index 2; the tabs are numbered from 0.
 */
final class SwitchTabTwoListener implements View.OnClickListener {
	final ProtectActivity activity;

	SwitchTabTwoListener(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0) {
		ProtectActivity.switchTab(activity, 2);
	}
}
