package com.dalvolia.acts;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dalvolia.util.DebugLog;

/**
 * Finishes the guide screen once the database is ready. Any message dismisses the install dialog,
 * opens AppCenter and closes this activity.
 */
final class GuiderHandler extends Handler
{

	final GuiderFirst activity;
	
	GuiderHandler(GuiderFirst guiderfirst)
	{
		super();
		activity = guiderfirst;
	}

	public final void handleMessage(Message msg)
	{
		if(activity.installDialog != null)
			activity.installDialog.dismiss();
		DebugLog.logDebug("mhandler new Appcenter.......");
		// startedAppCenter makes sure that extra messages open AppCenter at most once.
		if(!activity.startedAppCenter)
		{
			activity.startedAppCenter = true;
			Intent intent = new Intent(activity, AppCenter.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
