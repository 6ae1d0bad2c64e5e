/*
 * Flips the activity's shared pieMode flag on each click, then shows either the line chart or the
 * pie chart and hides the other. If the clicked view is a Button, it is relabelled to offer the
 * opposite chart.
 */
package com.dalvolia.acts.protectors;

import android.view.View;
import android.widget.Button;

import com.dalvolia.R;

final class ChartToggleListener implements View.OnClickListener {
	
	final PermissionHistoryActivity activity;
	
	ChartToggleListener(PermissionHistoryActivity value){
		activity = value;
	}

	@Override
	public void onClick(View view) {
		activity.pieMode = !activity.pieMode;
		activity.findViewById(R.id.xycharline).setVisibility(activity.pieMode?View.GONE:View.VISIBLE);
		activity.findViewById(R.id.pie).setVisibility(activity.pieMode?View.VISIBLE:View.GONE);
		if(view instanceof Button){
			((Button)view).setText(activity.pieMode?R.string.permissionhistory_to_xychar:R.string.permissionhistory_to_pie);
		}
	}

}
