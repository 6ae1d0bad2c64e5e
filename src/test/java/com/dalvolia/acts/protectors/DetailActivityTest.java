package com.dalvolia.acts.protectors;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.protectors.Washed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static usa.appot.AppotClient.askPermission;
import static usa.appot.AppotClient.running;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PointF;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.QuestionActy;
import com.dalvolia.acts.charcomponent.XYCharView;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.util.AndroidUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The detail screen of a protected app. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	static final String PKG = "com.example.washed";

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void togglesArePermissionsSavedOnLeaving() throws Exception {
		startService();
		installDemo(PKG, "Washed Demo");
		OptimizationApp list = Host.start(OptimizationApp.class, null);
		waitForText(list, "Washed Demo");
		ListView apps = list.findViewById(R.id.appCofferUserAppList);
		// The demo is the only protected app, so it is row 0.
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		DetailActivity detail = (DetailActivity) Host.follow(list);
		assertEquals(PKG, detail.getIntent().getStringExtra("PKG"));

		List<String> texts = Host.texts(detail);
		String netOn = detail.getString(R.string.netpermissionon), smsOff = detail.getString(R.string.smsrcdpermissionoff);
		assertTrue(texts.toString(), texts.contains("Washed Demo") && texts.contains(netOn) && texts.contains(smsOff));
		checkbox(detail, netOn).performClick();
		checkbox(detail, smsOff).performClick();
		Host.idle(100);
		assertTrue(Host.texts(detail).contains(detail.getString(R.string.smsrcdpermissionon)));
		// Toggling changes only the screen; the rows still hold net 3 allowed and SMS 7 denied,
		// with 13 untouched.
		assertEquals("3,1;7,0;13,0", rows("select permissionid, permissionstatus from protectapp where pkg=? order by permissionid", PKG));

		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		// Written only on leaving: 3 now 0, 7 now 1.
		assertEquals("3,0;7,1;13,0", rows("select permissionid, permissionstatus from protectapp where pkg=? order by permissionid", PKG));
		// the permission server decides by them
		running(PKG, 4242);
		// The test runs with the app registered as running under 4242; the answer follows the
		// saved rows, 0 for the turned-off net permission and 1 for SMS.
		assertEquals(0, askPermission(4242, "android.permission.INTERNET"));
		assertEquals(1, askPermission(4242, "android.permission.READ_SMS"));
		// Recorded in the background: allowcnt counts allowed asks and cnt denied ones, so net is
		// 0 allowed and 1 denied, SMS 1 allowed and 0 denied.
		await(() -> rows("select type, allowcnt, cnt from commmonHistory order by type").equals("3,0,1;7,1,0"));
	}

	@Test
	public void logTabChartsHistoryClearsItAndOffersLaunchUninstallReport() throws Exception {
		startService();
		installDemo(PKG, "Washed Demo");
		Host.launchable(PKG);
		ProtectViews.insertProtectApps(db(), new PermissionType[] { PermissionType.NET_3G_2G_PREMISSION,
				PermissionType.SMSRECORD_PREMISSION }, PKG);
		// Three allowed net asks and two denied SMS asks give the bars "(3)" and "(2)" below.
		for (int i = 0; i < 3; i++)
			ProtectedCommonHistoryRecord.recordPermission(PKG, 3, true);
		ProtectedCommonHistoryRecord.recordPermission(PKG, 7, false);
		ProtectedCommonHistoryRecord.recordPermission(PKG, 7, false);

		// as the deny notification opens it
		DetailActivity detail = Host.start(DetailActivity.class, new Intent(Host.app(), DetailActivity.class)
				.putExtra("PKG", PKG).putExtra("FROMNOTIFY", true).putExtra("LOG", true));
		// Today's date in the app's own pattern, as the tips print it.
		String day = DateFormat.format(AndroidUtils.getDatePattern(detail), System.currentTimeMillis()).toString();
		List<String> texts = Host.texts(detail);
		assertTrue(texts.toString(), texts.contains(detail.getString(R.string.allowtip, day))
				&& texts.contains(detail.getString(R.string.forbidtip, day)));
		// The LOG extra opens the log tab, so the permission list is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.permissionList).getVisibility());
		// bars "title(count)", with the forbid button on a permission still allowed
		String block = detail.getString(R.string.forbid);
		List<String> allowed = drawn(detail.findViewById(R.id.allowcharview)).texts;
		assertTrue(allowed.toString(), allowed.contains(detail.getString(R.string.netpermissionon) + "(3)") && allowed.contains(block));
		List<String> blocked = drawn(detail.findViewById(R.id.forbidcharview)).texts;
		assertTrue(blocked.toString(), blocked.contains(detail.getString(R.string.smsrcdpermissionoff) + "(2)") && !blocked.contains(block));
		// a chart made in code draws its scale as well
		assertTrue(drawn(new XYCharView(detail)).texts.contains("1000"));

		detail.findViewById(R.id.startButton).performClick();
		assertEquals(new ComponentName(PKG, PKG + ".Main"), Host.nextStarted(detail).getComponent());
		detail.findViewById(R.id.windowTitleRightButton).performClick();
		Intent delete = Host.nextStarted(detail);
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + PKG, delete.getDataString());
		detail.findViewById(R.id.reportButton).performClick();
		Intent report = Host.nextStarted(detail);
		assertEquals(QuestionActy.class.getName(), report.getComponent().getClassName());
		assertEquals("A1B2C3.apk", report.getStringExtra("APKID"));

		detail.findViewById(R.id.cleanlog).performClick();
		Host.idle(100);
		assertTrue(Host.texts(detail).contains(detail.getString(R.string.nohistoryword)));
		// rows gives "" when no row matches.
		assertEquals("", rows("select * from commmonHistory where pkg=?", PKG));
	}

	@Test
	public void chartForbidBlocksThePermissionForGood() throws Exception {
		startService();
		installDemo(PKG, "Washed Demo");
		running(PKG, 4242);
		// Net permission 3 starts as allowed.
		protect(PKG, 3, 1);
		assertEquals(1, askPermission(4242, "android.permission.INTERNET"));
		await(() -> rows("select allowcnt from commmonHistory where pkg=?", PKG).equals("1"));
		DetailActivity detail = Host.start(DetailActivity.class,
				new Intent(Host.app(), DetailActivity.class).putExtra("PKG", PKG).putExtra("LOG", true));

		View chart = detail.findViewById(R.id.allowcharview);
		Drawn drawn = drawn(chart);
		PointF button = drawn.at.get(drawn.texts.indexOf(detail.getString(R.string.forbid)));
		// a release in the button column over the scale, above the first row, forbids nothing
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, button.x, drawn.at.get(drawn.texts.indexOf("10")).y, 0));
		assertTrue(drawn(chart).texts.contains(detail.getString(R.string.forbid)));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, button.x, button.y, 0));
		Host.idle(100);
		assertEquals(detail.getString(R.string.forbidnotify, "Washed Demo", detail.getString(R.string.netpermissionon)),
				ShadowToast.getTextOfLatestToast());
		assertFalse(drawn(chart).texts.contains(detail.getString(R.string.forbid)));
		assertEquals(0, askPermission(4242, "android.permission.INTERNET"));
		// The denial is recorded in the background.
		await(() -> rows("select cnt from commmonHistory where pkg=?", PKG).equals("1"));
		// kept over a restart of the app
		assertEquals("0", rows("select permissionstatus from protectapp where pkg=? and permissionid=3", PKG));
	}

	@Test
	public void anAbsentAppClosesTheScreenWithoutSettings() throws Exception {
		startService();
		DetailActivity detail = Host.start(DetailActivity.class,
				new Intent(Host.app(), DetailActivity.class).putExtra("PKG", "com.example.gone").putExtra("LOG", true));
		// An unknown package closes the screen and writes no protectapp rows.
		assertTrue(detail.isFinishing());
		assertEquals("", rows("select * from protectapp"));
	}

	/** The toggle button of the permission row titled title. */
	static View checkbox(DetailActivity detail, String title) {
		ListView rows = detail.findViewById(R.id.permissionList);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (Host.texts(rows.getChildAt(i)).contains(title))
				return rows.getChildAt(i).findViewById(R.id.checkbox);
		// The failure message lists every text found in the list.
		throw new AssertionError(title + " not in " + Host.texts(rows));
	}
}
