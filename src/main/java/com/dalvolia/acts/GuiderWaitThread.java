/*
 * Polls the guide activity's databaseReady flag every 200 ms. Once the flag is set, it posts an
 * empty message to the activity's handler.
 */
package com.dalvolia.acts;

final class GuiderWaitThread extends Thread
{
	final GuiderFirst activity;
	
	GuiderWaitThread(GuiderFirst guiderfirst)
	{
		super();
		activity = guiderfirst;
	}

	public final void run()
	{
		do
		{
			if(activity.databaseReady)
				break;
			try
			{
				Thread.sleep(200L);
			}
			catch(InterruptedException interruptedexception)
			{
				interruptedexception.printStackTrace();
			}
		} while(true);
		activity.handler.obtainMessage().sendToTarget();
	}
}
