/*
 * Runs the detail screen's main action on the shown app. With local info it uses the static
 * currentApp, and otherwise it uses pendingApp once that has loaded. Before then a tap does
 * nothing.
 */
package com.dalvolia.acts;

import android.view.View;

final class PerformActionClickListener implements View.OnClickListener
{
	final AppDetailActivity activity;


	PerformActionClickListener(AppDetailActivity activity) 
	{		
		this.activity = activity;
	}


	@Override
    public final void onClick(View v) 
    {
		// With useLocalInfo set, currentApp is passed on without a null check.
		if(activity.useLocalInfo)
			activity.performAction(AppDetailActivity.currentApp);
		else if(activity.pendingApp != null){
			activity.performAction(activity.pendingApp);
		}
	}
}
