package com.dalvolia.acts;

import android.content.DialogInterface;

/**
 * Cancels the dialog, so its cancel listener runs rather than a plain dismiss.
 */
final class CancelClickListener2 implements DialogInterface.OnClickListener
{
	final AppDetailActivity activity;

	CancelClickListener2(AppDetailActivity appDetailActivity)
	{
		this.activity = appDetailActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int and)
	{
		dialog.cancel();
	}
}
