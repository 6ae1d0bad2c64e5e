/*
 * Button listener that starts MyXixiActivity from the launcher screen with an explicit intent.
 */
package com.dalvolia.acts.qrcode;

import android.content.Intent;
import android.view.View;

import com.dalvolia.acts.myxixi.MyXixiActivity;

final class OpenMyXixiListener implements android.view.View.OnClickListener
{
	final LauncherActivity activity;
	
	OpenMyXixiListener(LauncherActivity activity)
	{
		this.activity = activity;
	}
	public final void onClick(View v)
	{
		Intent intent = new Intent(activity,MyXixiActivity.class);
		activity.startActivity(intent);
	}
}
