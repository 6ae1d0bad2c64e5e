package com.dalvolia.acts.myxixi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.ProtectViews;

import java.util.List;

/**
 * Shows a waiting row while items is null, a single empty-message row for an empty list, and
 * otherwise one AppInfoView per entry.
 */
final class AppListAdapter extends BaseAdapter{
    
    public AppListAdapter(MyXixiActivity activity,boolean installedMode) {
        this.activity = activity;
        this.installedMode = installedMode;
    }
    final MyXixiActivity activity;
    
    List items = null;
    boolean installedMode = true;
    
    public final void setItems(List items) {
        this.items = items;
    }
    
    @Override
	public final int getCount() {
        // Null and empty both count as one row, the placeholder that getView draws.
        return (items == null || items.size() == 0) ? 1  : (items.size());
    }
    
    @Override
	public final Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
	public final long getItemId(int position) {
        return position;
    }
    
    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (items == null) {
            parent.getContext().getResources();
            view = ProtectViews.waitingView(parent);
        }else {
            if (items.size() == 0) {
                view = activity.createEmptyView(parent,installedMode ? parent.getContext().getString(R.string.myxixi_emptyitem_apptxt) :parent.getContext().getString(R.string.myxixi_emptyitem_apktxt));
            }else {
                AppInfoView row = null;
                // Only AppInfoView rows are reused; placeholder views are replaced with a fresh
                // row.
                if (convertView instanceof AppInfoView) {
                    row = (AppInfoView)convertView;
                    view = row;
                }else {
                    row = new AppInfoView(parent.getContext(),installedMode);
                    view = row;
                }
                row.setAppInfo((AppEntry)items.get(position));
            }
        }
        return view;
    }
}
