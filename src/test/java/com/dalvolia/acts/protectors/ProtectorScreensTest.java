package com.dalvolia.acts.protectors;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.protectors.Washed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.appot.AppotClient.askPermission;
import static usa.appot.AppotClient.running;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.NotificationMngActy;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.EventType;
import com.dalvolia.util.AndroidUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The protector screens nothing in the app starts, when started; the blocked notifications. */
@RunWith(RobolectricTestRunner.class)
public class ProtectorScreensTest {
	static final String A = "com.example.washed", B = "com.example.second";

	@After
	public void tearDown() {
		Host.reset();
	}

	/** The date and time a log entry shows: the latest call of the app. */
	static String when(String pkg) {
		// Takes the latest call, which is what an entry shows when an app has several.
		long time = Long.parseLong(rows("select max(time) from commmonHistory where pkg=?", pkg));
		// kk is the 24-hour hour, 01 to 24, after the device's date pattern.
		return DateFormat.format(AndroidUtils.getDatePattern(Host.app()) + " kk:mm", time).toString();
	}

	@Test
	public void logsAndAppListsWhenStarted() throws Exception {
		startService();
		installDemo(A, "Washed Demo");
		installDemo(B, "Second App");
		ProtectedCommonHistoryRecord.recordPermission(A, 7, false);
		ProtectedCommonHistoryRecord.recordPermission(A, 7, false);
		// Puts B's call later than A's, so the entry order is fixed: B first, with 1 call, then A
		// with 2.
		Host.idle(100);
		ProtectedCommonHistoryRecord.recordPermission(B, 3, false);
		List<List<String>> entries = Arrays.asList(Arrays.asList("Second App", when(B), "1"), Arrays.asList("Washed Demo", when(A), "2"));

		ProtectedLog log = Host.start(ProtectedLog.class, null);
		ListView list = log.findViewById(R.id.appCofferUserAppList);
		await(() -> rowsOf(list).equals(entries));
		assertTrue(Host.texts(log).contains(log.getString(R.string.appcntblock, 2)));
		// Position 1 is Washed Demo, the app with two calls.
		list.performItemClick(null, 1, 1);
		Intent open = Host.nextStarted(log);
		assertEquals(A, open.getStringExtra("PKG"));
		assertTrue(open.getBooleanExtra("LOG", false));

		// the four tabs: user apps, system apps, by permission, security log
		ProtectActivity tabs = Host.start(ProtectActivity.class, null);
		await(() -> Host.texts(tabs).contains("Washed Demo"));
		assertTrue(Host.texts(tabs).containsAll(Arrays.asList(tabs.getString(R.string.appcnt, 2), "Second App")));
		tabs.findViewById(R.id.systemsoft).performClick();
		assertTrue(Host.texts(tabs).contains(tabs.getString(R.string.appcnt, 0)));
		assertFalse(Host.texts(tabs).contains("Washed Demo"));
		tabs.findViewById(R.id.appCofferHistoryButton).performClick();
		assertEquals(entries, rowsOf((ListView) tabs.findViewById(R.id.HistoryList)));
		assertEquals("com.example.second,0;com.example.washed,0", rows("select pkg, systemSoft from protect order by pkg"));
		// rotated, the old screens leave the dispatcher
		log.recreate();
		tabs.recreate();
		Host.idle(100);
		for (EventType type : new EventType[] { EventType.install, EventType.unInstall })
			assertFalse(Host.follows(type, log) || Host.follows(type, tabs));

		UnOptimizationApp unoptimized = Host.start(UnOptimizationApp.class, null);
		waitForText(unoptimized, unoptimized.getString(R.string.appcnt, 0));
		Activity statics = Host.start(StaticsActy.class, null);
		assertTrue(Host.texts(statics).contains(statics.getString(R.string.statics)));
	}

	@Test
	public void blockedNotificationsAreListedAndCleaned() throws Exception {
		startService();
		installDemo(A, "Washed Demo");
		running(A, 4242);
		// Permission 13 is set to 0 for A before the asks, which the asserts below expect to
		// answer 0.
		protect(A, 13, 0);
		assertEquals(0, askPermission(4242, "wash.permission.notify", "Buy now!", "17"));
		// A repeated notify id is counted, not listed twice: id 17 ends up with count 2.
		assertEquals(0, askPermission(4242, "wash.permission.notify", "Buy now!", "17"));
		assertEquals(0, askPermission(4242, "wash.permission.notify", "Win a prize", "18"));
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for both the counted record and the notification the blocked messages raise.
		await(() -> rows("select count from notifymsg where notifyid='18'").equals("1") && shadowOf(nm).getNotification(5) != null);

		// as the notification opens it
		Intent intent = shadowOf(shadowOf(nm).getNotification(5).contentIntent).getSavedIntent();
		NotificationMngActy screen = Host.start(NotificationMngActy.class, intent);
		// 3 is the sum of the counts, 2 + 1, across the two listed messages.
		waitForText(screen, screen.getString(R.string.cleannotify, 3));
		ListView list = screen.findViewById(R.id.listView);
		String day = DateFormat.format(AndroidUtils.getDatePattern(screen) + " kk:mm", System.currentTimeMillis()).toString();
		List<List<String>> shown = rowsOf(list);
		assertEquals(2, shown.size());
		assertTrue(shown.toString(), shown.contains(Arrays.asList("Washed Demo", day + " Buy now!", "2"))
				&& shown.contains(Arrays.asList("Washed Demo", day + " Win a prize", "1")));

		screen.findViewById(R.id.clean).performClick();
		Host.idle(100);
		assertTrue(Host.texts(screen).contains(screen.getString(R.string.cleannotify, 0)));
		assertEquals(0, rowsOf((ListView) screen.findViewById(R.id.listView)).size());
		// Cleaning also empties the table, not only the list.
		assertEquals("", rows("select * from notifymsg"));
	}
}
