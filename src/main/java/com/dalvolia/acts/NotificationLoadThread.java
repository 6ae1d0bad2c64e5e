package com.dalvolia.acts;

import android.os.Message;

import com.dalvolia.db.records.NotifyMsg;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;

/**
 * 在后台读取被拦截的通知, 读完后通知界面 (MSG_LOAD).
 */
final class NotificationLoadThread extends Thread
{
	final NotificationMngActy activity;

	NotificationLoadThread(NotificationMngActy activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Runs off the UI thread; store and messages are written here and read later by the
		// handler.
		activity.store = ((DataStoreModule) LocalService
				.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
		activity.messages = NotifyMsg.loadAll(activity.store);
		// Sent only after messages is assigned, so initViews sees the loaded list.
		Message msg = activity.updateHandler.obtainMessage();
		msg.arg1 = NotificationMngActy.MSG_LOAD;
		activity.updateHandler.sendMessage(msg);
	}
}
