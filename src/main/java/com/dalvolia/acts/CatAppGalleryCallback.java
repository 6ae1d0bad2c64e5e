package com.dalvolia.acts;

import android.os.Message;

import com.dalvolia.util.ResultCallback;

/**
 * Sends the banner result to the UI thread as MSG_UPDATE_LIST.
 */
final class CatAppGalleryCallback implements ResultCallback {
    final CatApp activity;

    CatAppGalleryCallback(CatApp catApp) {
        activity = catApp;
    }

    public final void onResult(Object resp) {
        Message msg = activity.handler3.obtainMessage();
        msg.what = CatApp.MSG_UPDATE_LIST;
        msg.obj = resp;
        activity.handler3.sendMessage(msg);
    }
}
