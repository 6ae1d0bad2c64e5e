/*
 * Runs the guide activity's fillDatabase on its own thread.
 */
package com.dalvolia.acts;

final class GuiderLoadThread extends Thread
{

	final GuiderFirst activity;
	
	GuiderLoadThread(GuiderFirst guiderfirst)
	{
		super();
		activity = guiderfirst;
	}

	public final void run()
	{
		activity.fillDatabase();
	}
}
