/*
 * Opens the detail screen of the banner app tapped in the gallery, and ignores taps before banners
 * have loaded.
 */
package com.dalvolia.acts;

import android.view.View;
import android.widget.AdapterView;

final class AppListGalleryClickListener implements AdapterView.OnItemClickListener {
    final AppListActivity activity;

    AppListGalleryClickListener(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if(activity.adItems != null) {
            // Wraps the gallery position onto the banner list: with 4 banners, position 9 gives
            // index 1.
            final int i = position % activity.adItems.size();
            if(i < activity.adItems.size()) {
                activity.openAppDetail(activity.adItems.get(i).getAppInfo());
            }
        }
    }
}
