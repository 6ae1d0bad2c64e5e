/*
 * Button listener that starts QrcodeCameraActivity from the launcher screen with an explicit
 * intent.
 */
package com.dalvolia.acts.qrcode;

import android.content.Intent;
import android.view.View;

final class StartQrcodeListener implements android.view.View.OnClickListener
{
	final LauncherActivity activity;
	
	StartQrcodeListener(LauncherActivity activity)
	{
		this.activity = activity;
	}
	public final void onClick(View v)
	{
		Intent intent = new Intent(activity,QrcodeCameraActivity.class);
		activity.startActivity(intent);
	}
}
