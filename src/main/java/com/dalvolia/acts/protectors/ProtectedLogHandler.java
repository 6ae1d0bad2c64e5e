package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.dalvolia.util.DebugLog;

final class ProtectedLogHandler extends Handler {

    final ProtectedLog log;

    ProtectedLogHandler(ProtectedLog log) {
        this.log = log;
    }

    public final void handleMessage(Message msg) {
        // SETLIST publishes the finished history list, and clearing loading lets both the adapter
        // and the loader run again.
        if (msg.arg1 == SETLIST) {
            DebugLog.logDebug("@@@@msg.arg1==SETLIST");
            log.loading = false;
            log.permissionItems = log.historyItems;
            log.adapter.notifyDataSetChanged();
        } else if (msg.arg1 == SETLISTNOTIFY) {
            ((BaseAdapter) msg.obj).notifyDataSetInvalidated();
        }
        ProtectedLog.updateCountText(log);
    }

    public static final int SETLIST = 0, SETLISTNOTIFY = 1;
}
