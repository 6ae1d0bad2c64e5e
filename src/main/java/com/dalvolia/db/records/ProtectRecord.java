/*
 * Stores one protect row per package with a short setting per category, and mirrors the rows in a
 * static cache keyed by package. loadCache fills the cache from every row. fillFromCursor turns
 * each row into a record and counts its set flag pairs into notAskCount, which compareTo uses to
 * put records with more flags first. save inserts a row and caches the record, and delete removes
 * the row, the cache entry and the package's history rows.
 */
package com.dalvolia.db.records;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.DBRecord;
import com.dalvolia.db.sheet.ProtectSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProtectRecord extends DBRecord implements Comparable {
	String pkg = null;

	short net = 0;

	short message = 0;

	short telephone = 0;

	short gps = 0;

	short smsrcd = 0;

	short callrcd = 0;

	short contact = 0;

	short imei = 0;

	/**
	 * ad, power and money default to 1 and fillFromCursor does not read them, so loaded records
	 * keep 1.
	 */
	short ad = 1;

	short power = 1;

	short money = 1;

	short systemSoft = 0;

	/**
	 * Number of flag pairs set in the net, message and telephone values, from 0 to 6; computed
	 * only when a row is read.
	 */
	public int notAskCount = 0;

	int packageNameIndex = 0;

	int netWorkIndex = 0;

	int smsIndex = 0;

	int callIndex = 0;

	int gpsIndex = 0;

	int smsrcdIndex = 0;

	int callrcdIndex = 0;

	int contactIndex = 0;

	int imeiIndex = 0;

	int isSystemIndex = 0;

	String title = null;

	Drawable drawable = null;

	ArrayList list = null;
	
	public static final int ASKME_PERMISSION = 0;
	public static final int ALLOW_PERMISSION = 1;
	public static final int INTERDICT_PERMISSION = 2; 
	
	private ProtectRecord(DBAdapter gAdapter) {
		super(gAdapter);
		// loadCache assigns cache before constructing its helper, so this check stops recursion.
		if (cache == null) {
			loadCache(gAdapter);
		}
	}

	public ProtectRecord(DBAdapter gAdapter, String packagename, int bSystem) {
		super(gAdapter);
		pkg = packagename;
		// The int is narrowed to a byte, so values outside -128 to 127 wrap; for example 300
		// becomes 44.
		systemSoft = (byte) bSystem;
		if (cache == null) {
			loadCache(gAdapter);
		}
	}

	private static HashMap cache = null;

	public static ArrayList getAll(DBAdapter gAdapter) {
		if (cache == null) {
			loadCache(gAdapter);
		}
		// Returns a new list holding the cached records themselves.
		Iterator it = cache.entrySet().iterator();
		ArrayList list = new ArrayList();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			list.add(entry.getValue());
		}
		return list;
	}

	private static void loadCache(DBAdapter gAdapter) {
		cache = new HashMap();
		ProtectRecord protectApp = new ProtectRecord(gAdapter);
		protectApp.select("protect", ProtectSheet.allColName, null, null);
		Iterator it = protectApp.list.iterator();
		while (it.hasNext()) {
			ProtectRecord record = (ProtectRecord) it.next();
			// A later row with the same pkg replaces the earlier one.
			cache.put(record.pkg, record);
		}
	}

	final static String emptyString = "";

	public final String getTitle() {
		return title;
	}

	String compareString = emptyString;

	@Override
	protected final void fillFromCursor(Cursor cursor) {

		list = new ArrayList();
		cursor.moveToLast();
		if (cursor.moveToFirst()) {
			packageNameIndex = cursor.getColumnIndex("pkg");
			netWorkIndex = cursor.getColumnIndex("net");
			smsIndex = cursor.getColumnIndex("message");
			callIndex = cursor.getColumnIndex("telephone");
			gpsIndex = cursor.getColumnIndex("gps");
			smsrcdIndex = cursor.getColumnIndex("smsrcd");
			callrcdIndex = cursor.getColumnIndex("callrcd");
			contactIndex = cursor.getColumnIndex("contact");
			imeiIndex = cursor.getColumnIndex("imei");
			isSystemIndex = cursor.getColumnIndex("systemSoft");
			short opt;
			do {
				ProtectRecord dataset = new ProtectRecord(gAdapter);
				dataset.pkg = cursor.getString(packageNameIndex);
				dataset.net = opt = cursor.getShort(netWorkIndex);

				// Each if/else pair adds at most 1 however many of its two bits are set; for
				// example net 0x440 sets the 0x400 and 0x40 bits and adds 2, while net 0xC0 adds
				// only 1.
				int cnt = 0;
				/**
				 * 统计已设置的保护项数目，每项最多计1
				 * **/
				if ((opt & 0x80) != 0) {
					cnt += 1;
				} else if ((opt & 0x40) != 0) {
					cnt += 1;
				}
				if ((opt & 0x800) != 0) {
					cnt += 1;
				} else if ((opt & 0x400) != 0) {
					cnt += 1;
				}

				// The same 0x80/0x40 pair is tested on message as on net, plus the 8/4 pair;
				// telephone gets the same two tests below.
				dataset.message = opt = cursor.getShort(smsIndex);
				if ((opt & 8) != 0) {
					cnt += 1;
				} else if ((opt & 4) != 0) {
					cnt += 1;
				}

				if ((opt & 0x80) != 0) {
					cnt += 1;
				} else if ((opt & 0x40) != 0) {
					cnt += 1;
				}

				dataset.telephone = opt = cursor.getShort(callIndex);
				if ((opt & 8) != 0) {
					cnt += 1;
				} else if ((opt & 4) != 0) {
					cnt += 1;
				}
				if ((opt & 0x80) != 0) {
					cnt += 1;
				} else if ((opt & 0x40) != 0) {
					cnt += 1;
				}

				dataset.gps = cursor.getShort(gpsIndex);
				dataset.smsrcd = cursor.getShort(smsrcdIndex);
				dataset.callrcd = cursor.getShort(callrcdIndex);
				dataset.contact = cursor.getShort(contactIndex);
				dataset.imei = cursor.getShort(imeiIndex);
				// The stored value goes through the same byte narrowing as in the public
				// constructor.
				dataset.systemSoft = (byte) cursor.getShort(isSystemIndex);

				dataset.notAskCount = cnt;

				list.add(dataset);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	public final void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public final void setNet(short net) {
		this.net = net;
	}

	public final Drawable getDrawable() {
		return drawable;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setMessage(short message) {
		this.message = message;
	}

	public final String getPkg() {
		return pkg;
	}

	public final void setTelephone(short telephone) {
		this.telephone = telephone;
	}

	public int compareTo(Object another) {
		ProtectRecord dataset = (ProtectRecord) another;
		// Example: notAskCount 3 against 1 gives v = -2 and returns -1, so the record with more
		// flags sorts first; equal counts fall back to compareString, the empty string unless
		// changed.
		int v = dataset.notAskCount - notAskCount;
		if (v == 0) {
			return compareString.compareTo(dataset.compareString);
		}
		return v < 0 ? -1 : 1;
	}

	public final int getSystemSoft() {
		return systemSoft;
	}

	public final void setGps(short gps) {
		this.gps = gps;
	}

	public final void save() {
		insert("protect", ProtectSheet.allColName);
		// Replaces any cached record for the package with this one.
		cache.put(pkg, this);
	}

	public final void setSmsrcd(short smsrcd) {
		this.smsrcd = smsrcd;
	}

	public final void delete() {
		// Rows keyed on pkg are deleted first, then the cache entry, then the history rows.
		delete("protect", new String[] { "pkg" });
		cache.remove(pkg);
		ProtectedCommonHistoryRecord.deleteByPkg(gAdapter, pkg);
	}

	public final void setCallrcd(short callrcd) {
		this.callrcd = callrcd;
	}

	public final short getNet() {
		return net;
	}

	public final void setContact(short contact) {
		this.contact = contact;
	}

	public final short getMessage() {
		return message;
	}

	public final void setImei(short imei) {
		this.imei = imei;
	}

	public final short getTelephone() {
		return telephone;
	}

	public final short getGps() {
		return gps;
	}

	public final short getSmsrcd() {
		return smsrcd;
	}

	public final short getCallrcd() {
		return callrcd;
	}

	public final short getContact() {
		return contact;
	}

	public final short getImei() {
		return imei;
	}

	int isnoPermission = -1;

	public final boolean isNoPermission() {
		// -1 means not yet computed; the first call stores 1 when all eight category values are -1
		// and 0 otherwise, and the setters do not reset it, so later changes do not alter the
		// answer.
		if (isnoPermission == -1) {
			isnoPermission = (message == -1 && net == -1 && imei == -1
					&& telephone == -1 && gps == -1 && contact == -1
					&& smsrcd == -1 && callrcd == -1) ? 1 : 0;
			return isnoPermission == 1 ? true : false;
		}
		return isnoPermission == 1 ? true : false;
	}

}
