package com.dalvolia.acts.qrcode;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.DownloadQueueActy;

final class DownloadClickListener implements android.content.DialogInterface.OnClickListener {

	private final String url;
	final QrcodeCameraActivity activity;
	
	DownloadClickListener(QrcodeCameraActivity activity,String url)
	{
		this.activity = activity;
		this.url = url;
	}

	
	public final void onClick(DialogInterface dialog, int which)
	{
		String params[] = (String[]) DownloadQueueActy.loadWashMap(activity).get(url);
		if(params != null && params.length > 0)
		{
			String apkPath = null;
			// The second entry is the APK path. When it is null or empty, the toast text stays
			// empty.
			if(params.length > 1 && params[1] != null && params[1].length() != 0)
				apkPath = params[1];
			String msg = "";
			if(apkPath != null)
			{
				String label = "";
				try
				{
					PackageManager pm = activity.getPackageManager();
					PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,0);
					// getPackageArchiveInfo does not point the app at its file, so this lets
					// loadLabel read the label from the archive; any failure leaves the label
					// empty.
					packageInfo.applicationInfo.publicSourceDir = apkPath;
					label = packageInfo.applicationInfo.loadLabel(pm).toString();
					
				}
				catch(Throwable e)
				{
					
				}
				msg = activity.getString(R.string.down_use_wash,label);
			}
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			
		}
		else
			new WoyunLaunchThread(this,url).start();
	}
}
