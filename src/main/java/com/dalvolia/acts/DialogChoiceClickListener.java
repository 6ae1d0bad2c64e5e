/*
 * Passes a list row tap in a CustomAlertDialog on to a DialogInterface listener, giving the row
 * position as the which value. It then dismisses the dialog when its params are cancelable.
 */
package com.dalvolia.acts;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

final class DialogChoiceClickListener implements AdapterView.OnItemClickListener 
{
	final CustomAlertDialog dialog;
	private final DialogInterface.OnClickListener  listener;


	DialogChoiceClickListener(CustomAlertDialog dialog, DialogInterface.OnClickListener  listener) 
	{
		this.dialog = dialog;
		this.listener = listener;
	}


	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The listener must not be null, and it runs before dismiss, so it sees the dialog still
		// showing.
		listener.onClick(dialog, position);
		if (dialog.params.cancelable) 
		{
		    dialog.dismiss();
	    } 		
	}
}
