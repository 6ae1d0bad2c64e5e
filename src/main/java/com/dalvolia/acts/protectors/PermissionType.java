/*
 * Each constant describes one protected permission category. It carries a numeric string code, a
 * network flag, a priority, a color and a set of resource ids for icons, titles, descriptions,
 * tips and log labels. byCode turns a stored code string back into its constant. getShortCode and
 * getNetworkFlag convert the code and the flag into short values. The constructor fills every
 * field once per constant, and the getters return them unchanged.
 */
package com.dalvolia.acts.protectors;

import com.dalvolia.R;

import java.util.HashMap;

/**
 * The codes run "1" through "13", one per constant, across thirteen constants. Priorities are also
 * 1 through 13, each used once but in a different order: NET_3G_2G_PREMISSION has code "3" and
 * priority 1.
 */
public enum PermissionType {
	SMS_SEND_PREMISSION("1", false, R.drawable.state_sms_icon,
			R.drawable.state_sms_list_icon, R.string.smspermissionon,
			R.string.smspermissionoff, R.string.smspermissiondesc,
			R.string.blocksmstip, R.string.smsblocklog, 5, -2433212,
			R.drawable.littleicon_permission_sms_on_inlist,
			R.drawable.littleicon_permission_sms_off_inlist,
			R.drawable.littleicon_permission_sms_on_inexecl,
			R.string.smspermissionon_shortdesc,
			R.string.smspermissionoff_shortdesc,
			R.drawable.littleicon_permission_sms_on_inexecl_big),
	CALL_OUT_PREMISSION("2", false, R.drawable.state_call_icon,
			R.drawable.state_call_list_icon, R.string.callpermissionon,
			R.string.callpermissionoff, R.string.callpermissiondesc,
			R.string.blockcalltip, R.string.callblock, 6, -5120188,
			R.drawable.littleicon_permission_call_on_inlist,
			R.drawable.littleicon_permission_call_off_inlist,
			R.drawable.littleicon_permission_call_on_inexecl,
			R.string.callpermissionon_shortdesc,
			R.string.callpermissionoff_shortdesc,
			R.drawable.littleicon_permission_call_on_inexecl_big),
	/**
	 * The two network constants are the only ones whose network flag is true. They share every
	 * resource id and the color, differing only in code ("3" versus "4") and priority (1 versus
	 * 2).
	 */
	NET_3G_2G_PREMISSION("3", true, R.drawable.state_gnet_icon,
			R.drawable.state_gnet__list_icon, R.string.netpermissionon,
			R.string.netpermissionoff, R.string.netpermissiondesc,
			R.string.blocknetlogtip, R.string.connectblock, 1, -1750968,
			R.drawable.littleicon_permission_network_on_inlist,
			R.drawable.littleicon_permission_network_off_inlist,
			R.drawable.littleicon_permission_network_on_inexecl,
			R.string.netpermissionon_shortdesc,
			R.string.netpermissionoff_shortdesc,
			R.drawable.littleicon_permission_network_on_inexecl_big),
	NET_WIFI_PREMISSION("4", true, R.drawable.state_gnet_icon,
			R.drawable.state_gnet__list_icon, R.string.netpermissionon,
			R.string.netpermissionoff, R.string.netpermissiondesc,
			R.string.blocknetlogtip, R.string.connectblock, 2, -1750968,
			R.drawable.littleicon_permission_network_on_inlist,
			R.drawable.littleicon_permission_network_off_inlist,
			R.drawable.littleicon_permission_network_on_inexecl,
			R.string.netpermissionon_shortdesc,
			R.string.netpermissionoff_shortdesc,
			R.drawable.littleicon_permission_network_on_inexecl_big),
	GPS_PREMISSION("5", false, R.drawable.state_gps_icon,
			R.drawable.state_gps_list_icon, R.string.gpspermissionon,
			R.string.gpspermissionoff, R.string.gpspermissiondesc,
			R.string.blockgpstip, R.string.gpsblock, 10, -8822093,
			R.drawable.littleicon_permission_gps_on_inlist,
			R.drawable.littleicon_permission_gps_off_inlist,
			R.drawable.littleicon_permission_gps_on_inexecl,
			R.string.gpspermissionon_shortdesc,
			R.string.gpspermissionoff_shortdesc,
			R.drawable.littleicon_permission_gps_on_inexecl_big),
	CONTACT_PREMISSION("6", false, R.drawable.state_readcontact_icon,
			R.drawable.state_readcontact_list_icon,
			R.string.contactpermissionon, R.string.contactpermissionoff,
			R.string.contactpermissiondesc, R.string.blockcontacttip,
			R.string.contactblock, 7, -9325726,
			R.drawable.littleicon_permission_readconntact_on_inlist,
			R.drawable.littleicon_permission_readconntact_off_inlist,
			R.drawable.littleicon_permission_readconntact_on_inexecl,
			R.string.contactpermissionon_shortdesc,
			R.string.contactpermissionoff_shortdesc,
			R.drawable.littleicon_permission_readconntact_on_inexecl_big),
	SMSRECORD_PREMISSION("7", false, R.drawable.state_readsms_icon,
			R.drawable.state_readsms_list_icon,
			R.string.smsrcdpermissionon, R.string.smsrcdpermissionoff,
			R.string.smsrcdpermissiondesc, R.string.blocksmslogtip,
			R.string.smsrcdblock, 8, -10319693,
			R.drawable.littleicon_permission_readsms_on_inlist,
			R.drawable.littleicon_permission_readsms_off_inlist,
			R.drawable.littleicon_permission_readsms_on_inexecl,
			R.string.smsrcdpermissionon_shortdesc,
			R.string.smsrcdpermissionoff_shortdesc,
			R.drawable.littleicon_permission_readsms_on_inexecl_big),
	CALLRECORD_PREMISSION("8", false, R.drawable.state_readcall_icon,
			R.drawable.state_readcall_list_icon,
			R.string.callrcdpermissionon, R.string.callrcdpermissionoff,
			R.string.callrcdpermissiondesc, R.string.blockcalllogtip,
			R.string.callrcdblock, 9, -10324045,
			R.drawable.littleicon_permission_readcall_on_inlist,
			R.drawable.littleicon_permission_readcall_off_inlist,
			R.drawable.littleicon_permission_readcall_on_inexecl,
			R.string.callrcdpermissionon_shortdesc,
			R.string.callrcdpermissionoff_shortdesc,
			R.drawable.littleicon_permission_readcall_on_inexecl_big),
	IMEI_PREMISSION("9", false, R.drawable.state_wifi_icon,
			R.drawable.state_imei_list_icon, R.string.imeipermissionon,
			R.string.imeipermissionoff, R.string.imeipermissiondesc,
			R.string.blockimeitip, R.string.imeiblock, 4, -2113468,
			R.drawable.littleicon_permission_imei_on_inlist,
			R.drawable.littleicon_permission_imei_off_inlist,
			R.drawable.littleicon_permission_imei_on_inexecl,
			R.string.imeipermissionon_shortdesc,
			R.string.imeipermissionoff_shortdesc,
			R.drawable.littleicon_permission_imei_on_inexecl_big),
	AD_PREMISSION("10", false, R.drawable.state_ad_icon,
			R.drawable.state_ad_list_icon, R.string.adpermissionon,
			R.string.adpermissionoff, R.string.adpermissiondesc,
			R.string.blockadlogtip, R.string.adblock, 11, -6724941,
			R.drawable.littleicon_permission_advertismant_on_inlist,
			R.drawable.littleicon_permission_advertismant_off_inlist,
			R.drawable.littleicon_permission_advertismant_on_inexecl,
			R.string.adpermissionon_shortdesc,
			R.string.adpermissionoff_shortdesc,
			R.drawable.littleicon_permission_advertismant_on_inexecl_big),
	POWER_PREMISSION("11", false, R.drawable.state_power_icon,
			R.drawable.state_power_list_icon, R.string.powerpermissionon,
			R.string.powerpermissionoff, R.string.powerpermissiondesc,
			R.string.blockpowerlogtip, R.string.powerblock, 12, -5021038,
			R.drawable.littleicon_permission_battery_on_inlist,
			R.drawable.littleicon_permission_battery_off_inlist,
			R.drawable.littleicon_permission_battery_on_inexecl,
			R.string.powerpermissionon_shortdesc,
			R.string.powerpermissionoff_shortdesc,
			R.drawable.littleicon_permission_battery_on_inexecl_big),
	INSTALL_PREMISSION("12", false, R.drawable.state_install_icon,
			R.drawable.state_install_list_icon,
			R.string.installpermissionon, R.string.installpermissionoff,
			R.string.installpermissiondesc, R.string.blockinstalllogtip,
			R.string.installblock, 13, -2204009,
			R.drawable.littleicon_permission_autodownload_on_inlist,
			R.drawable.littleicon_permission_autodownload_off_inlist,
			R.drawable.littleicon_permission_autodownload_on_inexecl,
			R.string.installpermissionon_shortdesc,
			R.string.installpermissionoff_shortdesc,
			R.drawable.littleicon_permission_autodownload_on_inexecl_big),
	NOTIFY_PREMISSION("13", false, R.drawable.notifybar_littleicon,
			R.drawable.notifybar_bigicon, R.string.notifypermissionon,
			R.string.notifypermissionoff, R.string.notifypermissiondesc,
			R.string.blocknotifytip, R.string.blocknotifytip, 3, -2126524,
			R.drawable.littleicon_permission_noticebar_on_inlist,
			R.drawable.littleicon_permission_noticebar_off_inlist,
			R.drawable.littleicon_permission_noticebar_on_inexecl,
			R.string.notifypermissionon_shortdesc,
			R.string.notifypermissionoff_shortdesc,
			R.drawable.littleicon_permission_noticebar_on_inexecl_big);

	/**
	 * Maps a code string to its constant. HashMap.get returns null for a code with no entry. Each
	 * entry is added by its own put line below, so a constant without a line is not found by code.
	 */
	public static HashMap<String, PermissionType> byCode;

	static {
		// The static block runs after the enum constants are constructed, because they are
		// declared first. That is why reading each constant's code field here is valid.
		byCode = new HashMap<String, PermissionType>();
		byCode.put(SMS_SEND_PREMISSION.code, SMS_SEND_PREMISSION);
		byCode.put(NET_3G_2G_PREMISSION.code, NET_3G_2G_PREMISSION);
		byCode.put(NET_WIFI_PREMISSION.code, NET_WIFI_PREMISSION);
		byCode.put(GPS_PREMISSION.code, GPS_PREMISSION);
		byCode.put(CONTACT_PREMISSION.code, CONTACT_PREMISSION);
		byCode.put(SMSRECORD_PREMISSION.code, SMSRECORD_PREMISSION);
		byCode.put(IMEI_PREMISSION.code, IMEI_PREMISSION);
		byCode.put(AD_PREMISSION.code, AD_PREMISSION);
		byCode.put(POWER_PREMISSION.code, POWER_PREMISSION);
		byCode.put(INSTALL_PREMISSION.code, INSTALL_PREMISSION);
		byCode.put(NOTIFY_PREMISSION.code, NOTIFY_PREMISSION);

	}

	/**
	 * Numeric text kept as a String. It serves as the byCode key and is parsed to a short by
	 * getShortCode.
	 */
	public final String code;
	/**
	 * Reported as 1 or 0 by getNetworkFlag.
	 */
	boolean network;
	int icon;
	int listIcon;
	int onTitle;
	int offTitle;
	int desc;
	int tip;
	int log;
	/**
	 * A distinct value from 1 to 13 per constant, returned by getPriority.
	 */
	int priority;
	int color;

	/**
	 * A second set of resource ids for the on and off list icons, the onExeclIcon drawable, the
	 * short on/off descriptions and the big icon.
	 */
	int onListIcon;
	int offListIcon;
	int onExeclIcon;
	int onShortDesc;
	int offShortDesc;
	int bigIcon;

	/**
	 * The constructor takes seventeen arguments, all ints after the first two. Two swapped ids
	 * still compile, so a new constant must follow this exact parameter order.
	 */
	PermissionType(String code, boolean network, int icon, int listIcon,
			int onTitle, int offTitle, int desc, int tip, int log,
			int priority, int color, int onListIcon, int offListIcon,
			int onExeclIcon, int onShortDesc, int offShortDesc, int bigIcon) {
		this.code = code;
		this.network = network;
		this.icon = icon;
		this.listIcon = listIcon;
		this.onTitle = onTitle;
		this.offTitle = offTitle;
		this.desc = desc;
		this.tip = tip;
		this.log = log;
		this.priority = priority;
		this.color = color;

		this.onListIcon = onListIcon;
		this.offListIcon = offListIcon;
		this.onExeclIcon = onExeclIcon;
		this.onShortDesc = onShortDesc;
		this.offShortDesc = offShortDesc;
		this.bigIcon = bigIcon;
	}

	public final int getBigIcon() {
		return bigIcon;
	}

	/**
	 * Returns onTitle when on is true and offTitle otherwise. Both are string resource ids.
	 */
	public final int getTitle(boolean on) {
		return on ? onTitle : offTitle;
	}

	public final int getOnShortDesc() {
		return onShortDesc;
	}

	public final int getOffShortDesc() {
		return offShortDesc;
	}

	public final int getOnListIcon() {
		return onListIcon;
	}

	public final int getOffListIcon() {
		return offListIcon;
	}

	public final int getOnExeclIcon() {
		return onExeclIcon;
	}

	public final int getColor() {
		return color;
	}

	public final int getDesc() {
		return desc;
	}

	public final int getListIcon() {
		return listIcon;
	}

	public final int getIcon() {
		return icon;
	}

	public final int getTip() {
		return tip;
	}

	public final int getPriority() {
		return priority;
	}

	/**
	 * Parses code on every call: AD_PREMISSION gives 10. Every current code fits a short, but a
	 * non-numeric code would make Short.parseShort throw NumberFormatException.
	 */
	public final short getShortCode() {
		return Short.parseShort(code);
	}

	/**
	 * Returns 1 for the two network types and 0 for every other constant.
	 */
	public final short getNetworkFlag() {
		return network ? (short) 1 : (short) 0;
	}
}
