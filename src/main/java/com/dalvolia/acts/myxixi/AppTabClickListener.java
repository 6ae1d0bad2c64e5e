package com.dalvolia.acts.myxixi;

import android.view.View;
import android.widget.TextView;

import com.dalvolia.R;

/**
 * Switches to the installed tab, updating the count bar and selection state and swapping list
 * visibility.
 */
final class AppTabClickListener  implements View.OnClickListener{
    AppTabClickListener(MyXixiActivity activity) {
        this.activity = activity;
    }
    final MyXixiActivity activity;
    
    @Override
	public final void onClick(View v) {
        // A null list means the scan has not finished, so it is treated like an empty one.
        if (activity.installedApps == null ||  activity.installedApps.size() == 0) {
            (activity.findViewById(R.id.appcnt)).setVisibility(View.GONE);
        }else {
            TextView view = activity.findViewById(R.id.appcnt);
            
            view.setVisibility(View.VISIBLE);
            view.setText(activity.getString(R.string.myxixi_list_app_cnt, activity.installedApps.size()));
        }
        
        v.setSelected(true);
        activity.findViewById(R.id.apkbutton).setSelected(false);
        
        activity.findViewById(com.dalvolia.R.id.installedList).setVisibility(View.VISIBLE);
        activity.findViewById(com.dalvolia.R.id.apkList).setVisibility(View.INVISIBLE);
    }
}
