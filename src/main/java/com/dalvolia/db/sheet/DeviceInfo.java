package com.dalvolia.db.sheet;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalvolia.modules.LocalService;
import com.dalvolia.util.DebugLog;

/**
 * Static facts about this device and client, sent with the comment, question, log and search
 * requests. The ids are read once through LocalService. Not a sheet: DBManager never registers it.
 */
public final class DeviceInfo {
	/**
	 * Version of this client and of the wash protocol; a washed app's manifest carries the version
	 * it was washed for.
	 */
	public static final String protocolVersion = "1.0";
	// 渠道号
	static final String channelId = "0";
	/**
	 * The id is cached after the first non-null read, so later calls skip the platform.
	 */
	static String deviceId = null;
	static String subscriberId = null;

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * The IMEI, or the ANDROID_ID where there is none or the platform refuses it (API 29+).
	 */
	public static String getDeviceId() {
		if (deviceId == null) {
			try {
				deviceId = telephony().getDeviceId();
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			if (deviceId == null) {
				// ANDROID_ID is used only when the IMEI read threw or returned null.
				deviceId = Settings.Secure.getString(LocalService.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		return deviceId;
	}

	// IMSI; null without SIM or permission
	public static String getSubscriberId() {
		// A null result is not cached, so every call tries the read again.
		if (subscriberId == null) {
			try {
				subscriberId = telephony().getSubscriberId();
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}
		return subscriberId;
	}

	// Manufacturer, Model, Sdk, imei, clientVersion, channelId
	public static String[] getDeviceInfo() {
		// The order must match the comment above, because reordering changes what each index
		// holds.
		return new String[] { getManufacturer(), getModel(), String.valueOf(Build.VERSION.SDK_INT), getDeviceId(), protocolVersion, channelId };
	}

	private static TelephonyManager telephony() {
		// LocalService.instance must be set before any id is read.
		return (TelephonyManager) LocalService.instance.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
