package com.dalvolia.acts;

import android.view.View;
import android.widget.AdapterView;

final class CatAppGalleryClickListener implements AdapterView.OnItemClickListener {
    final CatApp activity;

    CatAppGalleryClickListener(CatApp catApp) {
        activity = catApp;
    }

    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The modulo maps a position on the wrapped gallery back onto the banner list.
        if(activity.adItems != null) {
            CatApp.openAppDetail(activity, activity.adItems.get(position % activity.adItems.size()).getAppInfo());
        }
    }
}
