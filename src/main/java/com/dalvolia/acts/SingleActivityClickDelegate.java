/*
 * Click listener that closes the screen by calling exitActivity on the held SingleActivity,
 * whatever view was tapped.
 */
package com.dalvolia.acts;

import android.view.View;

final class SingleActivityClickDelegate implements View.OnClickListener 
{
	final SingleActivity activity;


	SingleActivityClickDelegate(SingleActivity activity) 
	{
		this.activity = activity;
	}


	@Override
    public final void onClick(View v) 
    {
        activity.exitActivity();
    }
}
