package com.dalvolia.acts.protectors;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.protectors.DownloadFixtures.DIR;
import static com.dalvolia.acts.protectors.DownloadFixtures.MARKET;
import static com.dalvolia.acts.protectors.DownloadFixtures.notification;
import static com.dalvolia.acts.protectors.DownloadFixtures.rows;
import static com.dalvolia.acts.protectors.DownloadFixtures.sql;
import static com.dalvolia.acts.protectors.DownloadFixtures.tap;
import static com.dalvolia.acts.protectors.DownloadFixtures.tapDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.AppCenter;
import com.dalvolia.acts.QuestionActy;
import com.dalvolia.acts.item.AppListItemView;
import com.dalvolia.db.records.UpdateAppRecord;
import com.dalvolia.db.sheet.UpdateAppSheet;
import com.dalvolia.modules.UpdateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import server.MarketServer;

/** The download manager's downloading, finished and update tabs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {
	DownloadFixtures.SlowLink link;

	@Before
	public void setUp() throws Exception {
		DownloadFixtures.prepare();
		link = new DownloadFixtures.SlowLink();
	}

	@After
	public void tearDown() {
		link.close();
		Host.reset();
		MarketServer.reset();
		DownloadFixtures.clearDir();
	}

	/**
	 * Searches only the list's attached children, so a row scrolled out of view is not found.
	 */
	static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (DownloadFixtures.find(list.getChildAt(i), title) != null)
				return list.getChildAt(i);
		return null;
	}

	@Test
	public void downloadingTabShowsProgressPausesResumesAndDeletes() throws Exception {
		Host.launch();
		DownloadQueueActy q = Host.start(DownloadQueueActy.class, null);
		AppListItemView.startDownload("Quick Notes", link.url("com.example.notes"), "1.2MB", "2.1", "com.example.notes", null, 7);
		q.downloadingButton.performClick();
		String downloading = q.getString(R.string.applist_item_downloading);
		// The held link stops at half the file, so progress stalls just under half and the test
		// can act mid-download.
		await(() -> Host.texts(q).contains(downloading + "49%"));
		assertEquals(0, DownloadQueueActy.currentTab);
		assertTrue(Host.texts(q).contains(q.getString(R.string.downloadingappcnt, 1)));
		Notification n = notification("Quick Notes" + downloading);
		assertEquals(49, n.extras.getInt(Notification.EXTRA_PROGRESS));
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// pause: the row and the saved record say so, the notification no longer runs
		row(q.downloadingList, "Quick Notes").findViewById(R.id.playpause).performClick();
		await(() -> Host.texts(q).contains(q.getString(R.string.downpause)));
		assertEquals(Arrays.asList("1|49"), rows("select downstatus, process from downloadinfo"));
		assertFalse((notification("Quick Notes" + q.getString(R.string.downpause)).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The held connection ends, and later requests get the whole file.
		link.hold = false;
		link.release();

		// resume: the rest is asked for from where the file ends, then the row moves to the finished tab
		row(q.downloadingList, "Quick Notes").findViewById(R.id.playpause).performClick();
		await(() -> rows("select downstatus from downloadinfo").equals(Arrays.asList("2")));
		// Washed with the same GUID the link uses for notes, so the length and its half match what
		// was served.
		int half = DownloadFixtures.washed(DownloadFixtures.fetch(MARKET + "/apks/app/com.example.notes.apk"), "E_1001.apk").length / 2;
		// Two requests: the first without Range, the resume from where the held half ended.
		assertEquals(Arrays.asList("null", "bytes=" + half + "-"), link.ranges);
		assertEquals(Arrays.asList("com.example.notes|2.1|com.example.notes.apk|0"),
				rows("select pkgname, appversion, savefile, installstatus from downloadinfo"));
		await(() -> Host.texts(q).contains(q.getString(R.string.downloadingappcnt, 0)));
		q.downloadedButton.performClick();
		await(() -> Host.texts(q).containsAll(Arrays.asList("Quick Notes", q.getString(R.string.downmng_version, "2.1"),
				q.getString(R.string.downmng_install))));

		// delete a running download: asked first, then the task, its file and its record are gone
		link.hold = true;
		AppListItemView.startDownload("Pocket Chat", link.url("com.example.chat"), "4.1MB", "3.0", "com.example.chat", null, 8);
		q.downloadingButton.performClick();
		// Waits for bytes on disk, so the delete has a file to remove.
		await(() -> row(q.downloadingList, "Pocket Chat") != null && new File(DIR, "com.example.chat.apk").length() > 0);
		row(q.downloadingList, "Pocket Chat").findViewById(R.id.deleteButton).performClick();
		tapDialog(q.getString(R.string.confirm));
		await(() -> row(q.downloadingList, "Pocket Chat") == null);
		assertEquals(Arrays.asList("Quick Notes"), rows("select appname from downloadinfo"));
		assertFalse(new File(DIR, "com.example.chat.apk").exists());
		// Frees the connection still held for the deleted download.
		link.release();

		// the finished download's notification opens the app center on the downloads tab, finished page
		Intent open = shadowOf(notification("Quick Notes" + q.getString(R.string.applist_item_install)).contentIntent)
				.getSavedIntent();
		TabActivity center = (TabActivity) Host.start(AppCenter.class, open);
		// Tab 3 of the app center is downloads; defaultTab 1 is its finished page.
		assertEquals(3, center.getTabHost().getCurrentTab());
		assertEquals(1, DownloadQueueActy.defaultTab);
	}

	@Test
	public void recordsKeptAcrossRestartFinishedTabInstallsOpensAndDeletes() throws Exception {
		Host.launch();
		link.hold = false;
		AppListItemView.startDownload("Quick Notes", link.url("com.example.notes"), "1.2MB", "2.1", "com.example.notes", null, 7);
		await(() -> rows("select downstatus from downloadinfo").equals(Arrays.asList("2")));
		link.hold = true;
		AppListItemView.startDownload("Pocket Chat", link.url("com.example.chat"), "4.1MB", "3.0", "com.example.chat", null, 8);
		File part = new File(DIR, "com.example.chat.apk");
		await(() -> part.length() > 0);

		// the process ends mid-download; started again, the screen shows both records, the unfinished one paused
		Host.reset();
		link.hold = false;
		link.release();
		Host.launch();
		DownloadQueueActy q = Host.start(DownloadQueueActy.class, null);
		await(() -> Host.texts(q).containsAll(Arrays.asList("Pocket Chat", q.getString(R.string.downpause))));
		assertEquals(0, DownloadQueueActy.currentTab);
		// resumed, it asks for the rest of its file
		row(q.downloadingList, "Pocket Chat").findViewById(R.id.playpause).performClick();
		await(() -> rows("select downstatus from downloadinfo").equals(Arrays.asList("2", "2")));
		// The file is complete by now, so half its length is where the held first response
		// stopped.
		assertEquals("bytes=" + part.length() / 2 + "-", link.ranges.get(link.ranges.size() - 1));
		q.downloadedButton.performClick();
		await(() -> Host.texts(q).containsAll(Arrays.asList("Quick Notes", "Pocket Chat",
				q.getString(R.string.downmng_uninstall_group, 2))));

		// install: the system installer gets the file; once the package is added the row is in the installed group
		File apk = new File(DIR, "com.example.notes.apk");
		tap(row(q.downloadedList, "Quick Notes"), q.getString(R.string.downmng_install));
		Intent install = Host.nextStarted(q);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk.getPath(), install.getDataString());
		assertTrue(Host.texts(q).contains(q.getString(R.string.downmng_installing)));
		Host.installPackage(apk.getPath());
		// the stand-in's APKs name no activity: the launcher entry is the host's part
		ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
		shadowOf(q.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(q.getPackageManager()).addIntentFilterForActivity(main, launcher);
		await(() -> Host.texts(q).contains(q.getString(R.string.downmng_install_group, 1)));
		assertEquals(Arrays.asList("2"), rows("select installstatus from downloadinfo where pkgname='com.example.notes'"));

		// a washed app installed: the row's button opens it
		tap(row(q.downloadedList, "Quick Notes"), q.getString(R.string.start));
		assertEquals(main, Host.nextStarted(q).getComponent());

		// the row's options: details, report, delete
		String[] options = { q.getString(R.string.downmng_options_detail), q.getString(R.string.report) };
		List<Class<?>> screens = Arrays.asList(DetailActivity.class, QuestionActy.class);
		for (int i = 0; i < options.length; i++) {
			View r = row(q.downloadedList, "Quick Notes");
			q.downloadedList.performItemClick(r, q.downloadedList.indexOfChild(r), 0);
			tap(q.getWindow().getDecorView(), options[i]);
			Intent next = Host.nextStarted(q);
			assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
			// Details get the package; report gets the washed GUID without ".apk".
			assertEquals(i == 0 ? "com.example.notes" : "E_1001", next.getStringExtra(i == 0 ? "PKG" : "APKID"));
		}
		View r = row(q.downloadedList, "Quick Notes");
		q.downloadedList.performItemClick(r, q.downloadedList.indexOfChild(r), 0);
		tap(q.getWindow().getDecorView(), q.getString(R.string.downmng_options_delete));
		tapDialog(q.getString(R.string.confirm));
		await(() -> rows("select appname from downloadinfo").equals(Arrays.asList("Pocket Chat")));
		assertFalse(apk.exists());
		await(() -> Host.texts(q).contains(q.getString(R.string.downloadedappcnt, 1)));
	}

	@Test
	public void updateTabListsNewerVersionsAndDownloadsTheUpdate() throws Exception {
		Host.launch();
		String ins = "insert into updateapp (pkg, permissionserverversion, permissionversion, appserverversion, appversion,"
				+ " iconurl, apkurl, title, desc) values (?,?,?,?,?,?,?,?,?)";
		sql(ins, "com.example.notes", "1", "1", "2.1", "2.0", null, MARKET + "/apks/app/com.example.notes.apk", "Quick Notes", "Folders");
		sql(ins, "com.example.chat", "2", "1", "3.0", "3.0", null, MARKET + "/apks/app/com.example.chat.apk", "Pocket Chat", "");
		sql(ins, "com.example.sudoku", "1", "1", "2.0", "2.0", null, MARKET + "/apks/app/com.example.sudoku.apk", "Daily Sudoku", "");
		// Kart has no APK URL and Sudoku has no newer version, so neither is listed; Chat
		// qualifies by its permission version, 2 over 1.
		sql(ins, "com.example.kart", "1", "1", "1.9", "1.0", null, null, "Kart Rush", "");
		// rows written past the record cache, which the start's update check may have loaded: the table is read anew
		ReflectionHelpers.setStaticField(UpdateAppRecord.class, "cache", null);
		DownloadQueueActy q = Host.start(DownloadQueueActy.class, null);
		await(() -> Host.texts(q).contains(q.getString(R.string.downloadedappcnt, 0)));
		q.updateButton.performClick();
		// newer app or permission version with an APK to fetch, by name
		await(() -> Host.texts(q).contains("Quick Notes"));
		assertTrue(Host.texts(q).contains(q.getString(R.string.updateappcnt, 2)));
		List<String> texts = Host.texts(q);
		// Listed by name: "Pocket Chat" sorts before "Quick Notes".
		assertTrue(texts.indexOf("Pocket Chat") < texts.indexOf("Quick Notes"));
		assertTrue(texts.containsAll(Arrays.asList(q.getString(R.string.newversion, "2.1"), q.getString(R.string.updatememo, "Folders"))));
		assertFalse(texts.contains("Daily Sudoku") || texts.contains("Kart Rush"));
		// a row recycled from the record without a memo shows the next record's memo
		View reused = q.updateAdapter.getView(1, q.updateAdapter.getView(0, null, q.updateList), q.updateList);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.desc).getVisibility());

		// update: the row leaves the list and its record the table, the download runs; the downloading
		// tab, tapped while the screen reloads its lists for it, shows them
		row(q.updateList, "Quick Notes").findViewById(R.id.install).performClick();
		// Runs the main looper's queue, so the row's removal shows before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.texts(q).contains(q.getString(R.string.updateappcnt, 1)));
		assertTrue(rows("select pkg from updateapp where pkg='com.example.notes'").isEmpty());
		// Waits up to 400 × 50 ms = 20 s for the reload, so the tab tap below falls inside it.
		for (int i = 0; i < 400 && !q.refreshing; i++)
			Thread.sleep(50);
		q.downloadingButton.performClick();
		await(() -> rows("select downstatus, appversion from downloadinfo").equals(Arrays.asList("2|2.1")));
		q.downloadedButton.performClick();
		await(() -> Host.texts(q).contains("Quick Notes"));
	}

	@Test
	public void theStartsCheckListsInstalledAppsTheMarketHasNewer() throws Exception {
		Host.launch();
		// washed apps installed at older versions (and one at the market's), as the protector synced them
		UpdateAppRecord.saveApp(Washed.db(), "com.example.notes", "1.0", "2.0", "Quick Notes");
		UpdateAppRecord.saveApp(Washed.db(), "com.example.chat", "1.0", "2.5", "Pocket Chat");
		UpdateAppRecord.saveApp(Washed.db(), "com.example.sudoku", "1.0", "1.5", "Daily Sudoku");
		// A second save for the same package replaces the row instead of adding one, as the next
		// assert shows.
		UpdateAppRecord.saveApp(Washed.db(), "com.example.sudoku", "1.0", "2.0", "Daily Sudoku"); // updated since
		assertEquals(Arrays.asList("2.0"), rows("select appversion from updateapp where pkg='com.example.sudoku'"));
		DownloadQueueActy q = Host.start(DownloadQueueActy.class, null);
		q.updateButton.performClick();
		await(() -> Host.texts(q).contains(q.getString(R.string.updateappcnt, 0)));

		// the start's check asks the market about them; the open update tab reloads with its answers
		ReflectionHelpers.setStaticField(UpdateChecker.class, "thread", null);
		UpdateChecker.ensureThread();
		await(() -> Host.texts(q).contains(q.getString(R.string.updateappcnt, 2)));
		List<String> texts = Host.texts(q);
		assertTrue(texts.containsAll(Arrays.asList("Quick Notes", "Pocket Chat", q.getString(R.string.newversion, "3.0"),
				q.getString(R.string.updatememo, MarketServer.app("com.example.chat").desc))));
		// Sudoku is installed at the market's version, so it is not offered.
		assertFalse(texts.contains("Daily Sudoku"));
		// The check sends the installed versions: Chat's app version 2.5 and permission version
		// 1.0.
		assertTrue(MarketServer.updateChecks.stream().anyMatch(f -> Arrays.asList("appupdate", "com.example.chat", "2.5", "1.0")
				.equals(Arrays.asList(f.get("method"), f.get("pkg"), f.get("appversion"), f.get("permissionversion")))));

		// Update downloads the market's APK of that version
		row(q.updateList, "Pocket Chat").findViewById(R.id.install).performClick();
		await(() -> rows("select downstatus, appversion, savefile from downloadinfo").equals(Arrays.asList("2|3.0|com.example.chat.apk")));
		assertArrayEquals(DownloadFixtures.fetch(MARKET + "/apks/app/com.example.chat.apk"), Files.readAllBytes(new File(DIR, "com.example.chat.apk").toPath()));
	}

	@Test
	public void anUpgradeKeepsTheRowsOfAnUpdateListThatGainsColumns() {
		// A null path gives an in-memory database, which is gone when the test ends.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table updateapp (id integer primary key autoincrement, pkg text, appversion text, apkurl text)");
		db.execSQL("insert into updateapp (pkg, appversion) values ('com.example.notes', '2.0')");
		new UpdateAppSheet().upgradeTable(db);
		Cursor c = db.rawQuery("select pkg, appversion, apkurl, title from updateapp", null);
		assertTrue(c.moveToFirst());
		// Existing values survive the upgrade; the new title column reads "".
		assertEquals(Arrays.asList("com.example.notes", "2.0", null, ""),
				Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
	}
}
