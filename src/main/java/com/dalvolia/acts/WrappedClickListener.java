/*
 * Runs the wrapped click listener and then closes the options panel on the held BaseActy, so the
 * option's action runs before the panel hides.
 */
package com.dalvolia.acts;

import android.view.View;

final class WrappedClickListener implements View.OnClickListener
{
    private final View.OnClickListener listener;
    
	final BaseActy activity;


	WrappedClickListener(BaseActy activity, View.OnClickListener listener)
	{
		this.activity = activity;
		this.listener = listener;
	}


	@Override
    public final void onClick(View v)
    {
        listener.onClick(v);
        activity.hideOptions();
    }
}
