/*
 * Click listener for a CustomAlertDialog's neutral button. It reports BUTTON_NEUTRAL to the
 * optional listener and then dismisses the dialog, so a null listener gives a plain close button.
 */
package com.dalvolia.acts;

import android.content.DialogInterface;
import android.view.View;

final class NeutralButtonListener implements View.OnClickListener 
{
	private final DialogInterface.OnClickListener listener;
	final CustomAlertDialog dialog;


	NeutralButtonListener(CustomAlertDialog dialog, DialogInterface.OnClickListener listener) 
	{
		this.dialog = dialog;
		this.listener = listener;
	}


	@Override
    public final void onClick(View v) 
    {
        if (listener != null) 
        {
                listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        }
        // Dismiss runs after the callback, so the callback still sees the dialog showing.
        dialog.dismiss();
        
    }

}
