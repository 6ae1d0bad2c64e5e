/*
 * Opens the question screen for the shown app by passing its apk key to openQuestion, and does
 * nothing while the static currentApp is null.
 */
package com.dalvolia.acts;

import android.view.View;

final class DetailReportClickListener implements View.OnClickListener
{	
    final AppDetailActivity activity;

	
	DetailReportClickListener(AppDetailActivity activity)
	{
		this.activity = activity;		
	}



	@Override
    public final void onClick(View v)
    {
		if(AppDetailActivity.currentApp != null){
	        activity.openQuestion(AppDetailActivity.currentApp.getApkKey());
		}
    }
}
