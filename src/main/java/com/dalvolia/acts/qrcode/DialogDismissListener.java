/*
 * Clears the scanner's paused flag when its result dialog closes, so autofocus and frame decoding
 * start again.
 */
package com.dalvolia.acts.qrcode;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnDismissListener
{
	final QrcodeCameraActivity activity;
	
	DialogDismissListener(QrcodeCameraActivity activity)
	{
		this.activity = activity;
	}
	public final void onDismiss(DialogInterface dialog)
	{
		activity.paused = false;
	}
}
