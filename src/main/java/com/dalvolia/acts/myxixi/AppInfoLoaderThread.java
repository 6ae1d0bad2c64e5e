package com.dalvolia.acts.myxixi;

import android.os.Message;

import com.dalvolia.R;

/**
 * Resolves an entry's details off the main thread and posts them back to the view as message 1.
 */
final class AppInfoLoaderThread extends Thread{
    AppInfoLoaderThread(AppInfoView view,AppEntry appInfo) {
        this.view = view;
        this.info = appInfo;
    }
    final AppInfoView view;
    private final AppEntry info;
    
    @Override
    public final void run() {
        try{
            // The one-second pause happens before any loading; if the sleep is interrupted the
            // load just runs sooner.
            sleep(1000L);
        }catch(Exception e) {
        }
        AppEntry entry = AppInfoView.loadAppInfo(view.getContext().getPackageManager(), info, view.getContext().getResources().getDrawable(R.drawable.icon),view.installedMode);
        Message msg = view.handler.obtainMessage(1);
        msg.obj = entry;
        view.handler.sendMessage(msg);
    }
}
