/*
 * Passes an app-info result from a background callback to the activity's UI handler as message
 * what 3, with the result as obj.
 */
package com.dalvolia.acts;

import android.os.Message;

import com.dalvolia.util.ResultCallback;

final class AppInfoResultCallback implements ResultCallback
{
	final AppDetailActivity activity;

	AppInfoResultCallback(AppDetailActivity appDetailActivity)
	{
		this.activity = appDetailActivity;
	}

	@Override
	public final void onResult(Object result)
	{
		Message msg = this.activity.uiHandler.obtainMessage();
		msg.what = 3;
		msg.obj = result;
		this.activity.uiHandler.sendMessage(msg);
	}
}
