package com.dalvolia.acts;

import android.view.View;

/**
 * Closes the LogoActivity it belongs to when clicked.
 */
final class LogoCloseClickListener implements View.OnClickListener{
	
	final LogoActivity activity;
	
	LogoCloseClickListener(LogoActivity _activity) {
		super();
		activity = _activity;
	}

	public final void onClick(View v) {
		activity.finish();
	}
	
}
