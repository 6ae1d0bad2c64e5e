/*
 * Shows scanner toasts on its looper's thread by message code: what 1 reports that the network is
 * unavailable, what 2 asks for a browser, and other codes are ignored.
 */
package com.dalvolia.acts.qrcode;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalvolia.R;

final class ToastHandler extends Handler
{
	final QrcodeCameraActivity activity;
	
	ToastHandler(QrcodeCameraActivity activity)
	{
		this.activity = activity;
	}
    /**
     * Overriding dispatchMessage means posted Runnables are never run; only these codes have an
     * effect.
     */
    public final void dispatchMessage(Message msg)
    {
        if(msg.what == 1)
            Toast.makeText(activity, activity.getString(R.string.netunavailable), Toast.LENGTH_SHORT).show();
        else
        if(msg.what == 2)
        	Toast.makeText(activity, R.string.need_browser, Toast.LENGTH_SHORT).show();
    }
}
