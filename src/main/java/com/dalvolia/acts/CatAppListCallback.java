/*
 * Posts each list page result, null included, to CatApp's handler as MSG_SHOW_LIST, where
 * CatAppHandler stores, appends or reports it.
 */
package com.dalvolia.acts;

import android.os.Message;

import com.dalvolia.util.ResultCallback;

final class CatAppListCallback implements ResultCallback {
    final CatApp activity;

    CatAppListCallback(CatApp catApp) {
        activity = catApp;
    }

    public final void onResult(Object resp) {
        Message msg = activity.handler.obtainMessage();
        msg.what = CatApp.MSG_SHOW_LIST;
        msg.obj = resp;
        activity.handler.sendMessage(msg);
    }
}
