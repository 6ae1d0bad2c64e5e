/*
 * Highlights the indicator dot for the banner the gallery has just selected, by passing the raw
 * gallery position to CatApp.selectDot; losing the selection does nothing.
 */
package com.dalvolia.acts;

import android.view.View;
import android.widget.AdapterView;

final class CatAppGallerySelectedListener implements AdapterView.OnItemSelectedListener {
    final CatApp activity;

    CatAppGallerySelectedListener(CatApp catApp) {
        activity = catApp;
    }

    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CatApp.selectDot(activity, position);
    }

    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
