/*
 * Rebuilds the activity's list of apps with an available update on its own thread. It waits on
 * stateLock until no other load holds updateRequested, then reads all UpdateAppRecords from the
 * database. It keeps those whose server app version or server permission version compares newer
 * and that have an APK URL, then sorts them. Message 5 then hands the list to
 * DownloadQueueHandler.
 */
package com.dalvolia.acts.protectors;

import android.os.Message;

import com.dalvolia.db.records.UpdateAppRecord;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.PinyinInitials;

import java.util.ArrayList;
import java.util.Collections;

final class LoadUpdateListThread extends Thread
{
	final DownloadQueueActy activity;

	LoadUpdateListThread(DownloadQueueActy activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		synchronized (activity.stateLock)
		{
			while (activity.updateRequested)
				try
				{
					activity.stateLock.wait();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			// Set under the lock, so no other loader passes the wait meanwhile. Stays true until
			// DownloadQueueHandler handles message 5, blocking any other loader.
			activity.updateRequested = true;
		}

		ArrayList records = UpdateAppRecord.getAll(activity.database);
		try
		{
			activity.updateAppList.clear();
			// A null result leaves the list empty.
			if (records != null)
			{
				for (int i = 0; i < records.size(); i++)
				{
					UpdateAppRecord updateAppRecord = (UpdateAppRecord) records.get(i);
					if (((AndroidUtils.compareVersions(updateAppRecord.getAppServerVersion(), updateAppRecord.getAppVersion()) > 0) || (AndroidUtils.compareVersions(updateAppRecord
							.getPermissionServerVersion(), updateAppRecord.getPermissionVersion()) > 0))
							&& (updateAppRecord.getApkUrl() != null))
					{
						// The compare string is set from the title's initials before the list is
						// sorted.
						updateAppRecord.setCompareString(PinyinInitials.getInitials(updateAppRecord.getTitle()));
						activity.updateAppList.add(updateAppRecord);

					}
				}
				Collections.sort(activity.updateAppList);
			}
		} catch (Exception e)
		{
		}
		// Sent even when the filtering throws, so the handler clears updateRequested and wakes any
		// waiting loader.
		Message msg = activity.messageHandler.obtainMessage();
		msg.arg1 = 5;
		activity.messageHandler.sendMessage(msg);
	}
}
