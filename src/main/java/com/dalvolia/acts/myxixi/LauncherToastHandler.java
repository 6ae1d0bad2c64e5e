package com.dalvolia.acts.myxixi;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalvolia.R;

/**
 * Message 1 shows a network-unavailable toast in the launcher activity's context.
 */
final class LauncherToastHandler extends Handler {
    final MyXixiDownloadLuncherActivity activity;
    
    LauncherToastHandler(MyXixiDownloadLuncherActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void dispatchMessage(Message msg) {
        if (msg.what == 1) {
            Toast.makeText(activity, activity.getString(R.string.netunavailable), Toast.LENGTH_SHORT).show();
        }
    }
}
