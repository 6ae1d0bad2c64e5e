package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;

/**
 * 隐藏动画结束后 (arg1 == 1) 移除提示层并通知界面.
 */
final class MyActyGroupHandler extends Handler
{
	final MyActyGroup activity;

	MyActyGroupHandler(MyActyGroup activity)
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
				activity.tipLayout = null;
			}
			activity.tipMode = activity.MODE_NONE;
			activity.animating = false;
			// Called last, so onTipHidden sees tipLayout null, tipMode MODE_NONE and animating
			// false.
			activity.onTipHidden();
		}
	}
}
