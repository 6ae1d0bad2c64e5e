/*
 * Background thread that opens the scanned URL in a fixed external package's main activity when
 * that package is installed. Otherwise it asks the activity's handler for the need-browser toast
 * and calls IconTileView.installFromAssets with that component.
 */
package com.dalvolia.acts.qrcode;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dalvolia.acts.IconTileView;

final class WoyunLaunchThread extends Thread {

	final DownloadClickListener listener;

	private final String url;

	WoyunLaunchThread(DownloadClickListener dialogListener, String url) {
		super();
		this.listener = dialogListener;
		this.url = url;
	}

	public final void run() {
		boolean result = true;
		ComponentName component = new ComponentName("com.woyun","com.woyun.ui.activities.MainActivity");
		String packageName = component.getPackageName();
		// The install check is skipped when the target package is this app itself.
		if(!packageName.equals(listener.activity.getPackageName()))
		{
			PackageManager pm = listener.activity.getPackageManager();
			try
			{
				PackageInfo packageInfo = pm.getPackageInfo(packageName,0);
				if(packageInfo == null)
					result = false;
			}
			catch(Throwable e)
			{
				result = false;
			}
		}
		if(result == true)
		{
	        Intent intent = new Intent();
	        intent.setComponent(component);
	        Uri data = Uri.parse(url);
	        // The scanned URL travels as the intent's data, and startActivity is called from this
	        // background thread.
	        intent.setData(data);
	        listener.activity.startActivity(intent);
			
		}
		else
		{
			// The toast is requested through messageHandler, so it is shown on the handler's
			// thread rather than this one.
			listener.activity.messageHandler.sendEmptyMessage(2);
			IconTileView.installFromAssets(listener.activity,component);
		}
	}
}
