/*
 * Applies loaded results and user actions to DownloadQueueActy, dispatching on msg.arg1. Codes 0,
 * 7 and 4 swap activeRecords and completedRecords into the shown fields, rebuild the downloading
 * adapter and refresh the lists; codes 5 and 6 refresh the update list. Codes 0 and 7 clear
 * refreshing under downloadingLock and code 5 clears updateRequested under stateLock, calling
 * notifyAll so a loader thread blocked on that flag can proceed. Every message, whatever its code,
 * ends by refreshing the count text.
 */
package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Message;

import com.dalvolia.db.records.DownLoadInfoRecord;
import com.dalvolia.db.records.UpdateAppRecord;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.util.DebugLog;

final class DownloadQueueHandler extends Handler
{
	final DownloadQueueActy activity;

	DownloadQueueHandler(DownloadQueueActy activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.arg1 == 0)
		{
			activity.pendingRecords = activity.allRecords;
			activity.downloadingRecords = activity.activeRecords;
			activity.downloadedRecords = activity.completedRecords;
			// A new adapter is built rather than just notified, because the adapter keeps the list
			// reference it was given.
			activity.downloadingAdapter = new DownloadingListAdapter(activity, activity.downloadingRecords);
			if (activity.downloadingList != null)
			{
				activity.downloadingList.setAdapter(activity.downloadingAdapter);
				activity.downloadingAdapter.notifyDataSetChanged();
				DebugLog.logDebug("mhandle downinginfoListAdapter notifychange");
			}
			activity.refreshInstallState();
			activity.updateRecords = activity.updateAppList;
			activity.updateAdapter.notifyDataSetChanged();
			if (activity.downloadedAdapter != null)
				activity.downloadedAdapter.notifyDataSetChanged();
			synchronized (activity.downloadingLock)
			{
				activity.refreshing = false;
				activity.downloadingLock.notifyAll();
			}
			// When nothing is downloading after a full load, the view switches to the downloaded
			// tab.
			if ((activity.downloadingRecords == null) || (activity.downloadingRecords.size() == 0))
				DownloadQueueActy.switchTab(activity, activity.downloadedTab);
		} else if (msg.arg1 == 7)
		{
			// Code 7 matches code 0 but leaves the update list alone, clears needReload and never
			// switches tabs.
			activity.pendingRecords = activity.allRecords;
			activity.downloadingRecords = activity.activeRecords;
			activity.downloadedRecords = activity.completedRecords;
			activity.downloadingAdapter = new DownloadingListAdapter(activity, activity.downloadingRecords);
			if (activity.downloadingList != null)
			{
				activity.downloadingList.setAdapter(activity.downloadingAdapter);
				activity.downloadingAdapter.notifyDataSetChanged();
				DebugLog.logDebug("mhandle downinginfoListAdapter notifychange");
			}
			activity.refreshInstallState();
			if (activity.downloadedAdapter != null)
				activity.downloadedAdapter.notifyDataSetChanged();
			activity.needReload = false;
			synchronized (activity.downloadingLock)
			{
				activity.refreshing = false;
				activity.downloadingLock.notifyAll();
			}
		} else if (msg.arg1 == 1)
		{
			// Code 1, posted by DownloadToggleClickListener, redraws both lists after the
			// play/pause state changes.
			activity.downloadingAdapter.notifyDataSetChanged();
			activity.downloadedAdapter.notifyDataSetChanged();
		} else if (msg.arg1 == 2)
		{
			activity.downloadingAdapter.notifyDataSetChanged();
		} else if (msg.arg1 == 3)
		{
			// Code 3 carries the record confirmed in the delete dialog, posted by
			// ConfirmDeleteListener.
			DownLoadInfoRecord downLoadInfoRecord = (DownLoadInfoRecord) msg.obj;
			DownloadQueueActy.deleteRecord(activity, downLoadInfoRecord);
		} else if (msg.arg1 == 6)
		{
			// Code 6 removes the update record from storage and from the shown list, releases
			// stateLock waiters, then starts its download with a fixed size string.
			UpdateAppRecord updateAppRecord = (UpdateAppRecord) msg.obj;
			updateAppRecord.delete();
			activity.updateRecords.remove(updateAppRecord);
			activity.updateAdapter.notifyDataSetChanged();
			activity.updateRequested = false;
			synchronized (activity.stateLock)
			{
				activity.stateLock.notifyAll();
			}
			DownloadManager.startDownload(updateAppRecord.getApkUrl(), updateAppRecord.getTitle(), "1.5m", updateAppRecord.getAppServerVersion(), updateAppRecord.getIconUrl(), null, false,
					updateAppRecord.getPkg(), "0");
		} else if (msg.arg1 == 4)
		{
			// Code 4 leaves pendingRecords as is and clears changingState under refreshLock,
			// waking its waiters.
			activity.downloadingRecords = activity.activeRecords;
			activity.downloadedRecords = activity.completedRecords;
			activity.downloadingAdapter = new DownloadingListAdapter(activity, activity.downloadingRecords);
			if (activity.downloadingList != null)
				activity.downloadingList.setAdapter(activity.downloadingAdapter);
			activity.refreshInstallState();
			activity.downloadingAdapter.notifyDataSetChanged();
			activity.downloadedAdapter.notifyDataSetChanged();
			synchronized (activity.refreshLock)
			{
				activity.changingState = false;
				activity.refreshLock.notifyAll();
			}
		} else if (msg.arg1 == 5)
		{
			// Code 5 is posted by LoadUpdateListThread; it publishes updateAppList and lets the
			// next update loader pass its wait.
			activity.updateRecords = activity.updateAppList;
			activity.updateAdapter.notifyDataSetChanged();
			activity.updatePending = false;
			synchronized (activity.stateLock)
			{
				activity.updateRequested = false;
				activity.stateLock.notifyAll();
			}
		}
		activity.updateCountText();
	}
}
