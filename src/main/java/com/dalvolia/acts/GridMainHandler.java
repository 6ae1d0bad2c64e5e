package com.dalvolia.acts;

import android.os.Handler;
import android.os.Message;

/**
 * Updates the GridMainActy syslog item from messages with arg1 2. It uses the text from
 * blockTotalText and ignores any exception. Other messages are dropped without reaching super.
 */
final class GridMainHandler extends Handler
{

	final GridMainActy activity;
	
	GridMainHandler(GridMainActy gridmainacty)
	{
		super();
		activity = gridmainacty;
	}

	public final void handleMessage(Message msg)
	{
		// The update is skipped while syslogItem is null.
		if(msg.arg1 == 2)
		{
			try
			{
				String title = GridMainActy.blockTotalText();
				if(activity.syslogItem != null)
					activity.syslogItem.updateText(title);
				return;
			}
			catch(Exception exception) { }
		}
	}
}
