/*
 * Applies background results and UI events to CatApp on the handler's thread. List pages arrive as
 * MSG_SHOW_LIST and either become the first page or are appended to the current app or category
 * list. Banners arrive as MSG_SHOW_BANNER and reset the gallery and its dots. MSG_SEARCH_URL
 * starts a search list load and records the keyword, MSG_REFRESH redraws visible rows unless the
 * activity is paused, and MSG_ERROR shows the retry view.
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
import com.dalvolia.db.records.SearchHistoryRecord;
import com.dalvolia.model.AppInfo;
import com.dalvolia.model.AppRef;
import com.dalvolia.model.AppResource;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

final class CatAppHandler extends Handler {
    final CatApp activity;

    CatAppHandler(CatApp catApp) {
        activity = catApp;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        if(msg.what==CatApp.MSG_SHOW_LIST) {
            activity.loading = false;
            List<?> ls = (List<?>) msg.obj;
            List cs = null;
            BaseAdapter adapter = null;
            // Which list receives the page depends on which URL is set, and listUrl wins when both
            // are.
            if(activity.listUrl != null) {
                cs = activity.listItems;
                if(activity.listItems == null) {
                    // The first page itself becomes the list while cs stays null, so it is not
                    // appended a second time below.
                    activity.listItems = (List<AppInfo>) ls;
                }
                adapter = activity.listAdapter;
            } else if(activity.catUrl != null) {
                cs = activity.categoryItems;
                if(activity.categoryItems == null) {
                    activity.categoryItems = (List<AppResource>) ls;
                }
                adapter = activity.catAdapter;
            }

            // A failed first page shows the retry view, an empty one the "no app" view. An empty
            // later page shows a "no more" toast.
            if(ls == null || ls.size() == 0) {
                if(cs == null) {
                    if(ls == null) CatApp.showLoadingView(activity); else CatApp.showNoAppView(activity);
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
        } else if(msg.what==CatApp.MSG_SHOW_BANNER) {
            final List<?> ls = (List<?>) msg.obj;
            if(ls == null || ls.size() == 0) {
                // An empty banner result calls refresh only if no banners were shown yet.
                if(activity.adItems == null) {
                    activity.refresh();
                }
            } else {
                activity.adItems = (List<AppRef>) ls;

                final Gallery g = activity.findViewById(R.id.gallery);
                // galleryAdapter and the gallery view must already exist, since neither is
                // null-checked here.
                activity.galleryAdapter.notifyDataSetChanged();
                // pos is the largest multiple of the banner count not above 134217727, so the
                // click listener's modulo maps it to banner 0. With 5 banners the remainder is 2
                // and pos is 134217725.
                final int pos = 134217727 - 134217727 % activity.adItems.size();
                g.setSelection(pos);

                // The dots of an earlier banner result are removed before the new set is added.
                final LinearLayout ll = activity.findViewById(R.id.gallerySelected);
                ll.removeAllViews();
                if(activity.dotViews == null) {
                    activity.dotViews = new ArrayList<View>();
                }
                activity.dotViews.clear();
                // One grey 7 by 7 pixel dot with a 10 pixel right margin is made per banner, kept
                // in dotViews in banner order.
                for(int i = 0; i < activity.adItems.size(); i++) {
                    final View v = new View(activity);
                    v.setBackgroundColor(0xff8b8b8b);
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, 7);
                    lp.rightMargin = 10;
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    ll.addView(v, lp);
                    activity.dotViews.add(v);
                }
            }
        } else if(msg.what == CatApp.MSG_REFRESH) {
            // A refresh that arrives while paused is only recorded in pendingRefresh, not applied.
            if(activity.paused) {
                activity.pendingRefresh = true;
                return;
            }
            activity.pendingRefresh = false;
            if(activity.listAdapter == null || activity.listView == null) {
                return;
            }
            // Only the row views currently attached to listView are updated.
            for(int i = 0; i < activity.listView.getChildCount(); i++) {
                final View v = activity.listView.getChildAt(i);
                if(v instanceof AppListItemView) {
                    final AppListItemView av = (AppListItemView) v;
                    av.updateActionButton();
                }
            }
        } else if(msg.what == CatApp.MSG_SEARCH_URL) {
            // msg.obj must be the search list URL string, and activity.keyword must be non-null
            // because it is trimmed before it is saved to history.
            activity.listUrl = (String) msg.obj;
            CatApp.requestList(activity, activity.listUrl);
            DebugLog.logDebug("#############get search list...............");
            SearchHistoryRecord.addWord(activity.keyword.trim());
        } else if(msg.what == CatApp.MSG_ERROR) {
            CatApp.showLoadingView(activity);
        }
    }
}
