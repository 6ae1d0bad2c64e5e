package com.dalvolia.acts;

import static com.dalvolia.acts.MarketScreens.action;
import static com.dalvolia.acts.MarketScreens.appRow;
import static com.dalvolia.Host.await;
import static com.dalvolia.acts.MarketScreens.awaitRows;
import static com.dalvolia.acts.MarketScreens.list;
import static com.dalvolia.acts.MarketScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.item.AppListItemView;
import com.dalvolia.db.records.DownLoadInfoRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import server.MarketServer;

/** Download, install, open and update from a list row or the detail button; the button follows the events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MarketDownloadTest {
	@Before
	public void setUp() {
		MarketScreens.launch();
	}

	@After
	public void tearDown() {
		// A finished download record turns a row's button from Download into Install, so downloads
		// are forgotten after each test.
		MarketScreens.forgetDownloads();
		MarketServer.reset();
		Host.reset();
	}

	private CatApp category(String id) {
		// An id such as "appoffice" becomes .../nav/appoffice/appoffice0.json.
		CatApp list = (CatApp) Host.start(CatApp.class, new Intent(Host.app(), CatApp.class)
				.putExtra("url", "http://www.appmarket.example/static/cat3/wash/nav/" + id + "/" + id + "0.json"));
		// Waits for at least two rows before the list is used.
		await("list", () -> list(list.getWindow().getDecorView()).getChildCount() > 1);
		return list;
	}

	private String completed(String pkg, String version) {
		await(pkg + " downloaded", () -> DownLoadInfoRecord.findByPkgAndVersion(pkg, version) != null
				&& DownLoadInfoRecord.findByPkgAndVersion(pkg, version).getDownstatus() == DownLoadInfoRecord.DOWNFINISHED);
		// Downloads are saved under /sdcard/apkdownload with the file name the record gives.
		return new File("/sdcard/apkdownload", DownLoadInfoRecord.findByPkgAndVersion(pkg, version).getSavefile()).getPath();
	}

	@Test
	public void rowDownloadsInstallsOpensAndFollowsInstallEvents() {
		CatApp office = category("appoffice");
		ListView list = list(office.getWindow().getDecorView());
		AppListItemView notes = appRow(list, "Quick Notes");
		assertEquals(office.getString(R.string.applist_item_download), action(notes));

		notes.actionButton.performClick();
		String path = completed("com.example.notes", "2.1");
		// The saved file must have exactly as many bytes as the APK the server holds.
		assertEquals(MarketServer.app("com.example.notes").apk.length, new File(path).length());
		await("install", () -> action(appRow(list, "Quick Notes")).equals(office.getString(R.string.applist_item_install)));

		appRow(list, "Quick Notes").actionButton.performClick();
		Intent install = Host.nextStarted(office);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file://" + path), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// the system installs it and says so: the row opens the app
		ShadowPackageManager pm = shadowOf(office.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.notes";
		info.versionName = "2.1";
		pm.installPackage(info);
		ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
		// A MAIN/LAUNCHER activity is registered so the row has something to start once the app
		// counts as installed.
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		// The broadcast, not the package manager change alone, is what the row reacts to.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		await("open", () -> action(appRow(list, "Quick Notes")).equals(office.getString(R.string.applist_item_run)));
		appRow(list, "Quick Notes").actionButton.performClick();
		assertEquals(main, Host.nextStarted(office).getComponent());

		// uninstalled: the downloaded APK can be installed again
		pm.deletePackage("com.example.notes");
		// The finished download is still on record after the removal, so the row offers Install
		// again, not Download.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		await("install again", () -> action(appRow(list, "Quick Notes")).equals(office.getString(R.string.applist_item_install)));
	}

	@Test
	public void detailButtonDownloadsAndANewerVersionIsAnUpdate() {
		CatApp office = category("appoffice");
		tapRow(list(office.getWindow().getDecorView()), "Month Calendar");
		AppDetailActivity detail = (AppDetailActivity) Host.follow(office);
		Button button = (Button) detail.findViewById(R.id.action);
		assertEquals(detail.getString(R.string.applist_item_download), button.getText().toString());
		button.performClick();
		completed("com.example.calendar", "1.4.2");
		await("install", () -> button.getText().toString().equals(detail.getString(R.string.applist_item_install)));

		// this app itself is installed at 1.0; the market has 1.1
		CatApp system = category("toolsystem");
		ListView tools = list(system.getWindow().getDecorView());
		awaitRows(tools, "Xixi Guard", "Cache Cleaner");
		// Xixi Guard is this app, com.dalvolia, installed at 1.0; the market's 1.1 shows as
		// Update, and once downloaded it becomes Install.
		assertEquals(system.getString(R.string.applist_item_update), action(appRow(tools, "Xixi Guard")));
		appRow(tools, "Xixi Guard").actionButton.performClick();
		completed("com.dalvolia", "1.1");
		await("update downloaded", () -> action(appRow(tools, "Xixi Guard")).equals(system.getString(R.string.applist_item_install)));
	}
}
