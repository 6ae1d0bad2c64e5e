/*
 * Dialog button handler that cancels the upload dialog and then finishes its activity, whichever
 * button was pressed.
 */
package com.dalvolia.acts.protectors;

import android.content.DialogInterface;

final class UploadCancelListener implements DialogInterface.OnClickListener {
	
    final UploadDialogActy activity;
    
	UploadCancelListener( UploadDialogActy act ) { activity = act; }
	
	@Override
	public final void onClick( DialogInterface dialog, int which ) {
		dialog.cancel();
		activity.finish();
	}

}
