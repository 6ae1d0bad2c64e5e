/*
 * Retries every load that has not yet produced data. It hides the retry view, then requests the
 * app list, the category list and the banner again for each part whose items are still null and
 * whose URL is set.
 */
package com.dalvolia.acts;

import android.view.View;

final class AppListRetryClickListener implements View.OnClickListener {
    final AppListActivity activity;

    AppListRetryClickListener(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    public final void onClick(View view) {
        activity.loadingView.setVisibility(View.GONE);
        if(activity.appItems == null && activity.listUrl != null) {
            activity.loadAppList(activity.listUrl);
        }
        if(activity.cachedItems == null && activity.categoryUrl != null) {
            activity.loadAppList(activity.categoryUrl);
        }
        if(activity.hotUrl != null && activity.adItems == null) {
            activity.loadBanner(activity.hotUrl);
        }
    }
}
