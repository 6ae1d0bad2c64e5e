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
	 * Runs on the timer thread and skips focusing while paused or with no camera; it holds the
	 * activity's lock, which surfaceDestroyed holds while it releases the camera.
	 */
	public final void run()
	{
		synchronized(activity)
		{
			if(activity.camera != null && activity.paused == false)
				activity.camera.autoFocus(activity);
		}
	}
}
