/*
 * Supplies banner cells for the activity's gallery from adItems, binding each AppRef into an
 * AppHotListItem that fills the gallery. Until banners arrive it reports a single waiting cell.
 * Any exception while building a cell falls back to the same waiting view rather than propagating.
 */
package com.dalvolia.acts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dalvolia.acts.item.AppHotListItem;
import com.dalvolia.acts.protectors.ProtectViews;

final class AppListGalleryAdapter extends BaseAdapter {
    final AppListActivity activity;

    AppListGalleryAdapter(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    public final int getCount() {
        // Null adItems gives 1 so the waiting cell shows; otherwise the count equals the banner
        // count.
        return activity.adItems == null ? 1 : activity.adItems.size();
    }

    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            View v = null;
            if(activity.adItems == null) {
                v = ProtectViews.waitingView(parent);
                Gallery.LayoutParams lp = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
                v.setLayoutParams(lp);
            } else {
                // Positions past the end wrap around: with 3 banners, position 7 becomes 7 % 3 =
                // 1.
                if(position > activity.adItems.size() - 1) {
                    position = position % activity.adItems.size();
                }

                AppHotListItem siv = null;
                if(convertView instanceof AppHotListItem) {
                    siv = (AppHotListItem) convertView;
                } else {
                    Activity c = (Activity) parent.getContext();
                    siv = new AppHotListItem(c, true);
                }

                // Layout params are set on every bind, recycled cells included, so each cell fills
                // the gallery.
                Gallery.LayoutParams egp = new Gallery.LayoutParams(
                        Gallery.LayoutParams.FILL_PARENT,
                        Gallery.LayoutParams.FILL_PARENT);
                siv.setLayoutParams(egp);
                siv.bind(activity.adItems.get(position));
                v = siv;
            }

            return v;


        } catch(Exception e) {
            final View v = ProtectViews.waitingView(parent);
            Gallery.LayoutParams lp = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
            v.setLayoutParams(lp);
            return v;
        }
    }
}
