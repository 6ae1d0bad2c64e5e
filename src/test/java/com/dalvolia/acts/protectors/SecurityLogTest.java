package com.dalvolia.acts.protectors;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.protectors.Washed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.SecSettingActy;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The security log, by permission type and the top ten. */
@RunWith(RobolectricTestRunner.class)
public class SecurityLogTest {
	/**
	 * Two packages, so each top-ten group can rank one app against another.
	 */
	static final String A = "com.example.washed", B = "com.example.second";

	@After
	public void tearDown() {
		Host.reset();
	}

	/**
	 * Each call adds one history entry, so times sets the count the log shows for that app and
	 * type.
	 */
	static void record(String pkg, int type, boolean allow, int times) {
		for (int i = 0; i < times; i++)
			ProtectedCommonHistoryRecord.recordPermission(pkg, type, allow);
	}

	@Test
	public void historyByPermissionTypeAndItsApps() throws Exception {
		startService();
		installDemo(A, "Washed Demo");
		record(A, 3, true, 3);
		record(A, 7, false, 2);
		record(A, 11, false, 1);
		record(A, 12, false, 1);

		SecSettingActy log = Host.start(SecSettingActy.class, null);
		Activity allow = tab(log, "allow");
		String times = log.getString(R.string.permissionhistory_time);
		// The wait also needs more than one text in the row, so a half-filled row is not compared.
		await(() -> rowsOf(allow).size() == 1 && rowsOf(allow).get(0).size() > 1);
		assertEquals(Arrays.asList(Arrays.asList(log.getString(R.string.netpermissionon_shortdesc), "3" + times, "100%")), rowsOf(allow));

		log.findViewById(R.id.forbidBtn).performClick();
		Activity forbid = tab(log, "forbid");
		await(() -> rowsOf(forbid).size() == 3);
		// Shares are of all blocked entries: 2+1+1 = 4, so 2 is 50% and each 1 is 25%.
		assertEquals(Arrays.asList(
				Arrays.asList(log.getString(R.string.smsrcdpermissionoff_shortdesc), "2" + times, "50%"),
				Arrays.asList(log.getString(R.string.powerpermissionoff_shortdesc), "1" + times, "25%"),
				Arrays.asList(log.getString(R.string.installpermissionoff_shortdesc), "1" + times, "25%")), rowsOf(forbid));
		// each slice of the ring shows in its type's colour (the first arc is the ring's shade)
		List<Integer> slices = drawn(forbid.findViewById(R.id.pie)).arcColors;
		// One arc for the ring plus one per blocked type, three here.
		assertEquals(4, slices.size());
		// The top byte is alpha, so 0xff means every type's colour is fully opaque.
		for (int color : slices.subList(1, 4))
			assertTrue(Integer.toHexString(color), color >>> 24 == 0xff);

		ListView list = forbid.findViewById(R.id.list);
		// Row 0 is the type with two blocks, so its intent carries type 7 and the forbid side.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = Host.nextStarted(forbid);
		assertEquals(7, open.getIntExtra(PermissionTypeHistory.extraType, -1));
		assertEquals(false, open.getBooleanExtra(PermissionTypeHistory.extraIsAllow, true));
		PermissionTypeHistory apps = Host.start(PermissionTypeHistory.class, open);
		waitForText(apps, log.getString(R.string.permissiontypehistory_timecount) + "2");
		assertTrue(Host.texts(apps).contains(log.getString(R.string.permissiontypehistory_appcount) + "1"));
		assertTrue(drawn(apps.findViewById(R.id.xychar)).texts.contains("Washed Demo(2)"));
	}

	/** The embedded screen of a tab of the security log. */
	static Activity tab(SecSettingActy log, String id) {
		return log.getLocalActivityManager().getActivity(id);
	}

	/** The rows of a screen's list. */
	static List<List<String>> rowsOf(Activity screen) {
		return Washed.rowsOf(screen.findViewById(screen instanceof PermissionHistoryActivity ? R.id.list : R.id.appCofferUserAppList));
	}

	@Test
	public void topTenRanksAppsByAllowAndBlockCounts() throws Exception {
		startService();
		installDemo(A, "Washed Demo");
		installDemo(B, "Second App");
		record(A, 3, true, 5);
		record(A, 7, false, 2);
		record(B, 3, false, 3);
		record(B, 6, true, 1);
		record(B, 9, false, 4);
		protect(A, 3, 1, 7, 0);
		protect(B, 3, 0, 6, 1, 9, 0);

		SecSettingActy log = Host.start(SecSettingActy.class, null);
		log.findViewById(R.id.rankBtn).performClick();
		Activity top = tab(log, "topten");
		// More than one row, so the wait does not end while the list holds only its first title.
		await(() -> rowsOf(top).size() > 1);
		List<List<String>> rows = rowsOf(top);
		// Counts add up each app's history: Second App blocked 3+4 = 7. As these rows expect, type
		// 3 counts under network and 6, 7 and 9 under privacy. An app with no count in a group is
		// not listed in it.
		List<List<String>> expected = Arrays.asList(
				Arrays.asList(log.getString(R.string.allowtopten)), Arrays.asList("Washed Demo", "5"), Arrays.asList("Second App", "1"),
				Arrays.asList(log.getString(R.string.forbidtopten)), Arrays.asList("Second App", "7"), Arrays.asList("Washed Demo", "2"),
				Arrays.asList(log.getString(R.string.netallowtopten)), Arrays.asList("Washed Demo", "5"),
				Arrays.asList(log.getString(R.string.netforbidtopten)), Arrays.asList("Second App", "3"),
				Arrays.asList(log.getString(R.string.privacyallowtopten)), Arrays.asList("Second App", "1"),
				Arrays.asList(log.getString(R.string.privacyforbidtopten)), Arrays.asList("Second App", "4"), Arrays.asList("Washed Demo", "2"));
		assertEquals(expected, rows);

		ListView list = top.findViewById(R.id.appCofferUserAppList);
		// A title row must start nothing and must not store a row for a null package; rows() gives
		// "" when nothing matches.
		list.performItemClick(null, 0, 0); // a group's title
		assertNull(Host.nextStarted(top));
		assertEquals("", rows("select * from protectapp where pkg='null'"));
		// Position 4 is Second App under the forbid title.
		list.performItemClick(null, 4, 4);
		Intent open = Host.nextStarted(top);
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(B, open.getStringExtra("PKG"));
		assertTrue(open.getBooleanExtra("LOG", false));
	}
}
