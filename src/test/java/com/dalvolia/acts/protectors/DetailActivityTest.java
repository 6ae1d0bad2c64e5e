package com.dalvolia.acts.protectors;

import static com.dalvolia.acts.protectors.Washed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.QuestionActy;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.util.AndroidUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** P3 and P4: the detail screen of a protected app. */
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
		assertEquals("3,1;7,0;13,0", rows("select permissionid, permissionstatus from protectapp where pkg=? order by permissionid", PKG));

		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		assertEquals("3,0;7,1;13,0", rows("select permissionid, permissionstatus from protectapp where pkg=? order by permissionid", PKG));
	}

	@Test
	public void logTabChartsHistoryClearsItAndOffersLaunchUninstallReport() throws Exception {
		startService();
		installDemo(PKG, "Washed Demo");
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = PKG;
		launcher.activityInfo.name = PKG + ".Main";
		shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), launcher);
		ProtectViews.insertProtectApps(db(), new PermissionType[] { PermissionType.NET_3G_2G_PREMISSION,
				PermissionType.SMSRECORD_PREMISSION }, PKG);
		for (int i = 0; i < 3; i++)
			ProtectedCommonHistoryRecord.recordPermission(PKG, 3, true);
		ProtectedCommonHistoryRecord.recordPermission(PKG, 7, false);
		ProtectedCommonHistoryRecord.recordPermission(PKG, 7, false);

		// as the deny notification opens it
		DetailActivity detail = Host.start(DetailActivity.class, new Intent(Host.app(), DetailActivity.class)
				.putExtra("PKG", PKG).putExtra("FROMNOTIFY", true).putExtra("LOG", true));
		String day = DateFormat.format(AndroidUtils.getDatePattern(detail), System.currentTimeMillis()).toString();
		List<String> texts = Host.texts(detail);
		assertTrue(texts.toString(), texts.contains(detail.getString(R.string.allowtip, day))
				&& texts.contains(detail.getString(R.string.forbidtip, day)));
		assertEquals(View.GONE, detail.findViewById(R.id.permissionList).getVisibility());
		// bars "title(count)", with the forbid button on a permission still allowed
		String block = detail.getString(R.string.forbid);
		List<String> allowed = drawnTexts(detail.findViewById(R.id.allowcharview));
		assertTrue(allowed.toString(), allowed.contains(detail.getString(R.string.netpermissionon) + "(3)") && allowed.contains(block));
		List<String> blocked = drawnTexts(detail.findViewById(R.id.forbidcharview));
		assertTrue(blocked.toString(), blocked.contains(detail.getString(R.string.smsrcdpermissionoff) + "(2)") && !blocked.contains(block));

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
		assertEquals("", rows("select * from commmonHistory where pkg=?", PKG));
	}

	/** The texts a custom-drawn view draws. */
	static List<String> drawnTexts(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) Shadow.extract(canvas);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++)
			out.add(shadow.getDrawnTextEvent(i).text);
		return out;
	}

	/** The toggle button of the permission row titled title. */
	static View checkbox(DetailActivity detail, String title) {
		ListView rows = detail.findViewById(R.id.permissionList);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (Host.texts(rows.getChildAt(i)).contains(title))
				return rows.getChildAt(i).findViewById(R.id.checkbox);
		throw new AssertionError(title + " not in " + Host.texts(rows));
	}
}
