/*
 * Records allow and forbid counts per package and permission type in the commmonHistory table, and
 * reads them back as lists of records for display. recordPermission adds to or creates the row for
 * a (pkg, type) pair, then tells ProtectedLogTopTen and every listener in blocklistener to reload.
 * Full-row queries fill a dataset through adapter.queryIntoArgs, and fillFromCursor reads those
 * rows by column name. Aggregate queries set QUERY_TYPE and call loadBySql; onLoaded reads their
 * two columns by position and picks its branch from QUERY_TYPE. Results can be sorted through
 * compareTo, whose key is each element's own SORT_TYPE.
 */
package com.dalvolia.db.records;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.dalvolia.acts.protectors.PermissionType;
import com.dalvolia.acts.protectors.ProtectedLogTopTen;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.sheet.ProtectedCommonHistorySheet;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class ProtectedCommonHistoryRecord extends ProtectedHistoryRecord
		implements Comparable {

	/**
	 * Listeners told through reload after any write or delete. Shared by all callers with
	 * no lock beyond Vector's own per-call locking.
	 */
	static Vector blocklistener = new Vector();
	static int QUERY_ALLOW_BY_TYPE = 0;
	static int QUERY_FORBID_BY_TYPE = 1;
	static int QUERY_BY_BLOCKCNT = 2;
	static int QUERY_TOP10_ALLOW = 3;
	static int QUERY_TOP10_FORBID = 4;
	static int QUERY_TOP10_PRIVACYFORBID = 7;
	static int QUERY_TOP10_PRIVACYALLOW = 8;
	/**
	 * Static and shared by every instance. The block-count branch of onLoaded writes it, and
	 * queryBlockTotal returns it.
	 */
	static int block_total_cnt = 0;
	static int refreshcnt = 0;

	/**
	 * The SORT_ values pick the key that compareTo orders by.
	 */
	public final static int SORT_CNT = 0;

	public final static int SORT_ALLOWCNT = 1;

	public final static int SORT_BYPERMISSIONTYPE = 2;

	int id = 0;

	String pkg = null;
	/**
	 * title, percent, drawable and isTopTenTitle are display values that callers set through
	 * setters. No query fills them.
	 */
	String title;

	long time = 0;
	int cnt = 0;
	int type = 0;
	int allowcnt = 0;
	String percent = null;

	/**
	 * These column positions are looked up from the cursor each time fillFromCursor finds a first
	 * row, and stay -1 until then.
	 */
	int idIndex = -1;

	int packageNameIndex = -1;

	int dateIndex = -1;

	int cntIndex = -1;
	int typeIndex = -1;
	int allowcntIndex = -1;

	/**
	 * Null until a fill or load runs on this dataset. Each fill or load replaces it with a new
	 * list.
	 */
	ArrayList list = null;

	Drawable drawable = null;

	boolean isTopTenTitle = false;
	boolean isAllow = false;
	/**
	 * Defaults to 0, which is QUERY_ALLOW_BY_TYPE, so onLoaded reads rows as allowed-by-type sums
	 * unless the query sets another code first.
	 */
	int QUERY_TYPE = 0;

	/**
	 * compareTo reads this on the receiver, so elements sort by their own setting, not by the
	 * dataset's.
	 */
	int SORT_TYPE = SORT_ALLOWCNT;

	/**
	 * Returns every row, newest time first. The result is dataset.list, which stays null if the
	 * dataset is never filled.
	 */
	public static ArrayList queryAll(DBAdapter adapter) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		StringBuffer buf = new StringBuffer();
		buf.append("select * from commmonHistory")
				.append(" order by time desc");

		String sql = buf.toString();
		adapter.queryIntoArgs(dataset, sql, null);

		return dataset.list;
	}

	/**
	 * The int type is joined into the SQL text. Only rows with at least one allow are kept, and
	 * the highest allowcnt comes first.
	 */
	public static ArrayList queryAllowedByType(DBAdapter adapter, int type) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		StringBuffer buf = new StringBuffer();
		buf.append("select * from commmonHistory")
				.append(" where type=" + type + " and allowcnt>0 ")
				.append(" order by allowcnt desc");

		String sql = buf.toString();
		adapter.queryIntoArgs(dataset, sql, null);

		return dataset.list;
	}

	/**
	 * appPkg is passed as the bound argument for the ? placeholder rather than joined into the
	 * text.
	 */
	public static ArrayList queryByPkg(DBAdapter adapter, String appPkg) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		StringBuffer buf = new StringBuffer();
		buf.append("select * from commmonHistory")
				.append(" where pkg=?")
				.append(" order by time desc");

		String sql = buf.toString();
		adapter.queryIntoArgs(dataset, sql, new String[] { appPkg });

		return dataset.list;
	}

	/**
	 * A listener that equals one already held is not added again, so each change reloads it once.
	 */
	public static void addBlockListener(Reloadable listener) {
		for (int i = 0; i < blocklistener.size(); i++) {
			Reloadable l = (Reloadable) blocklistener.elementAt(i);
			if (l.equals(listener))
				return;
		}
		blocklistener.add(listener);
	}

	/**
	 * If the datastore module is not available, the method returns without writing and without
	 * notifying anyone.
	 */
	public static void recordPermission(String pkg, int permissionType,
			boolean allow) {
		DataStoreModule dsModule = (DataStoreModule) LocalService
				.getModule(ModuleId.MOD_DATASTORE);
		if (dsModule == null) {
			DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
			return;
		}
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				dsModule.getDatabase());

		dataset.pkg = pkg;
		dataset.type = permissionType;

		// The same pkg and type columns constrain both the select and the later update, so the row
		// that is read is the row that is written back.
		String[] constrainColumn = new String[2];
		constrainColumn[0] = "pkg";
		constrainColumn[1] = "type";

		dataset.select("commmonHistory",
				ProtectedCommonHistorySheet.allColName, constrainColumn, null);

		// For a new pair, one count starts at 1 and the other at 0: allow=true gives allowcnt 1
		// and cnt 0, and allow=false gives allowcnt 0 and cnt 1.
		if (dataset.list == null || dataset.list.size() == 0) {
			if (allow) {
				dataset.allowcnt = 1;
				dataset.cnt = 0;
			} else {
				dataset.allowcnt = 0;
				dataset.cnt = 1;
			}
			dataset.time = System.currentTimeMillis();
			dataset.insert("commmonHistory",
					ProtectedCommonHistorySheet.insertColName);
		} else {
			// Only the first matched row changes. For example, a row with cnt 3 and allowcnt 2
			// becomes cnt 4 when allow is false, or allowcnt 3 when allow is true.
			ProtectedCommonHistoryRecord record = (ProtectedCommonHistoryRecord) dataset.list
					.get(0);

			if (allow) {
				record.allowcnt++;
			} else {
				record.cnt++;
			}
			DebugLog.logDebug("allow=" + allow);
			DebugLog.logDebug("dataset.allowcnt=" + record.allowcnt);
			record.time = System.currentTimeMillis();
			// id, pkg and type are left alone; only the two counters and the timestamp are
			// written.
			record.update("commmonHistory", new String[] { "cnt",
					"allowcnt", "time" }, constrainColumn);

		}

		// The top-ten screen is marked for reload first, then each block listener reloads in the
		// order it was added.
		ProtectedLogTopTen.markNeedReload();
		if (blocklistener != null) {
			for (int i = 0; i < blocklistener.size(); i++) {
				Reloadable l = (Reloadable) blocklistener.get(i);
				l.reload();
			}
		}

	}

	/**
	 * One row holds the sum of cnt over all rows. onLoaded stores it in the static
	 * block_total_cnt, so if no row is read, the value left by an earlier call is returned.
	 */
	public static int queryBlockTotal(DBAdapter adapter) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);

		dataset.QUERY_TYPE = QUERY_BY_BLOCKCNT;
		StringBuffer buf = new StringBuffer();
		buf.append("select sum(cnt) as cnt from commmonHistory");

		String sql = buf.toString();
		dataset.loadBySql(sql);

		return block_total_cnt;
	}

	/**
	 * Rows of the given type with at least one forbid, highest cnt first.
	 */
	public static ArrayList queryForbiddenByType(DBAdapter adapter, int type) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		StringBuffer buf = new StringBuffer();
		buf.append("select * from commmonHistory")
				.append(" where type=" + type + " and cnt>0 ")
				.append(" order by cnt desc");

		String sql = buf.toString();
		adapter.queryIntoArgs(dataset, sql, null);

		return dataset.list;
	}

	/**
	 * Removes every row for pkg and then reloads the listeners. Unlike recordPermission, it does
	 * not call ProtectedLogTopTen.markNeedReload.
	 */
	public static void deleteByPkg(DBAdapter adapter, String pkg) {
		adapter.execute("delete from commmonHistory where pkg=?",
				new Object[] { pkg });
		if (blocklistener != null) {
			for (int i = 0; i < blocklistener.size(); i++) {
				Reloadable l = (Reloadable) blocklistener.get(i);
				l.reload();
			}
		}
	}

	/**
	 * The loop stops at the first match. addBlockListener keeps duplicates out, so at most one
	 * entry is removed.
	 */
	public static void removeBlockListener(Reloadable listener) {
		for (int i = blocklistener.size() - 1; i >= 0; i--) {
			Reloadable l = (Reloadable) blocklistener.elementAt(i);
			if (l.equals(listener)) {
				blocklistener.remove(listener);
				break;
			}
		}
	}

	/**
	 * Gives one record per permission type holding the summed cnt, sorted by PermissionType
	 * priority, lowest first. The sort uses the SORT_BYPERMISSIONTYPE value that onLoaded set on
	 * each element; setSortType on the dataset does not change it.
	 */
	public static ArrayList queryForbiddenGroupedByType(DBAdapter adapter) {

		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		dataset.QUERY_TYPE = QUERY_FORBID_BY_TYPE;
		StringBuffer buf = new StringBuffer();
		buf.append("select type, sum(cnt) as cnt from commmonHistory")
				.append(" where cnt>0").append(" group by " + "type");

		String sql = buf.toString();
		dataset.loadBySql(sql);
		dataset.setSortType(SORT_BYPERMISSIONTYPE);
		if (dataset.list != null && dataset.list.size() > 0)
			Collections.sort(dataset.list);

		return dataset.list;
	}

	/**
	 * allowcnt is summed across all permission types for each package, and the ten largest sums
	 * are kept, largest first.
	 */
	public static ArrayList queryTop10Allowed(DBAdapter adapter) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		dataset.QUERY_TYPE = QUERY_TOP10_ALLOW;
		StringBuffer buf = new StringBuffer();
		buf.append("select pkg, sum(allowcnt) as allowcnt from commmonHistory")
				.append(" where allowcnt>0")
				.append(" group by " + "pkg order by allowcnt desc limit 10");

		String sql = buf.toString();
		dataset.loadBySql(sql);

		return dataset.list;
	}

	/**
	 * Same as the allowed top ten, but sums cnt, so it counts forbids per package.
	 */
	public static ArrayList queryTop10Forbidden(DBAdapter adapter) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		dataset.QUERY_TYPE = QUERY_TOP10_FORBID;
		StringBuffer buf = new StringBuffer();
		buf.append("select pkg, sum(cnt) as cnt from commmonHistory")
				.append(" where cnt>0 ")
				.append(" group by " + "pkg order by cnt desc limit 10");

		String sql = buf.toString();
		dataset.loadBySql(sql);

		return dataset.list;
	}

	/**
	 * Unlike the other top-ten queries, nothing is summed here: these are whole rows of the
	 * network permission type only, up to ten, by cnt descending.
	 */
	public static ArrayList queryTop10ForbiddenNet(DBAdapter adapter) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		StringBuffer buf = new StringBuffer();
		buf.append("select * from commmonHistory")
				.append(" where type=" + PermissionType.NET_3G_2G_PREMISSION.code + " and cnt>0 ")
				.append(" order by cnt desc limit 10");

		String sql = buf.toString();
		adapter.queryIntoArgs(dataset, sql, null);

		return dataset.list;
	}

	public static ArrayList queryTop10AllowedNet(DBAdapter adapter) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		StringBuffer buf = new StringBuffer();
		buf.append("select * from commmonHistory")
				.append(" where type=" + PermissionType.NET_3G_2G_PREMISSION.code + " and allowcnt>0 ")
				.append(" order by allowcnt desc limit 10");

		String sql = buf.toString();
		adapter.queryIntoArgs(dataset, sql, null);

		return dataset.list;
	}

	/**
	 * Forbids are summed over the four privacy types for each package. For example, a package with
	 * IMEI cnt 2 and CONTACT cnt 3 yields one record with cnt 5.
	 */
	public static ArrayList queryTop10PrivacyForbidden(DBAdapter adapter) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		dataset.QUERY_TYPE = QUERY_TOP10_PRIVACYFORBID;
		StringBuffer buf = new StringBuffer();
		buf.append("select pkg, sum(cnt) as cnt from commmonHistory")
				.append(" where cnt>0 and type in( "
						+ PermissionType.IMEI_PREMISSION.code + ","
						+ PermissionType.CALLRECORD_PREMISSION.code + ","
						+ PermissionType.SMSRECORD_PREMISSION.code + ","
						+ PermissionType.CONTACT_PREMISSION.code + ")")
				.append(" group by " + "pkg order by cnt desc limit 10");

		String sql = buf.toString();
		dataset.loadBySql(sql);

		return dataset.list;
	}

	public static ArrayList queryTop10PrivacyAllowed(DBAdapter adapter) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		dataset.QUERY_TYPE = QUERY_TOP10_PRIVACYALLOW;
		StringBuffer buf = new StringBuffer();
		buf.append("select pkg, sum(allowcnt) as allowcnt from commmonHistory")
				.append(" where allowcnt>0 and type in( "
						+ PermissionType.IMEI_PREMISSION.code + ","
						+ PermissionType.CALLRECORD_PREMISSION.code + ","
						+ PermissionType.SMSRECORD_PREMISSION.code + ","
						+ PermissionType.CONTACT_PREMISSION.code + ")")
				.append(" group by "
						+ "pkg order by allowcnt desc limit 10");

		String sql = buf.toString();
		dataset.loadBySql(sql);

		return dataset.list;
	}

	/**
	 * The allowed twin of queryForbiddenGroupedByType: it sums allowcnt per type and sorts by
	 * permission priority.
	 */
	public static ArrayList queryAllowedGroupedByType(DBAdapter adapter) {
		ProtectedCommonHistoryRecord dataset = new ProtectedCommonHistoryRecord(
				adapter);
		dataset.QUERY_TYPE = QUERY_ALLOW_BY_TYPE;
		StringBuffer buf = new StringBuffer();
		buf.append("select type, sum(allowcnt) as allowcnt from commmonHistory")
				.append(" where allowcnt>0").append(" group by " + "type");

		String sql = buf.toString();
		dataset.loadBySql(sql);
		dataset.setSortType(SORT_BYPERMISSIONTYPE);
		if (dataset.list != null && dataset.list.size() > 0)
			Collections.sort(dataset.list);
		DebugLog.logDebug("@@@@@sort list=");

		return dataset.list;
	}

	/**
	 * Empties the table and reloads the listeners, without marking the top-ten screen for reload.
	 */
	public static void deleteAll(DBAdapter adapter) {
		adapter.execute("delete from commmonHistory", null);
		if (blocklistener != null) {
			for (int i = 0; i < blocklistener.size(); i++) {
				Reloadable l = (Reloadable) blocklistener.get(i);
				l.reload();
			}
		}
	}

	/**
	 * Records built with an adapter can later insert, update or select through it. The public
	 * no-arg constructor passes null and is used for aggregate rows.
	 */
	private ProtectedCommonHistoryRecord(DBAdapter adapter) {
		super(adapter);
	}

	public ProtectedCommonHistoryRecord() {
		super(null);
	}

	public final String getPercent() {
		return percent;
	}

	public final void setSortType(int type) {
		SORT_TYPE = type;
	}

	@Override
	protected final void fillFromCursor(Cursor cursor) {

		list = new ArrayList();

		cursor.moveToLast();
		// If the cursor has no first row, list stays empty but not null. The cursor is closed in
		// both cases.
		if (cursor.moveToFirst()) {
			idIndex = cursor.getColumnIndex("id");
			packageNameIndex = cursor.getColumnIndex("pkg");
			dateIndex = cursor.getColumnIndex("time");
			cntIndex = cursor.getColumnIndex("cnt");
			typeIndex = cursor.getColumnIndex("type");
			allowcntIndex = cursor.getColumnIndex("allowcnt");
			do {
				ProtectedCommonHistoryRecord commonHistoryRecord = new ProtectedCommonHistoryRecord(
						gAdapter);
				commonHistoryRecord.id = cursor.getInt(idIndex);
				commonHistoryRecord.pkg = cursor.getString(packageNameIndex);

				commonHistoryRecord.time = cursor.getLong(dateIndex);
				commonHistoryRecord.cnt = cursor.getInt(cntIndex);
				commonHistoryRecord.type = cursor.getInt(typeIndex);
				commonHistoryRecord.allowcnt = cursor.getInt(allowcntIndex);

				list.add(commonHistoryRecord);
			} while (cursor.moveToNext());
		}

		cursor.close();
	}

	public final void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	// Reads the aggregated rows of the query selected by QUERY_TYPE.
	@Override
	protected final void onLoaded(Cursor cursor) {
		try {
			if (QUERY_TYPE == QUERY_ALLOW_BY_TYPE) {
				list = new ArrayList();
				if (cursor.moveToFirst()) {
					do {

						ProtectedCommonHistoryRecord commonHistoryRecord = new ProtectedCommonHistoryRecord();
						// Column 0 is type and column 1 is the summed count, matching the "select
						// type, sum(...)" order of the grouped queries.
						commonHistoryRecord.type = cursor.getInt(0);
						commonHistoryRecord.allowcnt = cursor.getInt(1);

						commonHistoryRecord.setSortType(SORT_BYPERMISSIONTYPE);
						list.add(commonHistoryRecord);
					} while (cursor.moveToNext());

				}

			} else if (QUERY_TYPE == QUERY_FORBID_BY_TYPE) {
				list = new ArrayList();
				if (cursor.moveToFirst()) {
					do {

						ProtectedCommonHistoryRecord commonHistoryRecord = new ProtectedCommonHistoryRecord();
						commonHistoryRecord.type = cursor.getInt(0);
						commonHistoryRecord.cnt = cursor.getInt(1);

						commonHistoryRecord.setSortType(SORT_BYPERMISSIONTYPE);
						list.add(commonHistoryRecord);
					} while (cursor.moveToNext());

				}

			} else if (QUERY_TYPE == QUERY_TOP10_ALLOW) {
				list = new ArrayList();
				if (cursor.moveToFirst()) {
					do {

						ProtectedCommonHistoryRecord commonHistoryRecord = new ProtectedCommonHistoryRecord();
						commonHistoryRecord.pkg = cursor.getString(0);
						commonHistoryRecord.allowcnt = cursor.getInt(1);

						commonHistoryRecord.setSortType(SORT_ALLOWCNT);
						// Marks the element as coming from an allow query, for callers that show
						// allowed and forbidden rows differently.
						commonHistoryRecord.setAllow();
						list.add(commonHistoryRecord);
					} while (cursor.moveToNext());

				}

			} else if (QUERY_TYPE == QUERY_TOP10_FORBID) {
				list = new ArrayList();
				if (cursor.moveToFirst()) {
					do {

						ProtectedCommonHistoryRecord commonHistoryRecord = new ProtectedCommonHistoryRecord();
						commonHistoryRecord.pkg = cursor.getString(0);
						commonHistoryRecord.cnt = cursor.getInt(1);
						commonHistoryRecord.setSortType(SORT_CNT);
						list.add(commonHistoryRecord);
					} while (cursor.moveToNext());

				}
			} else if (QUERY_TYPE == QUERY_TOP10_PRIVACYALLOW) {
				list = new ArrayList();
				if (cursor.moveToFirst()) {
					do {

						ProtectedCommonHistoryRecord commonHistoryRecord = new ProtectedCommonHistoryRecord();
						commonHistoryRecord.pkg = cursor.getString(0);
						commonHistoryRecord.allowcnt = cursor.getInt(1);

						commonHistoryRecord.setSortType(SORT_ALLOWCNT);
						commonHistoryRecord.setAllow();
						list.add(commonHistoryRecord);
					} while (cursor.moveToNext());

				}

			} else if (QUERY_TYPE == QUERY_TOP10_PRIVACYFORBID) {
				list = new ArrayList();
				if (cursor.moveToFirst()) {
					do {

						ProtectedCommonHistoryRecord commonHistoryRecord = new ProtectedCommonHistoryRecord();
						commonHistoryRecord.pkg = cursor.getString(0);
						commonHistoryRecord.cnt = cursor.getInt(1);
						commonHistoryRecord.setSortType(SORT_CNT);
						list.add(commonHistoryRecord);
					} while (cursor.moveToNext());

				}
			} else if (QUERY_TYPE == QUERY_BY_BLOCKCNT) {

				if (cursor.moveToFirst()) {
					do {
						// The sum query yields a single row, so the loop leaves that row's value
						// in block_total_cnt.
						block_total_cnt = cursor.getInt(0);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
		} finally {
			// Any exception while reading is swallowed, leaving the rows added so far in list. The
			// cursor is still closed here.
			if (cursor != null)
				cursor.close();

		}
	}

	public final void setPercent(String percent) {
		this.percent = percent;
	}

	public final boolean isTopTenTitle() {
		return isTopTenTitle;
	}

	public final void setTopTenTitle() {
		isTopTenTitle = true;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Descending by cnt or allowcnt, or ascending by priority; equal keys compare as 0.
	 */
	@Override
	public int compareTo(Object another) {
		ProtectedCommonHistoryRecord other = (ProtectedCommonHistoryRecord) another;

		// Example: if the receiver has cnt 5 and the other has cnt 2, Integer.compare(2, 5) is
		// negative, so the larger count sorts first.
		if (SORT_TYPE == SORT_CNT) {
			return Integer.compare(other.cnt, cnt);
		} else if (SORT_TYPE == SORT_ALLOWCNT) {
			return Integer.compare(other.allowcnt, allowcnt);
		} else if (SORT_TYPE == SORT_BYPERMISSIONTYPE) {
			// Both types must have an entry in PermissionType.byCode under their decimal string;
			// ties in priority compare as 0.
			PermissionType curPermission = (PermissionType) PermissionType.byCode
					.get(String.valueOf(type));
			PermissionType otherPermission = (PermissionType) PermissionType.byCode
					.get(String.valueOf(other.type));

			return Integer.compare(curPermission.getPriority(), otherPermission.getPriority());

		}

		return 0;
	}

	public final boolean isAllow() {
		return isAllow;
	}

	public final void setAllow() {
		isAllow = true;
	}

	public final int getType() {
		return type;
	}

	public final String getTitle() {
		return title;
	}

	public final Drawable getDrawable() {
		return drawable;
	}

	/**
	 * Like the label, description and icon getters below, this looks up type in
	 * PermissionType.byCode and needs an entry for it.
	 */
	public final int getPermissionColor() {
		PermissionType pt = (PermissionType) PermissionType.byCode.get(String
				.valueOf(type));

		return pt.getColor();
	}

	public final int getForbidLabelId() {
		PermissionType pt = (PermissionType) PermissionType.byCode.get(String
				.valueOf(type));

		return pt.getTitle(false);
	}

	public final int getAllowLabelId() {
		PermissionType pt = (PermissionType) PermissionType.byCode.get(String
				.valueOf(type));

		return pt.getTitle(true);
	}

	public final int getForbidShortDescId() {

		PermissionType pt = (PermissionType) PermissionType.byCode.get(String
				.valueOf(type));

		return pt.getOffShortDesc();
	}

	public final int getAllowShortDescId() {

		PermissionType pt = (PermissionType) PermissionType.byCode.get(String
				.valueOf(type));

		return pt.getOnShortDesc();
	}

	public final int getForbidListIconId() {

		PermissionType pt = (PermissionType) PermissionType.byCode.get(String
				.valueOf(type));

		return pt.getOffListIcon();
	}

	public final int getAllowListIconId() {

		PermissionType pt = (PermissionType) PermissionType.byCode.get(String
				.valueOf(type));

		return pt.getOnListIcon();
	}

	public final int getExeclIconId() {

		PermissionType pt = (PermissionType) PermissionType.byCode.get(String
				.valueOf(type));

		return pt.getOnExeclIcon();
	}

	public final int getBigIconId() {

		PermissionType pt = (PermissionType) PermissionType.byCode.get(String
				.valueOf(type));

		return pt.getBigIcon();
	}

	public final int getAllowCnt() {
		return allowcnt;
	}

	public final long getTime() {
		return time;
	}

	public final String getPkg() {
		// Rows from the grouped-by-type queries have no pkg, so callers get the text "null"
		// instead of a null reference.
		if (pkg == null)
			return "null";
		return pkg;
	}

	public final int getCnt() {
		return cnt;
	}
}
