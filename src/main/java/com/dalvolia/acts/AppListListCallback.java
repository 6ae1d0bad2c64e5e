/*
 * Posts each app or category page result to the activity's handler as MSG_LOAD, where
 * AppListActivityHandler stores, appends or reports it.
 */
package com.dalvolia.acts;

import android.os.Message;

import com.dalvolia.util.ResultCallback;

final class AppListListCallback implements ResultCallback {
    final AppListActivity activity;

    AppListListCallback(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    public final void onResult(Object resp) {
        Message msg = activity.handler.obtainMessage();
        msg.what = AppListActivity.MSG_LOAD;
        msg.obj = resp;
        activity.handler.sendMessage(msg);
    }
}
