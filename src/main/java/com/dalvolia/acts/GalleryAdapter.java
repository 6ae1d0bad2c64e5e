package com.dalvolia.acts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dalvolia.acts.item.AppHotListItem;
import com.dalvolia.acts.protectors.ProtectViews;

/**
 * Feeds the ad gallery from CatApp's adItems. While the list is null the gallery holds a single
 * waiting view. Once the list is set, the count becomes huge and each position wraps onto the ads
 * with a modulo, so the gallery can scroll in either direction as if the ads repeat without end.
 */
final class GalleryAdapter extends BaseAdapter {

	final CatApp app;
	
	GalleryAdapter(CatApp catapp) {
		super();
		app = catapp;
	}

	public final int getCount() {
		// The gallery shows one waiting cell until the ads arrive.
		if (app.adItems == null)
			return 1;
		else
			// a very large count lets the gallery scroll around endlessly
			return Integer.MAX_VALUE >>3;
	}

	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	public final View getView(int position, View convertView, ViewGroup parent) {
		View rtnView = null;
		AppHotListItem listItem = null;
		if (app.adItems == null) {
			rtnView = ProtectViews.waitingView(parent);
			rtnView.setLayoutParams(new android.widget.Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			// Wraps the position onto the ads, so adItems must not be empty once set. Example: 3
			// ads and position 7 give index 1.
			int _position = position % app.adItems.size();
			if (convertView instanceof AppHotListItem)
				listItem = (AppHotListItem)convertView;				
			else
			{
				listItem = new AppHotListItem((Activity) parent.getContext(), true);
			}
			rtnView = listItem;
			
			// Each item is as wide as the gallery, so one ad fills the visible area at a time.
			listItem.setLayoutParams(new Gallery.LayoutParams(parent.getWidth(),		ViewGroup.LayoutParams.FILL_PARENT));
			listItem.bind(app.adItems.get(_position));
		}
		return rtnView;
	}
}
