/*
 * Dialog button that puts the decoded barcode text on the system clipboard through
 * android.text.ClipboardManager; it ignores which dialog and button were clicked.
 */
package com.dalvolia.acts.qrcode;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

final class CopyClickListener implements android.content.DialogInterface.OnClickListener
{
	private final String text;
	final QrcodeCameraActivity activity;
	
	CopyClickListener(QrcodeCameraActivity activity,String text)
	{
		this.activity = activity;
		this.text = text;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE); // 得到剪贴板管理器 
		cm.setText(text);
	}
}
