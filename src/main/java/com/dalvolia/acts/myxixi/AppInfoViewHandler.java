package com.dalvolia.acts.myxixi;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 carries a loaded AppEntry back to the view for redrawing.
 */
final class AppInfoViewHandler  extends Handler{
    AppInfoViewHandler(AppInfoView view) {
        this.view = view;
    }
    final AppInfoView view;
    
    @Override
    public final void dispatchMessage(Message msg) {
        
        if (msg.what == 1) {
            AppEntry entry = (AppEntry)msg.obj;
            view.updateViews(entry);
        }
    }
}
