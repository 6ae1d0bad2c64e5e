package com.dalvolia.acts.myxixi;

import android.view.View;
import android.widget.TextView;

import com.dalvolia.R;

/**
 * Switches to the APK tab, the mirror of AppTabClickListener.
 */
final class ApkTabClickListener implements View.OnClickListener{
    ApkTabClickListener(MyXixiActivity activity) {
        this.activity = activity;
    }
    final MyXixiActivity activity;
    
    @Override
	public final void onClick(View v) {
        // A null list, before the scan finishes, hides the count like an empty one.
        if (activity.apkFiles == null || activity.apkFiles.size() == 0) {
            (activity.findViewById(R.id.appcnt)).setVisibility(View.GONE);
        }else {
            TextView view = activity.findViewById(R.id.appcnt);
            
            view.setVisibility(View.VISIBLE);
            view.setText(activity.getString(R.string.myxixi_list_apk_cnt, activity.apkFiles.size()));
        }
        
        v.setSelected(true);
        activity.findViewById(R.id.appbutton).setSelected(false);

        activity.findViewById(com.dalvolia.R.id.installedList).setVisibility(View.INVISIBLE);
        activity.findViewById(com.dalvolia.R.id.apkList).setVisibility(View.VISIBLE);
    }
}
