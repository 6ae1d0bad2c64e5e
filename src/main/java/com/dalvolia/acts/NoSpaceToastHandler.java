package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalvolia.R;

/**
 * 在主线程提示存储卡不可用 (没有空间存放下载).
 */
final class NoSpaceToastHandler extends Handler
{
	final MarketApplication application;

	NoSpaceToastHandler(MarketApplication application)
	{
		this.application = application;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// The message is never read, so every message shows one short toast; the application
		// context needs no activity on screen.
		Toast.makeText(application, application.getString(R.string.sdcard_unmount_cannot_options), Toast.LENGTH_SHORT).show();
	}
}
