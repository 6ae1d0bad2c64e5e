/*
 * Clears SingleActivity's dismissing flag when the tip animation ends. It leaves tipLayer and
 * state alone, unlike HideTipHandler, which resets those as well.
 */
package com.dalvolia.acts;

import android.view.animation.Animation;

final class TipAnimationEndListener implements Animation.AnimationListener
{
	final SingleActivity activity;


	TipAnimationEndListener(SingleActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public final void onAnimationEnd(Animation animation)
	{
		activity.dismissing = false;
		
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		
	}
}
