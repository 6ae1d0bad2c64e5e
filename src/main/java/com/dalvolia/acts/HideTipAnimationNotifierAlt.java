package com.dalvolia.acts;

import android.os.Message;
import android.view.animation.Animation;

/**
 * Same message as HideTipAnimationNotifier: arg1 = 1 tells the handler to hide the tip.
 */
final class HideTipAnimationNotifierAlt implements Animation.AnimationListener 
{
	final SingalActivity activity;


	HideTipAnimationNotifierAlt(SingalActivity activity) {		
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
