package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * arg1 == 1: 隐藏动画结束, 移除提示层; arg1 == 2: 拦截记录变化, 刷新日志标签上的数字.
 */
final class MultiActivityHandler extends Handler
{
	final MultiActivity activity;

	MultiActivityHandler(MultiActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if(msg.arg1 == 1)
		{
			if(activity.tipContainer != null)
			{
				activity.tipContainer.removeAllViews();
				// Nulled so a repeated arg1 == 1 finds nothing to remove.
				activity.tipContainer = null;
			}
			// mode and animating are reset even when there was no tip layer.
			activity.mode = activity.MODE_NONE;
			activity.animating = false;
		}
		else if(msg.arg1 == 2)
		{
			// The count is reloaded even when sharedButton is null; other arg1 values do nothing.
			MultiActivity.loadHistoryCount();
			if(MultiActivity.sharedButton != null)
			{
				// 数字为0时隐藏
				if(MultiActivity.historyCount == 0)
					MultiActivity.sharedButton.setVisibility(View.INVISIBLE);
				else
				{
					MultiActivity.sharedButton.setText(String.valueOf(MultiActivity.historyCount));
					MultiActivity.sharedButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
