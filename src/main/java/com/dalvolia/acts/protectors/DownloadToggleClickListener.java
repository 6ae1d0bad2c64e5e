/*
 * Switches a download record between downstatus 0 and 1 from its play/pause button. Going from 0
 * to 1 happens only when DownloadManager.downloadingMap holds a task for the record's URL, and
 * that task is cancelled. Going from 1 to 0 re-enqueues the existing task or starts a new download
 * into the saved file. Both paths post message 1 to redraw the lists, and the record is saved on
 * every click.
 */
package com.dalvolia.acts.protectors;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dalvolia.db.records.DownLoadInfoRecord;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.DownloadTask;
import com.dalvolia.util.DebugLog;

final class DownloadToggleClickListener
	implements android.view.View.OnClickListener
{
	final DownloadQueueActy activity;
	DownLoadInfoRecord record;
	Button button;

	public DownloadToggleClickListener(DownloadQueueActy downloadQueue,
			DownLoadInfoRecord record, Button button)
	{
		activity = downloadQueue;
		this.record = record;
		this.button = button;

	}

	@Override
	public final void onClick(View view)
	{
		if (this.record.getDownstatus() == 0)
		{
			// A status-0 record with no task in the map is left unchanged apart from the save
			// below.
			if (DownloadManager.downloadingMap.containsKey(record.getApkurl()))
			{
				this.record.setDownstatus(1);
				this.button.setSelected(true);
				DownloadTask task = (DownloadTask) DownloadManager.downloadingMap
						.get(record.getApkurl());
				task.cancel();
				Message msg = activity.messageHandler.obtainMessage();
				msg.arg1 = 1;
				activity.messageHandler.sendMessage(msg);
			}
		} else if (record.getDownstatus() == 1)
		{
			record.setDownstatus(0);
			this.button.setSelected(false);
			Message msg = activity.messageHandler.obtainMessage();
			msg.arg1 = 1;
			activity.messageHandler.sendMessage(msg);
			DownloadTask task = (DownloadTask) DownloadManager.downloadingMap
					.get(record.getApkurl());
			if (task != null)
			{
				DebugLog.logDebug(".........resume download...");
				this.record.getSavefile();
				task.enqueue();
			} else
			{
				DebugLog.logDebug(".........new downloadapk...");
				// Reset to -1 so the status line shows no stale text until the new task reports a
				// status.
				record.downloadStatusStringId = -1;
				DownloadManager.startDownload(record.getApkurl(), record
						.getAppname(), record.getAppsize(),
						record.appversion, record.getIconurl(), record
								.getSavefile(), true, record.getPkgname(),
						record.getPushid());
			}
		}
		record.update();

	}
}
