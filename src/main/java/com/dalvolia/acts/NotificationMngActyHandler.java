package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;

import com.dalvolia.db.records.NotifyMsg;

/**
 * MSG_LOAD: 数据读完, 显示列表; MSG_CLEAN: 清空记录并刷新列表.
 */
final class NotificationMngActyHandler extends Handler
{
	final NotificationMngActy activity;

	NotificationMngActyHandler(NotificationMngActy activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if(msg.arg1 == NotificationMngActy.MSG_LOAD)
		{
			activity.initViews();
		}
		else if(msg.arg1 == NotificationMngActy.MSG_CLEAN)
		{
			// Storage is reset before the in-memory list is cleared, and both happen before
			// initViews redraws.
			new NotifyMsg(activity.store).resetRecords();
			// messages must already be loaded here; a null list would throw.
			activity.messages.clear();
			activity.initViews();
		}
	}
}
