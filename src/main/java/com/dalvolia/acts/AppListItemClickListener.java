/*
 * Routes list clicks by the activity's mode: in app-list mode a row opens app details, and in
 * category mode it opens the category. A click at or past the last item is the footer row, which
 * loads the next page from the URL held by the last item, if any. Clicks before the first page
 * arrives do nothing.
 */
package com.dalvolia.acts;

import android.view.View;
import android.widget.AdapterView;

import com.dalvolia.model.AppInfo;
import com.dalvolia.model.AppResource;

final class AppListItemClickListener implements AdapterView.OnItemClickListener {
    final AppListActivity activity;

    AppListItemClickListener(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if(activity.listUrl != null) {
            if(activity.appItems != null) {
                // With 20 apps the footer is position 20, so the app at index 19 supplies the
                // next-page URL.
                if(position >= activity.appItems.size()) {
                    final AppInfo app = activity.appItems.get(activity.appItems
                        .size() - 1);
                    final String url = app.getCategoryUrl();
                    if(url != null) {
                        activity.loadAppList(url);
                    }
                } else {
                    activity.openAppDetail(activity.appItems.get(position));
                }
            }
        } else if(activity.categoryUrl != null) {
            if(activity.cachedItems != null) {
                if(position >= activity.cachedItems.size()) {
                    final AppResource app = activity.cachedItems
                        .get(activity.cachedItems.size() - 1);
                    final String url = app.getJsonUrl();
                    if(url != null) {
                        activity.loadAppList(url);
                    }
                } else {
                    activity.openCategory(activity.cachedItems.get(position));
                }
            }
        }
    }
}
