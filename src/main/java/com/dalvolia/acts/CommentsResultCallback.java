/*
 * Passes a comments result from a background callback to the activity's UI handler as message what
 * 4, with the result as obj.
 */
package com.dalvolia.acts;

import android.os.Message;

import com.dalvolia.util.ResultCallback;

final class CommentsResultCallback implements ResultCallback
{
	final AppDetailActivity activity;

	CommentsResultCallback(AppDetailActivity appDetailActivity)
	{
		this.activity = appDetailActivity;
	}

	@Override
	public final void onResult(Object result)
	{
		Message msg = this.activity.uiHandler.obtainMessage();
		msg.what = 4;
		msg.obj = result;
		this.activity.uiHandler.sendMessage(msg);
	}
}
