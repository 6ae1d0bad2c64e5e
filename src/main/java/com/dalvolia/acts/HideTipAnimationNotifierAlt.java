package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

/**
 * Same message as HideTipAnimationNotifier: arg1 = 1 tells the handler to hide the tip.
 */
final class HideTipAnimationNotifierAlt implements Animation.AnimationListener 
{
	final Handler handler;


	HideTipAnimationNotifierAlt(Handler handler) {		
		this.handler = handler;
	}
	
	
	@Override
	public final void onAnimationEnd(Animation animation) 
	{
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);				
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		
	}
}
