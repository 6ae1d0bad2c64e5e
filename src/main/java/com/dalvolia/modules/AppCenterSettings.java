package com.dalvolia.modules;

import android.content.Context;

/**
 * 应用中心设置, 由 AppCenterSettingActy 修改并保存
 */
public final class AppCenterSettings {
	// 拦截时通知
	public static boolean blockNotify = true;
	public static boolean soundNotify = false;
	public static boolean vibrateNotify = false;
	// 下载完成后立即安装
	public static boolean installRightNow = false;
	// 安装后提示设置权限
	public static boolean installPermissionTip = true;
	public static boolean loginStatus = false;

	// 读取保存的设置
	static void load(Context context) {
		// Each field's current value is passed as the default, so a key never saved keeps the
		// value declared above.
		SettingCache cache = SettingCache.getInstance(context);
		blockNotify = cache.getBoolean("APPCENT_BLOCKNOTIFY", blockNotify);
		soundNotify = cache.getBoolean("APPCENT_SOUNDNOTIFY", soundNotify);
		vibrateNotify = cache.getBoolean("APPCENT_VIBRATENOTIFY", vibrateNotify);
		installRightNow = cache.getBoolean("APPCENT_INSTALLRIGHTNOW", installRightNow);
		installPermissionTip = cache.getBoolean("APPCENT_INSTALLPERMISSIONTIP", installPermissionTip);
		// Keys must match the ones AppCenterSettingActy saves under; a mismatch silently reads the
		// default.
		loginStatus = cache.getBoolean("APPCENT_LOGIN_STATUS", loginStatus);
	}
}
