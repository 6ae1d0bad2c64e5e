package com.dalvolia.acts;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.dalvolia.R;
import com.dalvolia.util.DebugLog;

/**
 * Confirm button of ConfirmActivity. It opens a new ConfirmActivity for the next step and closes
 * the current one.
 */
final class UpdateClickListener implements android.view.View.OnClickListener {

	final ConfirmActivity activity;
	
	UpdateClickListener(ConfirmActivity _activity) {
		super();
		activity = _activity;
	}

	public final void onClick(View v) {
		Intent launchIntent = activity.getIntent();
		// A missing "actionName" extra reads as -1, which like any value other than 1 forwards
		// only "actionValue".
		int actionName = launchIntent.getIntExtra("actionName", -1);
		Intent intent = new Intent(activity, ConfirmActivity.class);
		intent.putExtra("actionValue", launchIntent.getStringExtra("actionValue"));
		if (actionName == 1) {
			// When external storage is not mounted, the intent is replaced by one with action 33
			// and failure texts. That intent carries no "actionValue". When storage is mounted,
			// the original intent gets action 17 and a downloading title.
			if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))	{
				intent = new Intent(activity, ConfirmActivity.class);
				intent.putExtra("actionName", 33);
				intent.putExtra("dialogTitle", activity.getString(R.string.update_dialog_download_soft_failed));
				intent.putExtra("dialogMessage", activity.getString(R.string.update_dialog_download_soft_failed_sdcard));
			} else {
				intent.putExtra("actionName", 17);
				intent.putExtra("dialogTitle", activity.getString(R.string.update_dialog_downloading_soft));
			}
		}
		DebugLog.logDebug("...confirm update...");
		// The next screen is started before this one finishes, so there is no gap between the two
		// confirm screens.
		activity.startActivity(intent);
		activity.finish();
	}
}
