/*
 * Turns background load results into UI updates for AppListActivity. The list and banner callbacks
 * post MSG_LOAD and MSG_BANNER here, and MSG_REFRESH redraws the rows that are on screen. MSG_LOAD
 * either takes the first page as the activity's list or appends a later page to it, then tells the
 * matching adapter to redraw. MSG_BANNER stores the banner items, resets the gallery and rebuilds
 * one indicator dot per item. The handler reads and writes the activity's fields directly.
 */
package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.acts.item.AppListItemView;
import com.dalvolia.model.AppInfo;
import com.dalvolia.model.AppRef;
import com.dalvolia.model.AppResource;

import java.util.ArrayList;
import java.util.List;

final class AppListActivityHandler extends Handler {
    final AppListActivity activity;

    AppListActivityHandler(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    /**
     * Overriding dispatchMessage sends each message straight to the what checks below, so a
     * Runnable posted to this handler is not run here.
     */
    @Override
    public final void dispatchMessage(Message msg) {
        if(msg.what==AppListActivity.MSG_LOAD) {
            activity.loading = false;
            List<?> ls = (List<?>) msg.obj;
            List cs = null;
            BaseAdapter adapter = null;
            // The mode is picked by which URL the activity holds, and listUrl wins when both are
            // set. If neither is set, cs and adapter stay null and the page changes nothing.
            if(activity.listUrl != null) {
                cs = activity.appItems;
                if(activity.appItems == null) {
                    // On the first page the received list itself becomes the activity's list while
                    // cs stays null, so it is not appended a second time below.
                    activity.appItems = (List<AppInfo>) ls;
                }
                adapter = activity.appAdapter;
            } else if(activity.categoryUrl != null) {
                cs = activity.cachedItems;
                if(activity.cachedItems == null) {
                    activity.cachedItems = (List<AppResource>) ls;
                }
                adapter = activity.categoryAdapter;
            }

            // An empty or failed first page shows the retry view. An empty later page only
            // redraws the list and shows a "no more" toast.
            if(ls == null || ls.size() == 0) {
                if(cs == null) {
                    activity.showLoadingView();
                } else {
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(activity, activity
                        .getString(R.string.applist_not_news),
                        Toast.LENGTH_SHORT).show();
                }
            } else {
                if(cs != null) {
                    cs.addAll(ls);
                }
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if(msg.what==AppListActivity.MSG_BANNER) {
            List<?> ls = (List<?>) msg.obj;
            if(ls == null || ls.size() == 0) {
                // An empty result calls refresh only when no banner has been shown yet; a later
                // empty result keeps the old banners.
                if(activity.adItems == null) {
                    activity.refresh();
                }
            } else {
                activity.adItems = (List<AppRef>) ls;
                if(activity.bannerAdapter != null) {
                    activity.bannerAdapter.notifyDataSetChanged();
                }

                try {
                    final Gallery g = (Gallery) activity.rootLayout.findViewById(R.id.gallery);
                    // The selection is reset to 0.
                    g.setSelection(0);
                } catch(Throwable e) {

                }

                // The dots of an earlier banner result are removed before the new set is added.
                final LinearLayout ll = activity.findViewById(R.id.gallerySelected);
                ll.removeAllViews();
                if(activity.indicatorDots == null) {
                    activity.indicatorDots = new ArrayList<View>();
                }
                activity.indicatorDots.clear();
                // One grey 7 by 7 pixel dot with a 10 pixel right margin is made per banner item.
                // With 4 items there are 4 dots, kept in indicatorDots in banner order.
                for(int i = 0; i < activity.adItems.size(); i++) {
                    final View v = new View(activity);
                    v.setBackgroundColor(0xff8b8b8b);
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, 7);
                    lp.rightMargin = 10;
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    ll.addView(v, lp);
                    activity.indicatorDots.add(v);
                }
            }
        } else if(msg.what == AppListActivity.MSG_REFRESH) {
            if(activity.appAdapter == null || activity.appList == null) {
                return;
            }
            // Only the child views currently attached to the list are walked.
            for(int i = 0; i < activity.appList.getChildCount(); i++) {
                final View v = activity.appList.getChildAt(i);
                if(v instanceof AppListItemView) {
                    final AppListItemView av = (AppListItemView) v;
                    av.updateActionButton();
                }
            }
        }
    }
}
