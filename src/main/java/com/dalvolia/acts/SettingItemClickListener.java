/*
 * Forwards a settings row tap to AppCenterSettingActy.handleItemClick with the row position, which
 * lines up with the item indexes AppCenterSettingAdapter uses. The position is logged first.
 */
package com.dalvolia.acts;

import android.view.View;
import android.widget.AdapterView;

import com.dalvolia.util.DebugLog;

final class SettingItemClickListener implements AdapterView.OnItemClickListener
{
    final AppCenterSettingActy activity;


	SettingItemClickListener(AppCenterSettingActy activity)
	{
		this.activity = activity;
	}


	@Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
        DebugLog.logDebug("setOnItemClickListener ="+position);
        activity.handleItemClick(position);        
    }
}
