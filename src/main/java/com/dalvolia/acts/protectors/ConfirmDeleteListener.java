/*
 * Posts a message with arg1 3 and the owner's record to the activity's handler when the dialog
 * button is pressed; DownloadQueueHandler then deletes that record.
 */
package com.dalvolia.acts.protectors;

import android.content.DialogInterface;
import android.os.Message;

final class ConfirmDeleteListener
	implements android.content.DialogInterface.OnClickListener
{

	final ItemOptionsClickListener owner;

	ConfirmDeleteListener(ItemOptionsClickListener itemoptionsclicklistener)

	{
		owner = itemoptionsclicklistener;

	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		Message msg = owner.activity.messageHandler.obtainMessage();
		msg.arg1 = 3;
		msg.obj = owner.record;
		owner.activity.messageHandler.sendMessage(msg);

	}
}
