/*
 * Adapts the activity's appItems to a ListView of AppListItemView rows. It adds one extra footer
 * row whenever the last app carries a category URL for the next page. While a load runs the footer
 * is a waiting view; otherwise it is a "more" row, which AppListItemClickListener turns into the
 * next page request.
 */
package com.dalvolia.acts;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.acts.item.AppListItemView;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.model.AppInfo;

final class AppListItemAdapter extends BaseAdapter {
    final AppListActivity activity;

    AppListItemAdapter(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    /**
     * Null or empty lists report one row for the waiting or footer view. With 15 apps whose last
     * has a category URL, the count is 16 and row 15 is the footer.
     */
    public final int getCount() {
        if(activity.appItems == null || activity.appItems.size() == 0) {
            return 1;
        } else {
            final AppInfo app = activity.appItems.get(activity.appItems
                    .size() - 1);
            final String url = app.getCategoryUrl();
            if(url != null) {
                return activity.appItems.size() + 1;
            } else {
                return activity.appItems.size();
            }
        }
    }

    /**
     * Returns the position itself; row data is looked up in appItems by position.
     */
    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if(activity.appItems == null) {
            v = ProtectViews.waitingView(parent);
        } else if(position >= activity.appItems.size()) {
            if(activity.loading) {
                v = ProtectViews.waitingView(parent);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(lp);
                v.setBackgroundColor(Color.TRANSPARENT);
                v.setClickable(false);
            } else {
                final TextView mt = new TextView(parent.getContext());
                mt.setText(R.string.applist_item_more);
                mt.setGravity(Gravity.CENTER);
                mt.setTextSize(18);
                if(position % 2 == 0) {
                    mt.setBackgroundResource(R.drawable.list_selector);
                } else {
                    mt.setBackgroundResource(R.drawable.listsndstyle);
                }
                v = mt;
            }
        } else {
            AppListItemView iView = null;
            // Only an AppListItemView is reused. A recycled footer or waiting view fails this
            // check, and a new row is built with the activity's resourceMap and currentActivity.
            if(convertView instanceof AppListItemView) {
                iView = (AppListItemView) convertView;
                v = iView;
            } else {
                iView = new AppListItemView((Activity) parent.getContext(),
                        activity.resourceMap, false, activity.currentActivity);
                v = iView;
            }
            // Even and odd rows alternate two backgrounds, matching the footer row.
            if(position % 2 == 0) {
                iView.setBackgroundResource(R.drawable.list_selector);
            } else {
                iView.setBackgroundResource(R.drawable.listsndstyle);
            }
            iView.bindApp(activity.appItems.get(position));
        }
        return v;
    }
}
