/*
 * Keeps the indicator dots in step with the banner gallery by passing each newly selected gallery
 * position to updateIndicator; losing the selection changes nothing.
 */
package com.dalvolia.acts;

import android.view.View;
import android.widget.AdapterView;

final class AppListGallerySelectedListener implements AdapterView.OnItemSelectedListener {
    final AppListActivity activity;

    AppListGallerySelectedListener(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.updateIndicator(position);
    }

    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
