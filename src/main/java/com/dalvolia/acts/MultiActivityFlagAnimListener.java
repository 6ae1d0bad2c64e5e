package com.dalvolia.acts;

import android.view.animation.Animation;

/**
 * Clears the animating flag when the fade animation ends, so the tip can be dismissed again.
 */
final class MultiActivityFlagAnimListener implements Animation.AnimationListener
{
	final MultiActivity activity;

	MultiActivityFlagAnimListener(MultiActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		// Only the end clears the flag; start and repeat leave it, so an endlessly repeating
		// animation keeps it set.
		activity.animating = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
