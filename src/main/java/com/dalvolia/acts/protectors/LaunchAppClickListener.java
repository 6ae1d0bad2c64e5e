/*
 * Starts the app shown on the detail screen through its launch intent, or shows a toast when the
 * package has no launch intent.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.util.DebugLog;

/** 打开应用 */
final class LaunchAppClickListener implements View.OnClickListener {

	final DetailActivity activity;
	
	LaunchAppClickListener(DetailActivity act) { activity = act; }
	
	@Override
	public final void onClick(View view) {
		try {
		    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.packageName);
		    if (intent == null) {
		        Toast.makeText(activity, activity.getString(R.string.app_cannot_start_toast), Toast.LENGTH_SHORT).show();
		    } else {
		        // setFlags replaces any flags the launch intent already carried with NEW_TASK
		        // alone; any exception from the lookup or start is logged rather than thrown.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        activity.startActivity(intent);
		    }
		} catch(Throwable t) {
		    DebugLog.logException(t);
		}
	}
}
