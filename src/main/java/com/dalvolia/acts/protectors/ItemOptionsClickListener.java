/*
 * Dispatches a row option by comparing the clicked view's id against string resource ids, plus
 * R.id.deleteButton for the row's delete button. Options open DetailActivity for the package,
 * install, uninstall or report, or ask for confirmation before deleting; ConfirmDeleteListener
 * then reads record back from this listener. The button field is set only when the constructor
 * receives a Button, and it is passed to the install calls.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dalvolia.R;
import com.dalvolia.acts.DialogBuilder;
import com.dalvolia.db.records.DownLoadInfoRecord;

final class ItemOptionsClickListener implements View.OnClickListener
{
	final DownloadQueueActy activity;
	DownLoadInfoRecord record;
	Button button;

	public ItemOptionsClickListener(DownloadQueueActy downloadQueue,
			DownLoadInfoRecord info, View view)
	{
		record = null;
		activity = downloadQueue;
		record = info;
		if (view != null && (view instanceof Button))
			button = (Button) view;
	}

	@Override
	public final void onClick(View view)
	{
		int id = view.getId();
		if (id == R.string.downmng_options_detail)
		{
			// The detail screen receives the package name under the PKG extra.
			Intent intent = new Intent(activity, DetailActivity.class);
			intent.putExtra("PKG", record.pkgname);
			activity.startActivity(intent);
		} else if (id == R.string.downmng_options_install)
			DownloadQueueActy.installDownloaded(activity, record, button);
		else if (id == R.string.downmng_options_uninstall)
			DownloadQueueActy.uninstallPackage(activity, record.pkgname);
		else if (id == R.string.downmng_options_install_unwash)
		{
			DownloadQueueActy.installAlternateVersion(activity, record, button);
		} else
		{
			if (id == R.string.downmng_options_install_washed)
			{
				DownloadQueueActy.installDownloaded(activity, record, button);
				return;
			}
			if (id == R.string.downmng_options_delete
					|| id == R.id.deleteButton)
			{
				// Nothing is deleted here; only the dialog's confirm button posts the delete
				// through ConfirmDeleteListener.
				new DialogBuilder(activity)
						.setTitleRes(
								R.string.downmng_options_delete_dialog_title)
						.setDefaultMessage()
						.setPositiveButton(R.string.confirm,
								new ConfirmDeleteListener(this))
						.setNeutralButton(R.string.cancel).show();

			} else if (view.getId() == R.string.downmng_options_upgrade)
				return;
			else if (id == R.string.report)
			{
				DownloadQueueActy.reportApp(activity, record);
				return;
			}
		}
	}
}
