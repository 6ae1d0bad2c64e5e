package com.dalvolia.acts;

import android.os.Message;

import com.dalvolia.util.ResultCallback;

/**
 * Sends the banner result to the UI thread as MSG_RETRY.
 */
final class AppListGalleryCallback implements ResultCallback {
    final AppListActivity activity;

    AppListGalleryCallback(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    public final void onResult(Object resp) {
        Message msg = activity.handler2.obtainMessage();
        msg.what = AppListActivity.MSG_RETRY;
        msg.obj = resp;
        activity.handler2.sendMessage(msg);
    }
}
