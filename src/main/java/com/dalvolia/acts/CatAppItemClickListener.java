/*
 * Handles taps on CatApp's list according to its mode: with listUrl set a row opens app details,
 * and with catUrl set it opens the category. A tap at or past the list size is the footer, which
 * requests the next page from the last item's URL when one is present. Taps before the first page
 * has loaded are ignored.
 */
package com.dalvolia.acts;

import android.view.View;
import android.widget.AdapterView;

import com.dalvolia.model.AppInfo;
import com.dalvolia.model.AppResource;

//列表的响应事件
final class CatAppItemClickListener implements AdapterView.OnItemClickListener {
    final CatApp activity;

    CatAppItemClickListener(CatApp catApp) {
        activity = catApp;
    }

    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if(activity.listUrl != null) {
            if(activity.listItems != null) {
                // With 10 items the footer is position 10, and the item at index 9 holds the
                // next-page URL.
                if(position >= activity.listItems.size()) {
                    final AppInfo app = activity.listItems
                            .get(activity.listItems.size() - 1);
                    final String url = app.getCategoryUrl();
                    if(url != null) {
                        CatApp.requestList(activity, url);
                    }
                } else {
                    CatApp.openAppDetail(activity, activity.listItems.get(position));
                }
            }
        } else if(activity.catUrl != null) {
            if(activity.categoryItems != null) {
                if(position >= activity.categoryItems.size()) {
                    final AppResource app = activity.categoryItems
                            .get(activity.categoryItems.size() - 1);
                    final String url = app.getJsonUrl();
                    if(url != null) {
                        CatApp.requestList(activity, url);
                    }
                } else {
                    CatApp.openCategory(activity, activity.categoryItems.get(position));
                }
            }
        }
    }
}
