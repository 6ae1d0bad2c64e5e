/*
 * When a hide animation ends, this removes the current option view from SingleActivity through
 * hideTip and then clears optionView.
 */
package com.dalvolia.acts;

import android.view.animation.Animation;

final class HideTipAnimationListener implements Animation.AnimationListener 
{
	final SingleActivity activity;


	HideTipAnimationListener(SingleActivity activity) 
	{
		this.activity = activity;
	}


	@Override
	public final void onAnimationEnd(Animation animation) 
	{
		activity.hideTip(activity.optionView);
		// optionView is cleared only after hideTip, so hideTip still receives the view.
		activity.optionView = null;
		
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		
	}
}
