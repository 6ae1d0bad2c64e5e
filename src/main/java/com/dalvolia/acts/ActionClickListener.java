/*
 * Click listener whose only effect is to close the options panel by calling hideOptions on the
 * held BaseActy, whatever view was tapped.
 */
package com.dalvolia.acts;

import android.view.View;

final class ActionClickListener implements View.OnClickListener 
{
	final BaseActy activity;


	ActionClickListener(BaseActy activity) 
	{		
		this.activity = activity;
	}
	

	@Override
	public final void onClick(View v) 
	{
    	activity.hideOptions();
	}
}
