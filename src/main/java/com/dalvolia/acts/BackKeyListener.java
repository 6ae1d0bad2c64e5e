/*
 * Cancels the dialog and consumes the event when back is pressed; every other key returns false
 * and keeps its default handling.
 */
package com.dalvolia.acts;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener
{
	final AppDetailActivity activity;

	BackKeyListener(AppDetailActivity appDetailActivity)
	{
		this.activity = appDetailActivity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			dialog.cancel();
			return true;
		}
		else
		{
			return false;
		}
	}
}
