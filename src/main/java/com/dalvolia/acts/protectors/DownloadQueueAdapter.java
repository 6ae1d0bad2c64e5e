/*
 * Builds the rows of the downloaded list from DownloadQueueActy.downloadedRecords, treating the
 * first size minus installedCount entries as uninstalled and the rest as installed. getCount,
 * getView and isEnabled each work out the same layout: an optional uninstalled header at row 0,
 * the uninstalled records, the installed header, then the installed records. Row positions are
 * mapped back to record indexes by subtracting the headers above them. While the activity is
 * refreshing or pendingRecords is null, a single waiting row is shown. Each record row gives its
 * record index to an InstallButtonClickListener, so that index must match downloadedRecords order.
 */
package com.dalvolia.acts.protectors;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.records.DownLoadInfoRecord;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.WashVersion;

/**
 * Adapter for the downloaded list. installedCount is the number of installed items, and the rest are
 * uninstalled.
 */
final class DownloadQueueAdapter extends BaseAdapter
{
	final DownloadQueueActy activity;

	public DownloadQueueAdapter(DownloadQueueActy download)
	{
		activity = download;
	}

	@Override
	public final int getCount()
	{
		// The activity's count text is refreshed each time the list asks for its size.
		activity.updateCountText();
		int count;
		if (activity.pendingRecords == null)
		{
			count = 1; // pending info not loaded, one waiting row
		} else
		{
			// One header row is added, or two when both groups are non-empty. For example, 5
			// records with installedCount 3 give 7 rows.
			count = activity.downloadedRecords.size();
			if (count != 0)
			{
				if (count != activity.installedCount && activity.installedCount != 0)
				{
					count += 2;
				} else
				{
					count++;
				}
			}
		}

		return count;
	}

	@Override
	public final Object getItem(int i)
	{
		return i;
	}

	@Override
	public final long getItemId(int i)
	{
		return i;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewgroup)
	{
		if (activity.refreshing || activity.pendingRecords == null)
		{
			activity.getResources();
			return ProtectViews.waitingView(viewgroup);
		}

		/*
		 * Rows: the uninstalled group header (only when there are uninstalled
		 * items), the uninstalled items, the installed group header, then the
		 * installed items.
		 */

		int uninstalledCount = activity.downloadedRecords.size()
				- activity.installedCount;
		View row = null;
		// The installed header follows the uninstalled header and records, e.g. 2 uninstalled
		// records put it at position 3, while 0 uninstalled records put it at position 0.
		if (position == 0 && uninstalledCount > 0)
		{
			// show 卸载应用
			TextView tv = new TextView(viewgroup.getContext());
			row = tv;
			tv.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.background_drawable));
			tv.setTextColor(Color.BLACK);
			tv.setText(activity.getString(R.string.downmng_uninstall_group,
					activity.downloadedRecords.size()
							- activity.installedCount));
			tv.setPadding(
					AndroidUtils.dipToPx(viewgroup.getContext(), 10), 0, 0, 0);
		} else if (position == uninstalledCount + (uninstalledCount > 0 ? 1 : 0))
		{
			// show 安装
			TextView tv = new TextView(viewgroup.getContext());
			row = tv;
			tv.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.background_drawable));
			tv.setTextColor(Color.BLACK);
			tv.setText(activity.getString(R.string.downmng_install_group,
					activity.installedCount));
			tv.setPadding(
					AndroidUtils.dipToPx(viewgroup.getContext(), 10), 0, 0, 0);
		} else
		{
			// Off ajust
			int recordIndex = 0;
			// upto uninstall area
			if (uninstalledCount == 0)
			{
				// With no uninstalled header, only the installed header at row 0 sits above the
				// record.
				recordIndex = position - 1;
			}
			// upto pass uninstall area
			else
			{
				// inner uninstall area ahead
				if (uninstalledCount > 0 && position < uninstalledCount + 1)
				{
					// Positions 1 to uninstalledCount have only the uninstalled header above them.
					recordIndex = position - 1;
				} else
				// pass uninstall/install headering area
				{
					// Two headers lie above, e.g. with 2 uninstalled records, position 4 maps to
					// record index 2, the first installed record.
					recordIndex = position - 2;
				}
			}

			DownLoadInfoRecord downloadinfo = null;
			// An index outside the list throws and is swallowed, leaving downloadinfo null so a
			// no-app message row is shown instead.
			try
			{
				downloadinfo = (DownLoadInfoRecord) activity.downloadedRecords
						.get(recordIndex);
			} catch (Exception exception)
			{
			}
			if (downloadinfo == null)
			{
				row = ProtectViews.textMessageView(viewgroup,
						activity.getString(R.string.no_app));
			} else
			{
				// A recycled row is reused only when it is a LinearLayout; header rows are
				// TextViews and get replaced by a fresh inflation.
				if (view != null && (view instanceof LinearLayout))
				{
					row = (LinearLayout) view;
				} else
				{
					row = (LinearLayout) activity.getLayoutInflater().inflate(
							R.layout.installed, null);
				}

				// Striping follows the record index rather than the row position, so header rows
				// do not shift the pattern.
				if ((recordIndex & 1) != 0) // beautify listView
				{
					((LinearLayout) row.findViewById(R.id.root))
							.setBackgroundResource(R.drawable.listsndstyle);
				} else
				{
					((LinearLayout) row.findViewById(R.id.root))
							.setBackgroundResource(R.drawable.list_selector);
				}
				ImageView imageview = (ImageView) row.findViewById(R.id.icon);
				// A non-null return is shown at once; otherwise the default icon stays until
				// ImageViewDrawableCallback sets the loaded one.
				Drawable drawable = activity.helper.loadDrawableAsync(
						downloadinfo.getSavefile(),
						new ImageViewDrawableCallback(activity, imageview));
				if (drawable != null)
					imageview.setImageDrawable(drawable);
				else
					imageview.setImageDrawable(activity.defaultIcon);
				((TextView) row.findViewById(R.id.appname))
						.setText(downloadinfo.getAppname());
				TextView textview = (TextView) row
						.findViewById(R.id.appversionsize);
				textview.setText(activity.getString(
						R.string.downmng_version,
						downloadinfo.getAppversion()));
				Button playbutton = (Button) row.findViewById(R.id.install);
				// Status 0 offers install, 1 shows a disabled installing button, and any other
				// value depends on whether WashVersion reports the package installed, which also
				// appends a description string rendered as HTML.
				if (downloadinfo.getInstallstatus() == 0)
				{
					playbutton.setText(R.string.downmng_install);
					playbutton.setEnabled(true);
				} else if (downloadinfo.getInstallstatus() == 1)
				{
					playbutton.setText(R.string.downmng_installing);
					playbutton.setEnabled(false);
				} else
				{
					if (WashVersion.isWashInstalled(activity,
							downloadinfo.pkgname))
					{
						playbutton.setText(R.string.start);
						playbutton.setEnabled(true);
						textview.setText(Html.fromHtml(activity.getString(
								R.string.downmng_version, downloadinfo
										.getAppversion())
								+ activity
										.getString(R.string.downloaded_item_desc_wash)));
					} else
					{
						playbutton.setText(R.string.downmng_install);
						playbutton.setEnabled(true);
						textview.setText(Html.fromHtml(activity.getString(
								R.string.downmng_version, downloadinfo
										.getAppversion())
								+ activity
										.getString(R.string.downloaded_item_desc_unwash)));
					}

				}
				// InstallButtonClickListener reads downloadedRecords at recordIndex, so this index
				// must stay in step with the list order.
				playbutton.setOnClickListener(new InstallButtonClickListener(
						activity, recordIndex, playbutton));
				((Button) row.findViewById(R.id.old))
						.setVisibility(View.GONE);
			}
		}
		return row;
	}

	@Override
	public final boolean isEnabled(int position)
	{
		// 卸载应用 & 安装 group heading area not enabled
		int uninstalledCount = activity.downloadedRecords.size()
				- activity.installedCount;
		// Header rows are not clickable; position 0 is a header in both layouts, and the second
		// test finds the installed header.
		if (position == 0 || position == uninstalledCount
				+ (uninstalledCount > 0 ? 1 : 0))
		{
			return false;
		}
		return true;
	}

}
