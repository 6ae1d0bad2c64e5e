package com.dalvolia.acts.qrcode;

import java.util.TimerTask;

final class AutoFocusTask extends TimerTask
{

	final QrcodeCameraActivity activity;

	AutoFocusTask(QrcodeCameraActivity activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * Runs on the timer thread and skips focusing while paused or with no camera.
	 */
	public final void run()
	{
		if(activity.camera != null && activity.paused == false)
			activity.camera.autoFocus(activity);
	}
}
