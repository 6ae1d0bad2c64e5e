package com.dalvolia.acts;

import android.view.View;
import android.widget.AdapterView;

final class CatAppGalleryClickListener implements AdapterView.OnItemClickListener {
    final CatApp activity;

    CatAppGalleryClickListener(CatApp catApp) {
        activity = catApp;
    }

    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Uses the raw position without any modulo, so only positions smaller than the item count
        // open an app.
        if(activity.adItems != null && position < activity.adItems.size()) {
            CatApp.openAppDetail(activity, activity.adItems.get(position).getAppInfo());
        }
    }
}
