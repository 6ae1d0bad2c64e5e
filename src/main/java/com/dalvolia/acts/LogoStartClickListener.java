package com.dalvolia.acts;

import android.os.Message;
import android.view.View;

/**
 * Start button of LogoActivity.
 */
final class LogoStartClickListener implements android.view.View.OnClickListener {

	final LogoActivity activity;
		
	LogoStartClickListener (LogoActivity _activity) {
		super();
		activity = _activity;
	}

	public final void onClick(View v) {
		// The launched flag makes only the first click act. That click saves the software version
		// and sends message 0 to begin the launch steps.
		if (!activity.launched) {
			LogoActivity.saveSoftVersion(activity);
			activity.launched = true;
			Message message = activity.handler.obtainMessage();
			message.arg1 = 0;
			activity.handler.sendMessage(message);
		}
	}
}
