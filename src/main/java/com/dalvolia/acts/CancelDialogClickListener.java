/*
 * Dialog button listener that cancels the dialog whichever button was pressed, so any cancel
 * listener on the dialog runs. The held activity is not used.
 */
package com.dalvolia.acts;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener 
{
	final SubmitQuestionActy activity;


	CancelDialogClickListener(SubmitQuestionActy activity)
	{
		this.activity = activity;
	}


	@Override
    public final void onClick(DialogInterface dialog, int which) 
    {
        dialog.cancel();
    }
}
