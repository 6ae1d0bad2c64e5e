/*
 * Bridges the banner loader's ResultCallback to CatApp's handler. CatAppHandler then stores the
 * banners, positions the gallery and rebuilds the dots.
 */
package com.dalvolia.acts;

import android.os.Message;

import com.dalvolia.util.ResultCallback;

/**
 * Sends the banner result to the UI thread as MSG_SHOW_BANNER.
 */
final class CatAppGalleryCallback implements ResultCallback {
    final CatApp activity;

    CatAppGalleryCallback(CatApp catApp) {
        activity = catApp;
    }

    public final void onResult(Object resp) {
        Message msg = activity.handler.obtainMessage();
        msg.what = CatApp.MSG_SHOW_BANNER;
        msg.obj = resp;
        activity.handler.sendMessage(msg);
    }
}
