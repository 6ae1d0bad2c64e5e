package com.dalvolia.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 应用安装/卸载广播, 交给 MessageDispatcher
 */
final class PackageChangeReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		MessageDispatcher dispatcher = (MessageDispatcher) LocalService
				.getModule(ModuleId.MOD_MSGDISPATCH);
		if (dispatcher != null) {
			dispatcher.dispatch(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ? EventType.install
					: EventType.unInstall, intent.getData().getSchemeSpecificPart());
		}
	}
}
