package com.dalvolia.acts;

import android.view.animation.Animation;

/**
 * Hides the option view after its slide-out animation ends.
 */
final class NoTitleBarActivityTipAnimListener implements Animation.AnimationListener
{
	final NoTitleBarActivity activity;

	NoTitleBarActivityTipAnimListener(NoTitleBarActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		// The view is passed before the field is nulled; swapping these two lines would pass null.
		activity.hideTip(activity.optionView);
		activity.optionView = null;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
