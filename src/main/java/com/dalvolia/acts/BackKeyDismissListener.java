/*
 * Key listener for SubmitQuestionActy dialogs: Back cancels the dialog and consumes the key, and
 * every other key returns false so the dialog handles it as usual.
 */
package com.dalvolia.acts;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener 
{
	final SubmitQuestionActy activity;


	BackKeyDismissListener(SubmitQuestionActy activity) 
	{
		this.activity = activity;
	}


	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
			dialog.cancel();
            return true;
        }
        return false;
	}
}
