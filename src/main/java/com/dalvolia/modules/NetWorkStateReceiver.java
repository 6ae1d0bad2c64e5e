package com.dalvolia.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态, 由 LocalService 注册
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
	/**
	 * false until LocalService first calls onReceive; keeps its last value after the service
	 * stops.
	 */
	public static boolean connected = false;

	public static boolean isConnected() {
		return connected;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network counts as disconnected.
		connected = info != null && info.isConnected();
	}
}
