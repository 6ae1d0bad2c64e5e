package com.dalvolia.modules;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.protectors.DownloadFixtures.DIR;
import static com.dalvolia.acts.protectors.DownloadFixtures.MARKET;
import static com.dalvolia.acts.protectors.DownloadFixtures.fetch;
import static com.dalvolia.acts.protectors.DownloadFixtures.notification;
import static com.dalvolia.acts.protectors.DownloadFixtures.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Environment;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.AppCenter;
import com.dalvolia.acts.item.AppListItemView;
import com.dalvolia.acts.protectors.DownloadFixtures;
import com.dalvolia.acts.protectors.DownloadQueueActy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.MarketServer;

/** The download engine's rules: what a finished download saves and tells, and how failures show. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Before
	public void setUp() {
		DownloadFixtures.prepare();
		Host.launch();
	}

	@After
	public void tearDown() {
		Host.reset();
		MarketServer.reset();
		DownloadFixtures.clearDir();
	}

	@Test
	public void finishedDownloadIsSavedWithThePackageAndVersionOfItsApk() throws Exception {
		// The list is synchronized because the listener may add from the download's thread while
		// this one reads.
		List<String> told = Collections.synchronizedList(new ArrayList<String>());
		DownloadManager.addListener((task, status) -> told.add(status + ":" + task.getPkg()));
		// as a web page's download() starts one: version "1.0", no package
		String url = MARKET + "/apks/app/com.example.chat.apk";
		DownloadManager.startDownload(url, "Pocket Chat", "1.5m", "1.0", null, null, false, null, "0");
		// The row is written at once, before any bytes arrive: status 0, version as given, package
		// null.
		assertEquals(Arrays.asList("Pocket Chat|0|0|1.0|null|com.example.chat.apk|" + url + "|0"),
				rows("select appname, downstatus, installstatus, appversion, pkgname, savefile, apkurl, pushid from downloadinfo"));
		// The listener is called twice: once at the start and once on finishing.
		await(() -> told.size() == 2);
		// Finishing replaces the given "1.0" and null package with the version and package read
		// from the APK.
		assertEquals(Arrays.asList("Pocket Chat|2|3.0|com.example.chat|com.example.chat.apk"),
				rows("select appname, downstatus, appversion, pkgname, savefile from downloadinfo"));
		assertEquals(Arrays.asList("1:null", "4:com.example.chat"), told);
		assertArrayEquals(fetch(url), Files.readAllBytes(new File(DIR, "com.example.chat.apk").toPath()));

		// its notification is done and opens the app center's downloads, finished page
		Notification n = notification("Pocket Chat" + Host.app().getString(R.string.applist_item_install));
		// The ongoing flag is cleared, so the finished notification can be dismissed.
		assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppCenter.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("netnotify", false));
		assertEquals(1, open.getIntExtra("PAGEINDEX", -1));
	}

	@Test
	public void failedDownloadsAreShownAsFailedAndNoLongerWatched() {
		DownloadQueueActy q = Host.start(DownloadQueueActy.class, null);
		// One download fails outright; the other fetches a .png, which is not an APK, so each
		// shows its own failure text.
		DownloadManager.startDownload(MARKET + "/apks/app/com.example.gone.apk", "Gone", "1.5m", "1.0", null, null, false,
				"com.example.gone", "0");
		DownloadManager.startDownload(MARKET + "/apks/logo/com.example.notes.png", "Picture", "1.5m", "1.0", null, null, false,
				"com.example.notes", "0");
		q.findViewById(R.id.downloadingButton).performClick();
		String failed = q.getString(R.string.myxixi_failed), format = q.getString(R.string.apk_format_errot);
		await(() -> Host.texts(q).containsAll(Arrays.asList(failed, format)));
		assertEquals(0, notification("Gone" + failed).flags & Notification.FLAG_ONGOING_EVENT);
		assertEquals(0, notification("Picture" + format).flags & Notification.FLAG_ONGOING_EVENT);
		// Failed tasks are no longer watched.
		assertTrue(DownloadManager.monitor.pending.isEmpty());
		// Both failed rows keep downstatus 0.
		assertEquals(Arrays.asList("Gone|0", "Picture|0"), rows("select appname, downstatus from downloadinfo order by id"));

		// no storage: a market row's download is refused and told
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppListItemView.startDownload("Quick Notes", MARKET + "/apks/app/com.example.notes.apk", "1.2MB", "2.1",
				"com.example.notes", null, 7);
		assertEquals(q.getString(R.string.sdcard_unmount_cannot_options), ShadowToast.getTextOfLatestToast());
		// No row is added; the two from the failed downloads remain.
		assertEquals(2, rows("select * from downloadinfo").size());
	}
}
