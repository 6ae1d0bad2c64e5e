package com.dalvolia.acts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Close button of ConfirmActivity that can also start a package install. When actionName is 33 and
 * the intent carries "actionValue", that value is treated as a file path and opened as an Android
 * package. The activity finishes in every case.
 */
final class InstallClickListener implements View.OnClickListener {
	
	final ConfirmActivity activity;
	
	InstallClickListener(ConfirmActivity _activity) {
		super();
		activity = _activity;
	}

	public final void onClick(View v) {
		if (activity.actionName == 33) {
			String value = activity.getIntent().getStringExtra("actionValue");
			if (value != null) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(
						Uri.parse("file://" + activity.getIntent().getStringExtra("actionValue")),
						"application/vnd.android.package-archive");
				activity.startActivity(intent);
			}
		}
		activity.finish();
	}
	
}
