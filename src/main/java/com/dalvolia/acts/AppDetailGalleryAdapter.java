package com.dalvolia.acts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dalvolia.acts.item.AppHotListItem;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.model.AppRef;
import com.dalvolia.util.DebugLog;

/**
 * Circular gallery adapter; positions wrap round the screenshots list, and a single waiting view
 * shows until the list is loaded.
 */
final class AppDetailGalleryAdapter extends BaseAdapter
{
	final AppDetailActivity activity;

	AppDetailGalleryAdapter(AppDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final int getCount()
	{
		// a very large count lets the gallery scroll round and round
		return activity.screenshots == null ? 1 : 268435455;
	}

	@Override
	public final Object getItem(int position)
	{
		// Returns the boxed virtual position, not the screenshot; a caller wanting the AppRef must
		// apply the same modulo.
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// Ids equal the virtual position, so the same screenshot gets a different id on each lap.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// An empty but non-null list still gets the huge count from getCount, so every position
		// shows a waiting view.
		if(activity.screenshots != null && this.activity.screenshots.size() != 0)
		{
			AppHotListItem listItem;
			// Maps the huge virtual position back into the list; with 3 screenshots, position 7 shows
			// item 1.
			int pos = position % activity.screenshots.size();
			// Read at bind time; before the gallery has been laid out this is 0.
			int width = parent.getWidth();
			DebugLog.logDebug("appdetail convertView " + convertView);
			// Only an AppHotListItem can be reused; a recycled waiting view must be replaced with
			// a new item.
			if(convertView instanceof AppHotListItem)
			{
				v = listItem = (AppHotListItem) convertView;
				DebugLog.logDebug("appdetail convertview");
			}
			else
			{
				DebugLog.logDebug("appdetail new AppHotListItem");
				v = listItem = new AppHotListItem((Activity) parent.getContext(), false);
			}
			// Each item takes the gallery's full width, so one comment fills the screen at a time.
			listItem.setLayoutParams(new Gallery.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT));

			// Every list entry must be an AppRef, or this cast throws.
			listItem.bind((AppRef) activity.screenshots.get(pos));
		}
		else
		{
			// Covers both a null list and an empty one, either of which would otherwise make the
			// modulo divide by zero.
			v = ProtectViews.waitingView(parent);
			v.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		return v;
	}
}
