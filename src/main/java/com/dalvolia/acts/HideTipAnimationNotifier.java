/*
 * Rather than touching views in the animation callback, this sends a message with arg1 set to 1 to
 * the given handler when the animation ends. HideTipHandler treats that value as its hide-tip
 * signal. Start and repeat do nothing.
 */
package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

final class HideTipAnimationNotifier implements Animation.AnimationListener 
{
	final Handler handler;


	HideTipAnimationNotifier(Handler handler) 
	{
		this.handler = handler;
	}


	@Override
	public final void onAnimationEnd(Animation animation) 
	{
		Message msg = handler.obtainMessage();
		// what stays at its default, and only arg1 carries the code.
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
