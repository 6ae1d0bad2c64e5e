package com.dalvolia.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.protectors.DetailActivity;
import com.dalvolia.acts.protectors.DownloadFixtures;
import com.dalvolia.acts.protectors.Washed;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.LocalService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import usa.appot.AppotImpl;

/** The settings toggles are saved and in force after a restart; clear cache; About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	// rows of the settings list: block, sound, vibrate, install at once, permission tip
	static final int[] TOGGLES = { 1, 2, 3, 5, 6 };

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void togglesAreSavedAndInForceAfterARestart() throws Exception {
		Host.launch();
		ListView list = Host.start(AppCenterSettingActy.class, null).findViewById(R.id.dataview);
		// On a fresh install, only block notifications and the permission tip are on.
		assertEquals(List.of(true, false, false, false, true), toggles(list));

		// with block notifications off, sound and vibrate are greyed and refuse a click
		click(list, 1);
		// With blocking off, these two clicks are refused, so sound and vibrate stay false.
		click(list, 2);
		click(list, 3);
		assertEquals(List.of(false, false, false, false, true), toggles(list));
		assertFalse(row(list, 2).findViewById(R.id.itemcheck).isEnabled());
		// Blocking goes back on first, so the next clicks on sound and vibrate take effect. Every
		// other toggle flips.
		click(list, 1);
		click(list, 2);
		click(list, 3);
		click(list, 5);
		click(list, 6);
		assertEquals(List.of(true, true, true, true, false), toggles(list));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
		// Each default passed here is the opposite of the expected value, so a match proves the
		// key was written.
		assertEquals(List.of(true, true, true, true, false),
				List.of(prefs.getBoolean("APPCENT_BLOCKNOTIFY", false), prefs.getBoolean("APPCENT_SOUNDNOTIFY", false),
						prefs.getBoolean("APPCENT_VIBRATENOTIFY", false), prefs.getBoolean("APPCENT_INSTALLRIGHTNOW", false),
						prefs.getBoolean("APPCENT_INSTALLPERMISSIONTIP", true)));

		// The restart reloads the toggles from the preferences, not from the old screen.
		Host.reset();
		Host.launch();
		AppCenterSettingActy settings = Host.start(AppCenterSettingActy.class, null);
		list = settings.findViewById(R.id.dataview);
		assertEquals(List.of(true, true, true, true, false), toggles(list));
		assertEquals(settings.getString(R.string.installrightnow), Host.texts(row(list, 5)).get(1));
		// a blocked call's notification sounds and vibrates
		NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		AppotImpl.showDetailNotification(LocalService.instance, "blocked", "com.example.washed");
		// Blocked-call notifications use id 4.
		Notification n = shadowOf(nm).getNotification(4);
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		assertNotNull(n.vibrate);
		// and with block notifications off there is none
		nm.cancelAll();
		// Blocking is turned off on the restarted screen, so no notification may follow.
		click(list, 1);
		AppotImpl.showDetailNotification(LocalService.instance, "blocked", "com.example.washed");
		assertNull(shadowOf(nm).getNotification(4));

		// the permission tip: off, a washed app's install opens nothing; on, that app's permission settings
		Washed.startService();
		// Starting the service can ask for screens; draining them keeps them from passing as the
		// install's start.
		while (shadowOf(Host.app()).getNextStartedActivity() != null)
			;
		// The tip is still off here, so the install opens nothing.
		assertNull(installWashed("com.example.first"));
		click(list, 6);
		Intent open = installWashed("com.example.washed");
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("com.example.washed", open.getStringExtra("PKG"));
	}

	/**
	 * Installs a demo app under the package name, announces it as the system would, and returns
	 * the next start the app asked for, or null.
	 */
	private static Intent installWashed(String pkg) throws Exception {
		Washed.installDemo(pkg, "Washed Demo");
		Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null)));
		Host.idle(100);
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	@Test
	public void clearCacheEmptiesTheSecurityLogAndAboutShowsTheVersion() {
		GridMainActy home = (GridMainActy) Host.launch();
		ProtectedCommonHistoryRecord.recordPermission("com.example.washed", 3, false);
		ProtectedCommonHistoryRecord.recordPermission("com.example.washed", 3, true);
		Host.idle(100);
		// The two records, for one package and one permission, show as "1" on the home screen.
		assertTrue(Host.texts(home).contains("1"));

		AppCenterSettingActy settings = Host.start(AppCenterSettingActy.class, null);
		ListView list = settings.findViewById(R.id.dataview);
		// Row 8 is clear cache and row 10 is About.
		assertEquals(settings.getString(R.string.cleancache), Host.texts(row(list, 8)).get(0));
		click(list, 8);
		Host.idle(100);
		assertEquals(settings.getString(R.string.cachehavecleand), ShadowToast.getTextOfLatestToast());
		// After clearing the cache, the security log table is empty.
		assertEquals(List.of(), DownloadFixtures.rows("select * from commmonHistory"));
		assertFalse(Host.texts(home).contains("1"));

		click(list, 10);
		AboutHelp about = (AboutHelp) Host.follow(settings);
		assertTrue(Host.texts(about).contains(about.getString(R.string.currentversion, "1.0")));
	}

	private static View row(ListView list, int position) {
		// Each call builds a fresh row view from the adapter, so the state it reads comes from the
		// adapter, not from stale list children.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// The position also serves as the item id.
		list.performItemClick(row(list, position), position, position);
	}

	private static List<Boolean> toggles(ListView list) {
		List<Boolean> out = new ArrayList<>();
		for (int position : TOGGLES)
			out.add(row(list, position).findViewById(R.id.itemcheck).isSelected());
		return out;
	}
}
