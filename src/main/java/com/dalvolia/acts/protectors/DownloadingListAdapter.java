/*
 * Shows the downloading records given at construction, one row per record, with a single waiting
 * row while the activity is refreshing or not yet loaded. Each row looks up the record's
 * DownloadTask, first in DownloadManager.downloadingMap and then in waitingQueue, copies the
 * task's status string id into the record and builds the status line from it and the progress. The
 * delete button is wired to ItemOptionsClickListener, which confirms and posts message 3, and the
 * play/pause button to DownloadToggleClickListener.
 */
package com.dalvolia.acts.protectors;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.records.DownLoadInfoRecord;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.DownloadTask;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;
import java.util.Vector;

final class DownloadingListAdapter extends BaseAdapter
{
	final DownloadQueueActy activity;
	ArrayList items = null;

	public DownloadingListAdapter(DownloadQueueActy downloadQueue, ArrayList records)
	{
		super();
		items = null;
		activity = downloadQueue;
		items = records;
	}

	@Override
	public final int getCount()
	{
		activity.updateCountText();
		// Returns 1 rather than 0 so the waiting row has a slot.
		if (activity.pendingRecords == null || items == null)
			return 1;
		else
			return items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewgroup)
	{
		View row = null;
		if (activity.refreshing || activity.pendingRecords == null
				|| items == null)
		{
			DebugLog.logDebug("waiting...........inflush=" + activity.refreshing);
			activity.getResources();
			return ProtectViews.waitingView(viewgroup);
		}
		DownLoadInfoRecord downloadinfo = null;
		try
		{
		
			// An out-of-range position throws and is swallowed, giving a no-app message row.
			downloadinfo = (DownLoadInfoRecord) items.get(position);
		} catch (Exception exception)
		{
		}
		if (downloadinfo == null)
			return ProtectViews.textMessageView(viewgroup,
					activity.getString(R.string.no_app));
		// Any recycled view that is not a LinearLayout is replaced by a fresh inflation.
		if (view != null && (view instanceof LinearLayout))
			row = view;
		else
			row = (LinearLayout) activity.getLayoutInflater().inflate(
					R.layout.downitem, null);
		if (position % 2 == 1)
			((LinearLayout) row.findViewById(R.id.root))
					.setBackgroundResource(R.drawable.listsndstyle);
		else
			((LinearLayout) row.findViewById(R.id.root))
					.setBackgroundResource(R.drawable.list_selector);
		ImageView imageview = (ImageView) row.findViewById(R.id.neticon);
		Drawable drawable = activity.helper.loadDrawableAsync(downloadinfo.getIconurl(),
				new ImageViewDrawableCallback(activity, imageview));
		if (drawable != null)
			imageview.setImageDrawable(drawable);
		else
			imageview.setImageDrawable(activity.defaultIcon);
		((ProgressBar) row.findViewById(R.id.liuliang)).setProgress(downloadinfo.getProcess());
		TextView textview = (TextView) row.findViewById(R.id.processtip);
		
		DownloadTask task = (DownloadTask)DownloadManager.downloadingMap.get(downloadinfo.apkurl);
		// a failed lookup in the waiting queue leaves the stored status untouched
		boolean lookupFailed = false;
		if(task == null)
		{
    		try {
    			// There is no break, so if several queued tasks share the URL the last one wins.
    			for(DownloadTask dt : (Vector<DownloadTask>) DownloadManager.waitingQueue)
    			{
    				if(dt.getKey().equals(downloadinfo.apkurl))
    				{
    					task = dt;
    				}
    			}
    		} catch (Throwable e) {
    			lookupFailed = true;
    		}
		}
		
		if (!lookupFailed && task != null)
		{
			try
			{
				downloadinfo.downloadStatusStringId = task.getStatusText();
			} catch (Throwable e) {
			}
		}
		
		String statusText = "";
		// Ids of 0 or below, such as the -1 set when a new download starts, leave the text empty.
		if (downloadinfo.downloadStatusStringId > 0)
		{
			statusText = activity.getString(downloadinfo.downloadStatusStringId);
		}
		// These states show their text alone; any other state gets the progress appended, e.g.
		// progress 42 gives the status text followed by 42%.
		if (downloadinfo.downloadStatusStringId == R.string.myxixi_waiting 
				|| downloadinfo.downloadStatusStringId == R.string.myxixi_failed 
				|| downloadinfo.downloadStatusStringId == R.string.apk_format_errot 
				|| downloadinfo.downloadStatusStringId == R.string.myxixi_washing 
				|| downloadinfo.downloadStatusStringId == R.string.task_waiting_start 
				)
		{
			textview.setText(statusText);
		}
		else
		{
			textview.setText(statusText + downloadinfo.getProcess() + "%");
		}		
		
		((TextView) row.findViewById(R.id.downtitle)).setText(downloadinfo
				.getAppname());
		Button button = (Button) row.findViewById(R.id.playpause);
		View deleteButton = row.findViewById(R.id.deleteButton);
		// Status 1 replaces the line with the pause text, or with the format error text when the
		// found task has failed.
		if (downloadinfo.getDownstatus() == 0)
			button.setSelected(false);
		else if (downloadinfo.getDownstatus() == 1)
		{
			textview.setText(activity.getString(R.string.downpause));
			if (task!= null  && task.failed)
			{
				textview.setText(activity.getString(R.string.apk_format_errot));
			}
			button.setSelected(true);
		}
		// Passing a null view leaves the listener's button unset; the delete button's id leads to
		// the confirmation dialog.
		deleteButton.setOnClickListener(new ItemOptionsClickListener(activity,downloadinfo, null));
		button.setOnClickListener(new DownloadToggleClickListener(activity,downloadinfo, button));
		return row;
	}
}
