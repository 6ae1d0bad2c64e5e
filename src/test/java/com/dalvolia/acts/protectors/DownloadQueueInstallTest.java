package com.dalvolia.acts.protectors;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.protectors.DownloadFixtures.DIR;
import static com.dalvolia.acts.protectors.DownloadFixtures.MARKET;
import static com.dalvolia.acts.protectors.DownloadFixtures.fetch;
import static com.dalvolia.acts.protectors.DownloadFixtures.rows;
import static com.dalvolia.acts.protectors.DownloadFixtures.tap;
import static com.dalvolia.acts.protectors.DownloadFixtures.tapDialog;
import static com.dalvolia.acts.protectors.DownloadFixtures.washed;
import static com.dalvolia.acts.protectors.DownloadFixtures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.InstallActy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import server.MarketServer;

/** Installing an APK, from InstallActy and from the download queue; the wash-version check first. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueInstallTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File plain, wash;

	@Before
	public void setUp() throws Exception {
		DownloadFixtures.prepare();
		Host.launch();
		byte[] apk = fetch(MARKET + "/apks/app/com.example.notes.apk");
		// The same market APK as a plain build and a washed build, two files of one version with
		// different wash states.
		plain = write(tmp.newFile("notes.apk"), apk);
		// "E_1001.apk" is the GUID written into the washed copy's marker.
		wash = write(tmp.newFile("wash.notes.apk"), washed(apk, "E_1001.apk"));
	}

	@After
	public void tearDown() {
		Host.reset();
		MarketServer.reset();
		DownloadFixtures.clearDir();
	}

	static void assertInstalls(File apk, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("file://" + apk.getPath(), intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	static void assertUninstalls(Intent intent) {
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:com.example.notes", intent.getDataString());
	}

	InstallActy install(File apk) {
		return Host.start(InstallActy.class, new Intent(Host.app(), InstallActy.class).putExtra("FILE_PATH", apk.getPath()));
	}

	@Test
	public void installActyUninstallsABuildOfOtherWashStateFirst() {
		// nothing installed: straight to the installer
		InstallActy a = install(plain);
		assertInstalls(plain, Host.nextStarted(a));
		assertTrue(a.isFinishing());

		// the washed build installed: the washed archive goes over it, the original one waits for its removal
		Host.installPackage(wash.getPath());
		// Takes the tip off the started queue, so the next nextStarted is the installer.
		Host.nextStarted(a); // the permission tip of the washed app's install (SettingsTest)
		a = install(wash);
		assertInstalls(wash, Host.nextStarted(a));
		a = install(plain);
		Intent uninstall = Host.nextStarted(a);
		assertUninstalls(uninstall);
		// No installer yet: the install waits for the uninstall's result.
		assertNull(Host.nextStarted(a));
		// A RESULT_OK from the uninstall is what sends the waiting archive on to the installer.
		shadowOf(a).receiveResult(uninstall, Activity.RESULT_OK, null);
		assertInstalls(plain, Host.nextStarted(a));
		assertTrue(a.isFinishing());

		// no storage: told, nothing started
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a = install(plain);
		assertEquals(a.getString(R.string.sdcard_unmount_cannot_options), ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted(a));
	}

	@Test
	public void queueInstallsTheWashedDownloadOverTheOriginalAfterRemovingIt() throws Exception {
		// a finished washed download; the original build of the same version is installed
		File apk = write(new File(DIR, "com.example.notes.apk"), washed(fetch(MARKET + "/apks/app/com.example.notes.apk"), "E_1001.apk"));
		// downstatus 2 is the finished state the other tests wait for; process is 100 percent and
		// installstatus is 0.
		DownloadFixtures.sql("insert into downloadinfo (appname, savefile, process, downstatus, installstatus, appversion,"
				+ " apkurl, pkgname, pushid) values (?,?,?,?,?,?,?,?,?)", "Quick Notes", apk.getName(), 100, 2, 0, "2.1",
				MARKET + "/apks/app/com.example.notes.apk", "com.example.notes", "0");
		Host.installPackage(plain.getPath());
		DownloadQueueActy q = Host.start(DownloadQueueActy.class, null);
		await(() -> Host.texts(q).contains(q.getString(R.string.downmng_install_group, 1)));

		// no storage: told, nothing started, nothing deleted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		View row = DownloadQueueTest.row(q.downloadedList, "Quick Notes");
		// A baseline count, so only the toasts shown below are counted.
		int toasts = ShadowToast.shownToastCount();
		tap(row, q.getString(R.string.downmng_install));
		assertEquals(q.getString(R.string.sdcard_unmount_cannot_options), ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted(q));
		// An item click on the row opens its options, where delete is offered.
		q.downloadedList.performItemClick(row, q.downloadedList.indexOfChild(row), 0);
		tap(q.getWindow().getDecorView(), q.getString(R.string.downmng_options_delete));
		tapDialog(q.getString(R.string.confirm));
		// Two toasts: one from install and one from delete, both refused for lack of storage.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(Arrays.asList("Quick Notes"), rows("select appname from downloadinfo"));
		// Nothing was deleted: the record and the file both remain.
		assertTrue(apk.exists());

		// with storage: the original is removed first, then the washed file goes to the installer
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(DownloadQueueTest.row(q.downloadedList, "Quick Notes"), q.getString(R.string.downmng_install));
		Intent uninstall = Host.nextStarted(q);
		assertUninstalls(uninstall);
		shadowOf(q).receiveResult(uninstall, Activity.RESULT_OK, null);
		assertInstalls(apk, Host.nextStarted(q));
	}
}
