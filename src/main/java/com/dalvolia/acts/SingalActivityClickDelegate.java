package com.dalvolia.acts;

import android.view.View;

/**
 * Any click on the view it is attached to closes the activity.
 */
final class SingalActivityClickDelegate implements View.OnClickListener 
{
	final SingalActivity activity;


	SingalActivityClickDelegate(SingalActivity activity) 
	{
		this.activity = activity;
	}


	@Override
    public final void onClick(View v) 
    {
        activity.exitActivity();
    }
}
