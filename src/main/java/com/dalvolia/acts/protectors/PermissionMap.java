/*
 * Static lookup from Android permission and intent-action strings to PermissionType codes, filled
 * once when the class loads.
 */
package com.dalvolia.acts.protectors;

import java.util.HashMap;

public final class PermissionMap {
	
	/**
	 * Several strings share one code; for example, all four location permissions map to the GPS
	 * code. A string not listed here has no entry, so get returns null. The map is a raw HashMap,
	 * so callers must cast the value they read.
	 */
	public static HashMap permissionMap;
	static{
		permissionMap = new HashMap();
		permissionMap.put("android.permission.ACCESS_COARSE_LOCATION", PermissionType.GPS_PREMISSION.code);
		permissionMap.put("android.permission.ACCESS_FINE_LOCATION", PermissionType.GPS_PREMISSION.code);
		permissionMap.put("android.permission.ACCESS_GPS", PermissionType.GPS_PREMISSION.code);
		permissionMap.put("android.permission.ACCESS_LOCATION", PermissionType.GPS_PREMISSION.code);
		permissionMap.put("android.permission.INTERNET", PermissionType.NET_3G_2G_PREMISSION.code);
		permissionMap.put("android.permission.READ_CONTACTS", PermissionType.CONTACT_PREMISSION.code);
		permissionMap.put("android.permission.READ_PHONE_STATE", PermissionType.IMEI_PREMISSION.code);
		permissionMap.put("android.permission.READ_SMS", PermissionType.SMSRECORD_PREMISSION.code);
		permissionMap.put("android.permission.SEND_SMS", PermissionType.SMS_SEND_PREMISSION.code);
		permissionMap.put("android.intent.action.BOOT_COMPLETED", PermissionType.POWER_PREMISSION.code);
		permissionMap.put("android.intent.action.PACKAGE_ADDED", PermissionType.INSTALL_PREMISSION.code);
		permissionMap.put("wash.permission.notify", PermissionType.NOTIFY_PREMISSION.code);
	}

}
