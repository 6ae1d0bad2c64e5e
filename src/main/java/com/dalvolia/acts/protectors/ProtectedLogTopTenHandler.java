/*
 * Runs on the handler's thread to finish a top-ten load. SETLIST clears isLoading, publishes
 * displayRecords as protectedRecords, refreshes the adapter and wakes one thread waiting on
 * updateLock. SETLISTNOTIFY invalidates the adapter passed in msg.obj. Either message then
 * refreshes the block count.
 */
package com.dalvolia.acts.protectors;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.dalvolia.util.DebugLog;

final class ProtectedLogTopTenHandler extends Handler {

    final ProtectedLogTopTen topTen;

    ProtectedLogTopTenHandler(ProtectedLogTopTen topTen) {
        this.topTen = topTen;
    }

    public final void handleMessage(Message msg) {
        if (msg.arg1 == SETLIST) {
            DebugLog.logDebug("@@@@msg.arg1==SETLIST");
            topTen.isLoading = false;
            topTen.protectedRecords = topTen.displayRecords;
            topTen.adapter.notifyDataSetChanged();
            // notify must be called while holding updateLock; it releases a
            // ProtectedLogTopTenLoader blocked in its wait.
            synchronized (topTen.updateLock) {
                topTen.updateLock.notify();
            }
        } else if (msg.arg1 == SETLISTNOTIFY) {
            ((BaseAdapter) msg.obj).notifyDataSetInvalidated();
        }
        ProtectedLogTopTen.showBlockCount(topTen);
    }

    public static final int SETLIST = 0, SETLISTNOTIFY = 1;
}
