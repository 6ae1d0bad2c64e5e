package com.dalvolia.acts.qrcode;

import android.content.Intent;
import android.view.View;

final class StartQrcodeListener implements android.view.View.OnClickListener
{
	final LuncherActivity activity;
	
	StartQrcodeListener(LuncherActivity activity)
	{
		this.activity = activity;
	}
	/**
	 * Opens the scanner screen.
	 */
	public final void onClick(View v)
	{
		Intent intent = new Intent(activity,QrcodeCameraActivity.class);
		activity.startActivity(intent);
	}
}
