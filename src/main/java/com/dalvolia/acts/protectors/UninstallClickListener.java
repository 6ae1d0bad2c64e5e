/*
 * Asks the system to uninstall the detail screen's package by starting ACTION_DELETE with a
 * package URI built from packageName.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalvolia.util.DebugLog;

/** 卸载应用 */
final class UninstallClickListener implements View.OnClickListener {

	final DetailActivity activity;
	
	UninstallClickListener(DetailActivity act) { activity = act; }
	
	@Override
	public final void onClick(View view) {
        DebugLog.logDebug("start uninstall pkg!!!");
        Uri uri = Uri.fromParts("package", activity.packageName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
