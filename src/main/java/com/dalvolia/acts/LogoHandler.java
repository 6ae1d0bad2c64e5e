package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalvolia.R;

/**
 * Runs the steps of LogoActivity's launch as messages, keyed by arg1.
 */
final class LogoHandler extends Handler {

	final LogoActivity activity;
	
	LogoHandler(LogoActivity logoactivity) {
		super();
		activity = logoactivity;
	}

	public final void handleMessage(android.os.Message msg) {
		// Message 0 shows a toast, then queues message 1 for 100 ms later, so the remaining steps
		// run in a separate message.
		if (msg.arg1 == 0) {
			Toast.makeText(activity,
					activity.getString(R.string.firstruning_toast),
					Toast.LENGTH_SHORT).show();
			Message message = activity.handler.obtainMessage();
			message.arg1 = 1;
			activity.handler.sendMessageDelayed(message, 100L);
		} else if (msg.arg1 == 1) {
			LogoActivity.startServiceIfNeeded(activity);
			activity.saveAgreement();
			LogoActivity.agreed = LogoActivity.canLaunch();
			activity.continueLaunch();
		} else if (msg.arg1 == 2) {
			activity.continueLaunch();
		}
	}
}
