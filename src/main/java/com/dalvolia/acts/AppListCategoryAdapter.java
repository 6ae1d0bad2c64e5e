/*
 * Adapts the activity's cachedItems category list to a ListView. It adds one footer row whenever
 * the last category carries a JSON URL for a further page. The footer shows a waiting view while a
 * load runs and a "more" row otherwise. AppListItemClickListener treats a click at or past the
 * list size as a request for that next page.
 */
package com.dalvolia.acts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.acts.item.CategoryItemView;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.model.AppResource;

final class AppListCategoryAdapter extends BaseAdapter {
    final AppListActivity activity;

    AppListCategoryAdapter(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    /**
     * A null or empty list still reports one row, so the list shows a single waiting or footer
     * row. With 20 items whose last has a JSON URL, the count is 21 and row 20 is the footer.
     */
    public final int getCount() {
        if(activity.cachedItems == null || activity.cachedItems.size() == 0) {
            return 1;
        } else {
            AppResource app = activity.cachedItems
                    .get(activity.cachedItems.size() - 1);
            String url = app.getJsonUrl();
            return (url != null ? (activity.cachedItems.size() + 1)
                    : activity.cachedItems.size());
        }
    }

    /**
     * Returns the position itself; row data is read from cachedItems by position.
     */
    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if(activity.cachedItems == null) {
            v = ProtectViews.waitingView(parent);
        } else if(position >= activity.cachedItems.size()) {
            if(activity.loading) {
                v = ProtectViews.waitingView(parent);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(lp);
                v.setBackgroundColor(Color.TRANSPARENT);
                v.setClickable(false);
            } else {
                final Context c = parent.getContext();
                final TextView mt = new TextView(c);
                mt.setText(R.string.applist_item_more);
                mt.setGravity(Gravity.CENTER);
                mt.setTextSize(18);
                // Even and odd rows alternate two backgrounds, matching the category rows below.
                if(position % 2 == 0) {
                    mt.setBackgroundResource(R.drawable.list_selector);
                } else {
                    mt.setBackgroundResource(R.drawable.listsndstyle);
                }
                v = mt;
            }
        } else {
            CategoryItemView iView = null;
            // Only a recycled CategoryItemView is rebound. Footer and waiting views fail this
            // check, so a new row is built instead.
            if(convertView instanceof CategoryItemView) {
                iView = (CategoryItemView) convertView;
                v = iView;
            } else {
                Activity c = (Activity) parent.getContext();
                iView = new CategoryItemView(c);
                v = iView;
            }
            if(position % 2 == 0) {
                iView.setBackgroundResource(R.drawable.list_selector);
            } else {
                iView.setBackgroundResource(R.drawable.listsndstyle);
            }
            iView.bindCategory(activity.cachedItems.get(position));
        }
        return v;
    }
}
