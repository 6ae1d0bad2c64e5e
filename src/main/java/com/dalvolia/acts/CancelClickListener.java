/*
 * Closes the activity it was given whenever the view it is attached to is clicked.
 */
package com.dalvolia.acts;

import android.app.Activity;
import android.view.View;

final class CancelClickListener implements View.OnClickListener{
	
	final Activity activity;
	
	CancelClickListener(Activity _activity) {
		super();
		activity = _activity;
	}

	public final void onClick(View v) {
		activity.finish();
	}
	
}
