package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;

/**
 * 隐藏动画结束后 (arg1 == 1) 移除提示层.
 */
final class NoTitleBarActivityHandler extends Handler
{
	final NoTitleBarActivity activity;

	NoTitleBarActivityHandler(NoTitleBarActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if(msg.arg1 == 1)
		{
			if(activity.tipLayout != null)
			{
				activity.tipLayout.removeAllViews();
				// Nulled so a repeated message finds nothing to remove; arg1 values other than 1
				// are ignored.
				activity.tipLayout = null;
			}
		}
	}
}
