/*
 * Makes Back on the upload dialog cancel it and finish the activity, consuming the key; every
 * other key returns false so the dialog handles it normally.
 */
package com.dalvolia.acts.protectors;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class UploadKeyListener implements DialogInterface.OnKeyListener {

	final UploadDialogActy activity;
	
	UploadKeyListener( UploadDialogActy act ) { activity = act; }
	
	@Override
	public final boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			dialog.cancel();
			activity.finish();
			return true;
		}
		return false;
	}
	
}
