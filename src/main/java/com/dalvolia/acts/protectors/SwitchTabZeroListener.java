package com.dalvolia.acts.protectors;

import android.view.View;

/**
 * Switches to tab index 0, the first tab.
 */
final class SwitchTabZeroListener implements View.OnClickListener {

	final ProtectActivity activity;

	SwitchTabZeroListener(ProtectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0) {
		ProtectActivity.switchTab(activity, 0);
	}
}
