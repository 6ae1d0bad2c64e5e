package com.dalvolia.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvolia.acts.protectors.DetailActivity;
import com.dalvolia.util.WashVersion;

/**
 * 应用安装/卸载广播, 交给 MessageDispatcher; 按设置打开新装洗白应用的权限设置
 */
final class PackageChangeReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Package broadcasts carry a package: URI, so the scheme-specific part is the package
		// name.
		String pkg = intent.getData().getSchemeSpecificPart();
		MessageDispatcher dispatcher = (MessageDispatcher) LocalService
				.getModule(ModuleId.MOD_MSGDISPATCH);
		// null before LocalService publishes its modules or after it stops; the event is then
		// dropped.
		if (dispatcher != null) {
			dispatcher.dispatch(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ? EventType.install
					: EventType.unInstall, pkg);
		}
		// 设置了安装后权限提示: 打开洗白应用的权限设置
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && AppCenterSettings.installPermissionTip
				&& WashVersion.isWashInstalled(context, pkg))
			context.startActivity(new Intent(context, DetailActivity.class).putExtra("PKG", pkg)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
