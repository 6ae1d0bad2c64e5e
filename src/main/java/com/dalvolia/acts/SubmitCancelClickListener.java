/*
 * Cancels the dialog whichever button was pressed, so any cancel listener on the dialog runs as it
 * would on a back press.
 */
package com.dalvolia.acts;

import android.content.DialogInterface;

final class SubmitCancelClickListener implements DialogInterface.OnClickListener
{
	final AppDetailActivity activity;

	SubmitCancelClickListener(AppDetailActivity appDetailActivity)
	{
		this.activity = appDetailActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
