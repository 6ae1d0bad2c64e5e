package com.dalvolia.acts;

import android.content.Context;
import android.content.Intent;

import com.dalvolia.modules.LocalService;
import com.dalvolia.util.DebugLog;

import java.lang.ref.WeakReference;

/**
 * Starts LocalService on its own thread, then sets LogoActivity.serviceStarted.
 */
final class StartServiceThread extends Thread {

	WeakReference contextRef;
	
	public StartServiceThread(Context ctx) {
		// A weak reference lets the context be collected while the thread is pending.
		contextRef = new WeakReference(ctx);
	}

	public final void run() {
		DebugLog.logDebugWithTag("test", "StartServiceThread run.....");
		Context ctx = (Context) contextRef.get();
		// If the context is gone the service is not started, but serviceStarted is still set.
		if (ctx != null) {
			ctx.startService(new Intent(ctx, LocalService.class));
		}
		LogoActivity.serviceStarted = true;
	}
}
