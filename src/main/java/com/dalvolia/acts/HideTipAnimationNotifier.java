package com.dalvolia.acts;

import android.os.Message;
import android.view.animation.Animation;

/**
 * Turns the end of the hide animation into a handler message, so that the cleanup runs as a
 * separate queued step.
 */
final class HideTipAnimationNotifier implements Animation.AnimationListener 
{
	final SingalActivity activity;


	HideTipAnimationNotifier(SingalActivity activity) 
	{
		this.activity = activity;
	}


	@Override
	public final void onAnimationEnd(Animation animation) 
	{
		Message msg = activity.handler.obtainMessage();
		msg.arg1 = 1;
		activity.handler.sendMessage(msg);
		
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		
	}
}
