/*
 * Handles a tap on the more-comments control of the app detail screen. It requests the next page,
 * hides the tapped view and covers the given container with a waiting view. Results arrive through
 * AppDetailMessageHandler code 4, which appends them to loadedComments.
 */
package com.dalvolia.acts;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.model.AppFile;

final class CommentViewClickListener implements View.OnClickListener 
{
    private final FrameLayout container;
    final AppDetailActivity activity;


    CommentViewClickListener(AppDetailActivity activity, FrameLayout container) 
    {
    	this.activity = activity;
    	this.container = container;
    }


	@Override
	public final void onClick(View v) 
	{
        // loadedComments must be non-empty here. The last entry's URL works as the next-page cursor.
        AppDetailActivity.requestNetDesc(activity, ((AppFile)activity.loadedComments.get(activity.loadedComments.size()-1)).getFileUrl());
        // INVISIBLE keeps the view's layout space, and hiding it stops a second tap from
        // requesting the same page again.
        v.setVisibility(View.INVISIBLE);
        
        activity.getResources();
        final View protectView = ProtectViews.waitingView(container);
        // FILL_PARENT in both directions with CENTER gravity makes the waiting view cover the
        // whole container.
        FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
        protectView.setLayoutParams(flparams);
        container.addView(protectView);
	}
	
	
}
