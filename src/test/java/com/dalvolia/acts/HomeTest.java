package com.dalvolia.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.dalvolia.Host;
import com.dalvolia.acts.myxixi.MyXixiActivity;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.acts.protectors.OptimizationApp;
import com.dalvolia.acts.qrcode.QrcodeCameraActivity;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import usa.appot.AppotService;

/** The start reaches the home grid; each tile opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Runs after every test, pass or fail, because each test launches the app through Host.
	 */
	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void startReachesHomeGridWithServiceModulesAndDatabase() {
		// One launch must bring up the home grid, the local service with its modules, AppotService
		// and the database.
		Activity home = Host.launch();

		assertTrue(home instanceof GridMainActy);
		assertNotNull(LocalService.instance);
		assertNotNull(LocalService.getModule(ModuleId.MOD_MSGDISPATCH));
		assertNotNull(LocalService.getModule(ModuleId.MOD_DATAUPLOAD));
		assertTrue(Host.running(AppotService.class));
		assertNotNull(((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase());
		Set<String> tables = new HashSet<>();
		// Reads the table list through a separate read-only handle on the database file, so the
		// check sees what was written to disk rather than what the module's open handle holds.
		Cursor c = SQLiteDatabase.openDatabase(home.getDatabasePath("privacysec.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY).rawQuery("select name from sqlite_master where type='table'", null);
		while (c.moveToNext())
			tables.add(c.getString(0));
		c.close();
		for (String t : new String[] { "protect", "protectedSms", "telephoneHistory", "networkHistory", "commmonHistory",
				"downloadinfo", "protectapp", "updateapp",
				"history", "hottag", "notifymsg" })
			assertTrue(t + " in " + tables, tables.contains(t));

		List<String> texts = Host.texts(home);
		for (int id : new int[] { com.dalvolia.R.string.wantwash, com.dalvolia.R.string.secmarket,
				com.dalvolia.R.string.secscan, com.dalvolia.R.string.permissionsetting, com.dalvolia.R.string.syslog,
				com.dalvolia.R.string.taskmng, com.dalvolia.R.string.syssetting })
			assertTrue(texts.contains(home.getString(id)));
		// The version is matched as the literal text "V1.0", not as a resource string.
		assertTrue(texts.contains("V1.0"));

		// a blocked call shows on the security-log tile's badge
		ProtectedCommonHistoryRecord.recordPermission("com.example.washed", 3, false);
		ProtectedCommonHistoryRecord.recordPermission("com.example.washed", 3, false);
		// Two records for the same package make the badge read "2", so the badge counts records,
		// not packages; the idle gives the badge time to update before it is read.
		Host.idle(100);
		assertTrue(Host.texts(home).contains("2"));
	}

	@Test
	public void eachTileOpensItsScreen() {
		GridMainActy home = (GridMainActy) Host.launch();
		List<IconTileView> tiles = tiles(home.getWindow().getDecorView(), new ArrayList<IconTileView>());
		// Tiles come in the depth-first order that tiles() finds them, so this array must follow
		// the layout's order.
		assertEquals(7, tiles.size());
		// Index 1 is null because the partner market tile opens different screens depending on
		// whether its package is installed; it is checked below.
		Class<?>[] screens = { MyXixiActivity.class, null, QrcodeCameraActivity.class, OptimizationApp.class,
				SecSettingActy.class, DownloadQueueActy.class, AppCenterSettingActy.class };
		for (int i = 0; i < tiles.size(); i++) {
			if (screens[i] == null)
				continue;
			tiles.get(i).performClick();
			assertEquals(screens[i].getName(), Host.nextStarted(home).getComponent().getClassName());
		}

		// the partner market: installed from the bundled APK when absent, launched when present
		tiles.get(1).performClick();
		// com.woyun is not installed yet, so the click asks the system to install an APK file.
		Intent install = Host.nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A non-empty file shows the bundled APK was actually written out before the install was
		// requested.
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);

		PackageInfo woyun = new PackageInfo();
		woyun.packageName = "com.woyun";
		// Once the package manager knows com.woyun, the same tile starts its main activity instead
		// of installing it.
		shadowOf(home.getPackageManager()).installPackage(woyun);
		tiles.get(1).performClick();
		assertEquals(new ComponentName("com.woyun", "com.woyun.ui.activities.MainActivity"),
				Host.nextStarted(home).getComponent());
	}

	/** The home grid's tiles under a view, in order. */
	public static List<IconTileView> tiles(View v, List<IconTileView> out) {
		// Pre-order walk: a tile's own children are not searched, and siblings are visited in
		// child order, which gives the grid order.
		if (v instanceof IconTileView)
			out.add((IconTileView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tiles(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
