package com.dalvolia.acts;

import android.view.View;

final class CancelClickListener implements View.OnClickListener{
	
	final ConfirmActivity activity;
	
	CancelClickListener(ConfirmActivity _activity) {
		super();
		activity = _activity;
	}

	public final void onClick(View v) {
		activity.finish();
	}
	
}
