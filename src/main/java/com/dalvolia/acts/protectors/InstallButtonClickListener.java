/*
 * Acts on the install button of a downloaded row, reading from downloadedRecords the record at the
 * index given by DownloadQueueAdapter. When the install status is non-zero and WashVersion reports
 * the package installed, only status 2 launches the app. Otherwise installation goes through
 * DownloadQueueActy.installDownloaded.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.db.records.DownLoadInfoRecord;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.WashVersion;

final class InstallButtonClickListener
	implements android.view.View.OnClickListener
{

	int position;
	Button button;
	final DownloadQueueActy activity;
	public InstallButtonClickListener(DownloadQueueActy download, int index,Button button)
	{
		activity = download;
		position = index;
		this.button = button;
	}

	@Override
	public final void onClick(View view)
	{
		DownLoadInfoRecord downloadedRecord = (DownLoadInfoRecord)activity.downloadedRecords.get(position);
		if(downloadedRecord.getInstallstatus() != 0 && WashVersion.isWashInstalled(view.getContext(),
				downloadedRecord.pkgname))
		{					
		    // Status 1 with the package present does nothing.
		    if(downloadedRecord.getInstallstatus() == 2) 
		    {
		        try
				{
		            PackageManager packageManager = activity.getPackageManager();
		            Intent intent = packageManager.getLaunchIntentForPackage(downloadedRecord.pkgname);
		            // A package without a launch entry gives a null intent, so a toast is shown
		            // instead.
		            if(intent == null)
		            {
		                Toast.makeText(activity, activity.getString(R.string.app_cannot_start_toast), Toast.LENGTH_SHORT).show();
		            }
		            else
		            {
		            	// The new-task flag starts the launched app in its own task.
		            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            	activity.startActivity(intent);	                
		            }
				} catch (Throwable e)
				{
					DebugLog.logException(e);
				}
		    }
		}
		else
		{
			DownloadQueueActy.installDownloaded(activity, downloadedRecord, button);
		}
	}
}
