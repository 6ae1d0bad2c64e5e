/*
 * Bridges the banner loader's ResultCallback to the activity's handler, so that
 * AppListActivityHandler processes the response on the handler's thread.
 */
package com.dalvolia.acts;

import android.os.Message;

import com.dalvolia.util.ResultCallback;

/**
 * Sends the banner result to the UI thread as MSG_BANNER.
 */
final class AppListGalleryCallback implements ResultCallback {
    final AppListActivity activity;

    AppListGalleryCallback(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    public final void onResult(Object resp) {
        Message msg = activity.handler.obtainMessage();
        msg.what = AppListActivity.MSG_BANNER;
        // resp is passed on unchanged, null included, and the handler treats null like an empty
        // list.
        msg.obj = resp;
        activity.handler.sendMessage(msg);
    }
}
