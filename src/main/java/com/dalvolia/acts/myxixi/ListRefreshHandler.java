package com.dalvolia.acts.myxixi;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalvolia.R;

/**
 * Message 1 publishes the installed list and message 2 the APK list. The count bar is updated only
 * when the matching list is the visible one.
 */
final class ListRefreshHandler extends Handler{
    ListRefreshHandler(MyXixiActivity activity) {
        super();
        this.activity = activity;
    }
    
    final MyXixiActivity activity;
    
    @Override
    public final void dispatchMessage(Message msg) {
        if (msg.what == 1) {
            if (activity.findViewById(R.id.installedList).getVisibility() == View.VISIBLE) {
                if (activity.installedApps.size() == 0) {
                    (activity.findViewById(R.id.appcnt)).setVisibility(View.GONE);
                }else {
                    TextView view = activity.findViewById(R.id.appcnt);
                    
                    view.setVisibility(View.VISIBLE);
                    view.setText(activity.getString(R.string.myxixi_list_app_cnt, activity.installedApps.size()));
                    
                }
            }
            // The adapter shares the activity's list instead of copying it.
            activity.installedAdapter.setItems(activity.installedApps);
            activity.installedAdapter.notifyDataSetChanged();
        }
        if (msg.what == 2) {
            if (activity.findViewById(R.id.apkList).getVisibility() == View.VISIBLE) {
                if (activity.apkFiles.size() == 0) {
                    (activity.findViewById(R.id.appcnt)).setVisibility(View.GONE);
                }else {
                    TextView view = activity.findViewById(R.id.appcnt);
                    
                    view.setVisibility(View.VISIBLE);
                    view.setText(activity.getString(R.string.myxixi_list_apk_cnt, activity.apkFiles.size()));
                
                }
            }
            activity.apkAdapter.setItems(activity.apkFiles);
            activity.apkAdapter.notifyDataSetChanged();
        }
    }
}
