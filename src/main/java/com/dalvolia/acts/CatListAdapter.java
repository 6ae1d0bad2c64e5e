/*
 * Builds the rows of the category list from CatApp's categoryItems, in the same way as the app
 * list adapter. A null list shows one waiting row. Otherwise there is one row per category, and a
 * footer row follows when the last category still has a JSON URL. The footer is a spinner while
 * CatApp is loading and a "more" row when it is not.
 */
package com.dalvolia.acts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.acts.item.CategoryItemView;
import com.dalvolia.acts.protectors.ProtectViews;

final class CatListAdapter extends BaseAdapter {

	final CatApp app;
	
	CatListAdapter(CatApp catapp) {
		super();
		app = catapp;
	}

	/**
	 * Counts one row per category, plus a footer when the last category's JSON URL is non-null. A
	 * null or empty list gives 1. Example: 10 categories, the last with a URL, gives 11.
	 */
	public final int getCount() {
		int count = 1;
		if (app.categoryItems != null && app.categoryItems.size() != 0) {
			int size = app.categoryItems.size();
			String lastUrl = app.categoryItems.get(app.categoryItems.size() - 1).getJsonUrl();
			count = lastUrl == null ? size : size + 1;
		}
		return count;
	}

	/**
	 * Returns the position rather than the category; the data is read from categoryItems in
	 * getView.
	 */
	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View catItem = null;
		if (app.categoryItems == null) {
			catItem = ProtectViews.waitingView(parent);
		} else if (position >= app.categoryItems.size()) {
			if (app.loading) {
				catItem = ProtectViews.waitingView(parent);
				catItem.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				catItem.setBackgroundColor(Color.TRANSPARENT);
				catItem.setClickable(false);
			} else {
				Context ctx = parent.getContext();
				TextView txtView = new TextView(ctx);
				txtView.setText( R.string.applist_item_more);
				txtView.setGravity(Gravity.CENTER);
				txtView.setTextSize( 18F);
				if (position % 2 == 0) {
					txtView.setBackgroundResource(R.drawable.list_selector);
				} else {
					txtView.setBackgroundResource(R.drawable.listsndstyle);
				}
				catItem = txtView;
			}
		} else {
			CategoryItemView categoryView;
			// Only a CategoryItemView can be recycled, since footer rows are different view types.
			if (convertView instanceof CategoryItemView) {
				categoryView = (CategoryItemView)convertView;				
			} else {
				// Assumes the list's context is an Activity, or the cast throws.
				Activity act = (Activity)parent.getContext();
				categoryView = new CategoryItemView(act);
			}
			catItem = categoryView;
			
			// Alternating backgrounds by position parity, matching the app list.
			if (position % 2 == 0) {
				categoryView.setBackgroundResource(R.drawable.list_selector);
			} else {
				categoryView.setBackgroundResource(R.drawable.listsndstyle);
			}
			categoryView.bindCategory(app.categoryItems.get(position));
		}
		return catItem;
	}
}
