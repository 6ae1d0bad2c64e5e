/*
 * Finishes hiding the tip on SingleActivity. On arg1 equal to 1 it empties and drops tipLayer,
 * resets state to stateNone and clears dismissing. Any other message is ignored.
 */
package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;

import com.dalvolia.util.DebugLog;

final class HideTipHandler extends Handler 
{	
	final SingleActivity activity;

	HideTipHandler(SingleActivity activity) 
	{		
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) 
	{
		if(msg.arg1 == 1)
		{
			DebugLog.logDebugWithTag("test","handleMessage hide tip message ");
			// The null check makes a repeated signal harmless once the layer has been dropped.
			if(activity.tipLayer != null)
			{
				activity.tipLayer.removeAllViews();
				activity.tipLayer = null;
			}
			activity.state = activity.stateNone;
			activity.dismissing = false;
			return;
		}		
	}
}
