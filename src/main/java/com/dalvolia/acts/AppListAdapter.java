/*
 * Builds the rows of the app list from the list held by CatApp. CatApp owns the data and the
 * loading flag, and this adapter only reads them each time the list asks for a count or a row. A
 * null list shows a single waiting row. A non-empty list shows one row per app, plus a footer row
 * when the last item still has a category URL. That footer is a spinner while loading and a "more"
 * text row otherwise.
 */
package com.dalvolia.acts;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.acts.item.AppListItemView;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.util.DebugLog;

final class AppListAdapter extends BaseAdapter {
	final CatApp app;

	AppListAdapter(final CatApp catapp) {
		super();
		app = catapp;
	}

	/**
	 * Counts one row per app, plus one footer row when the last item's category URL is non-null; a
	 * null or empty list still gives 1 so a placeholder row appears. Example: 20 items whose last
	 * has a URL gives 21, with row 20 as the footer.
	 */
	public final int getCount() {
		int count = 1;
		if (app.listItems != null && app.listItems.size() != 0) {
			int size = app.listItems.size();
			String lastUrl = app.listItems
					.get(app.listItems.size() - 1).getCategoryUrl();
			count = lastUrl == null ? size : size + 1;
		}
		return count;
	}

	/**
	 * The position itself is returned, not the app item, so callers must look items up in
	 * listItems.
	 */
	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View rtnView = null;
		AppListItemView listItem = null;
		TextView txtView = null;
		if (app.listItems == null) {
			rtnView = ProtectViews.waitingView(parent);
		} else if (position >= app.listItems.size()) {
			if (app.loading) {
				rtnView = ProtectViews.waitingView(parent);
				// The waiting view is given list layout params here because it sits inside an
				// AbsListView; it is also made non-clickable so tapping it while loading does
				// nothing.
				rtnView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				rtnView.setBackgroundColor(Color.TRANSPARENT);
				rtnView.setClickable(false);
			} else {
				txtView = new TextView(parent.getContext());
				txtView.setText(R.string.applist_item_more);
				txtView.setGravity(Gravity.CENTER);
				txtView.setTextSize(18F);
				// Even and odd rows get different backgrounds, giving the list its alternating
				// stripes.
				if (position % 2 == 0) {
					txtView.setBackgroundResource(R.drawable.list_selector);
				} else {
					txtView.setBackgroundResource(R.drawable.listsndstyle);
				}
				rtnView = txtView;
			}
		} else {
			DebugLog.logDebug("listBusy=" + app.dataLoaded);
			// Only an AppListItemView is reused, because footer rows are TextViews or waiting
			// views and cannot be rebound to an app.
			if (convertView instanceof AppListItemView) {
				DebugLog.logDebug("catapp convertView instanceof AppListItem");
				listItem = (AppListItemView) convertView;
			} else {
				DebugLog.logDebug("catapp new AppListItem");
				// The cast requires the list to be hosted directly in an Activity context.
				listItem = new AppListItemView((Activity) parent.getContext(),
						app.hotCache, app.dataLoaded, null);
			}
			rtnView = listItem;
			if (position % 2 == 0) {
				rtnView.setBackgroundResource(R.drawable.list_selector);
			} else {
				rtnView.setBackgroundResource(R.drawable.listsndstyle);
			}
			listItem.bindApp(app.listItems.get(position));
		}
		return rtnView;
	}
}
