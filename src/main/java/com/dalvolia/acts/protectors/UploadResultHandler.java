/*
 * Reacts to the upload outcome codes: when a dialog exists it is dismissed and the activity
 * finished, and then a success or failure toast is shown; other codes are ignored.
 */
package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalvolia.R;

/** 上传日志 */
final class UploadResultHandler extends Handler {

	final UploadDialogActy activity;
	
	UploadResultHandler(UploadDialogActy act) { activity = act; }
	
	@Override
	public final void dispatchMessage(Message msg) {
		if (msg.arg1 == UploadDialogActy.successCode) {
			if (activity.dialog != null) {
				activity.dialog.dismiss();
				activity.finish();
			}
			Toast.makeText(activity, activity.getString(R.string.uplogsuccessful), 2000).show();
		} else if (msg.arg1 == UploadDialogActy.failCode) {
			if (activity.dialog != null) {
				activity.dialog.dismiss();
				activity.finish();
			}
			Toast.makeText(activity, activity.getString(R.string.uplogfailture), 2000).show();
		}
	}

}
