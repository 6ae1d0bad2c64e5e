package com.dalvolia.acts.myxixi;

import static com.dalvolia.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.GridMainActy;
import com.dalvolia.acts.HomeTest;
import com.dalvolia.acts.IconTileView;
import com.dalvolia.acts.InstallActy;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.db.records.DownLoadInfoRecord;
import com.dalvolia.modules.AppCenterSettings;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.util.WashVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.Stubs;

/**
 * My Xixi lists what is not washed yet, with its status; it washes an APK from there and installs it (a
 * wash the server refuses shows as failed); an APK URL handed to My Xixi is downloaded and washed.
 */
@RunWith(RobolectricTestRunner.class)
public class MyXixiTest {
	final File ext = Environment.getExternalStorageDirectory();
	/**
	 * Path where a washed download lands; tearDown deletes it so a later test does not find an
	 * earlier wash.
	 */
	final File washedApk = new File("/sdcard/apkdownload/marbles.apk");

	@Before
	public void setUp() throws Exception {
		Stubs.start();
		File download = new File(ext, "Download");
		download.mkdirs();
		// on the card: a plain APK, and one washed before
		copy(new File(download, "marbles.apk"));
		// Holds only the assets/washversion entry, so it counts as washed and is left out of the
		// APK list.
		washedZip(new File(download, "chess.apk"));
		// installed: a plain app and a washed one
		File system = Host.app().getDir("app", 0);
		// Installed apps point at files in the app's private "app" dir; Quick Notes is a plain
		// copy, so it is listed as unwashed.
		install("org.example.notes", "Quick Notes", copy(new File(system, "notes.apk")));
		// Washed, so the installed count is 1, not 2, and "Chess" is never shown.
		install("org.example.chess", "Chess", washedZip(new File(system, "chess.apk")));
	}

	@After
	public void tearDown() {
		// A static setting; reset so the next test does not install straight after a download.
		AppCenterSettings.installRightNow = false;
		washedApk.delete();
		Host.reset();
	}

	@Test
	public void listsInstalledAppsAndApkFilesNotWashedYet() throws Exception {
		// the download folder, /sdcard/apkdownload, is no place to look for files to wash
		new File(ext, "apkdownload").mkdirs();
		// Same bytes as Download/marbles.apk, yet the APK count stays 1 because this folder is
		// skipped.
		copy(new File(ext, "apkdownload/marbles.apk"));
		MyXixiActivity xixi = openMyXixi();

		List<String> texts = Host.texts(xixi);
		assertTrue(texts.toString(), texts.contains(xixi.getString(R.string.myxixi_list_app_cnt, 1)));
		assertTrue(texts.contains("Quick Notes"));
		assertTrue(texts.contains(xixi.getString(R.string.myxixi_status_unwash)));
		assertTrue(texts.contains(xixi.getString(R.string.myxixi_xixibutton)));
		assertFalse(texts.contains("Chess"));

		xixi.findViewById(R.id.apkbutton).performClick();
		await("the file's label, read in the background", () -> Host.texts(xixi).contains("Marbles"));
		texts = Host.texts(xixi);
		assertTrue(texts.toString(), texts.contains(xixi.getString(R.string.myxixi_list_apk_cnt, 1)));
		assertTrue(texts.contains(xixi.getString(R.string.myapp_desc, "1.3")));
		assertTrue(texts.contains(new File(ext, "Download/marbles.apk").getPath()));
		assertFalse(texts.contains("Quick Notes"));
	}

	@Test
	public void washesAnApkFileFromMyXixiAndInstallsTheWashedApp() {
		AppCenterSettings.installRightNow = true; // the user's setting "install when downloaded"
		MyXixiActivity xixi = openMyXixi();
		xixi.findViewById(R.id.apkbutton).performClick();
		// Lets the APK list fill before its first row is taken; row 0 is Download/marbles.apk.
		Host.idle(100);
		AppInfoView row = rows(xixi.findViewById(R.id.apkList)).get(0);
		row.findViewById(R.id.button).performClick();
		String washing = xixi.getString(R.string.myxixi_status_washing);
		await(() -> Host.texts(row).contains(washing));

		// upload, wash, download of the washed APK; then the app asks the system to install it
		Intent view = null;
		// Robolectric records started activities without running them, so the test starts
		// InstallActy itself, and its VIEW intent is the install request. Gives up after 600
		// rounds.
		for (int i = 0; i < 600 && view == null; i++) {
			Host.idle(100);
			Intent next = Host.nextStarted(xixi);
			if (next != null && InstallActy.class.getName().equals(next.getComponent().getClassName())) {
				Host.start(InstallActy.class, next);
				view = Host.nextStarted(xixi);
			}
		}
		assertNotNull("install asked for", view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(washedApk.getPath(), view.getData().getPath());
		assertTrue(WashVersion.hasWashVersionEntry(washedApk.getPath()));

		// the system installs it
		install("org.example.marbles", "Marbles", washedApk);
		// Sent by hand; installPackage above only registers the package with the shadow.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.marbles")));
		Host.idle(100);
		assertTrue(WashVersion.isWashInstalled(Host.app(), "org.example.marbles"));
		assertEquals("1.0", WashVersion.readManifestInfo(Host.app(), "org.example.marbles").getVersion());

		// My Xixi opened again shows the file as washed
		MyXixiActivity again = openMyXixi();
		again.findViewById(R.id.apkbutton).performClick();
		await(() -> Host.texts(again).contains(again.getString(R.string.myxixi_status_washed)));
	}

	@Test
	public void aWashTheServerRefusesShowsAsFailedInTheQueue() throws Exception {
		// an installed app whose package file is damaged
		File broken = new File(Host.app().getDir("app", 0), "broken.apk");
		// Not a zip, so the wash is refused.
		Files.write(broken.toPath(), "damaged".getBytes("utf-8"));
		install("org.example.broken", "Broken", broken);
		MyXixiActivity xixi = openMyXixi();
		AppInfoView row = null;
		for (AppInfoView r : rows(xixi.findViewById(R.id.installedList)))
			if (Host.texts(r).contains("Broken"))
				row = r;
		// The first click copies the package file to the backup folder under
		// "unwash.<package>.apk".
		row.findViewById(R.id.button).performClick();
		// washed from a copy in the backup folder
		assertTrue(new File(MyXixiActivity.getSaveDir(), "unwash.org.example.broken.apk").exists());

		// A second click on the queued row opens the download queue.
		row.findViewById(R.id.button).performClick();
		Activity queue = Host.follow(xixi);
		assertTrue(queue instanceof DownloadQueueActy);
		await(() -> Host.texts(queue).contains(xixi.getString(R.string.myxixi_failed)));
	}

	@Test
	public void anAppWhosePackageFileCannotBeCopiedIsNotQueued() {
		// No file is ever written at this path, so the copy fails and nothing enters
		// downloadingMap.
		install("org.example.gone", "Gone", new File(Host.app().getDir("app", 0), "gone.apk"));
		MyXixiActivity xixi = openMyXixi();
		for (AppInfoView row : rows(xixi.findViewById(R.id.installedList)))
			if (Host.texts(row).contains("Gone"))
				row.findViewById(R.id.button).performClick();
		assertTrue(DownloadManager.downloadingMap.isEmpty());
	}

	@Test
	public void downloadsAnApkUrlForWashing() throws Exception {
		// an APK of the market, handed over by the partner market app
		String url = "http://www.appmarket.example/static/apks/app/com.example.notes.apk";
		home();
		Intent intent = new Intent(Host.app(), MyXixiDownloadLuncherActivity.class).putExtra("url", url);
		// The launcher only hands the URL on and finishes in the same start.
		assertTrue(Host.start(MyXixiDownloadLuncherActivity.class, intent).isFinishing());

		// downloaded, uploaded, washed, and the washed APK downloaded in its place
		DownLoadInfoRecord record = null;
		// The record is null until the download is registered; keep polling until it reports
		// DOWNFINISHED.
		for (int i = 0; i < 600 && (record == null || record.getDownstatus() != DownLoadInfoRecord.DOWNFINISHED); i++) {
			Host.idle(100);
			record = DownLoadInfoRecord.findByApkUrl(url);
		}
		assertEquals(DownLoadInfoRecord.DOWNFINISHED, record.getDownstatus());
		assertEquals("com.example.notes", record.getPkgname());
		File washed = new File("/sdcard/apkdownload", record.getSavefile());
		// The unwashed original is kept beside the washed file with an "unwash." prefix.
		File original = new File("/sdcard/apkdownload", "unwash." + record.getSavefile());
		try {
			assertTrue(WashVersion.hasWashVersionEntry(washed.getPath()));
			assertTrue(original.exists());
			assertFalse(WashVersion.hasWashVersionEntry(original.getPath()));
			// In a wash map entry, index 1 holds the original's path and index 4 the washed file's
			// URL.
			String[] wash = (String[]) DownloadQueueActy.loadWashMap(Host.app()).get(url);
			assertEquals(original.getPath(), wash[1]);
			assertTrue(wash[4], wash[4].startsWith("http://upload.example/washed/"));

			// the same URL again: told it is washed already
			Host.start(MyXixiDownloadLuncherActivity.class, intent);
			// A second hand-over of the same URL gets this toast instead of a new download.
			assertEquals(Host.app().getString(R.string.down_use_wash, "\"Quick Notes\""), ShadowToast.getTextOfLatestToast());
		} finally {
			// Deleted here, not in tearDown, because the file names come from the record.
			washed.delete();
			original.delete();
		}
	}

	/**
	 * Kept, so the app is launched once per test even when My Xixi is opened twice.
	 */
	private GridMainActy home;

	/** Starts the app and returns its home grid; an update prompt the start brings up is left aside. */
	public static GridMainActy home() {
		GridMainActy home = (GridMainActy) Host.launch();
		while (Host.nextStarted(home) != null)
			;
		return home;
	}

	private MyXixiActivity openMyXixi() {
		if (home == null)
			home = home();
		MyXixiActivity xixi = (MyXixiActivity) openTile(home, 0);
		// Waits for the APK scan and at least one APK row, so every test needs an unwashed APK on
		// the card, which setUp provides.
		await(() -> xixi.apkFiles != null && rows(xixi.findViewById(R.id.apkList)).size() > 0);
		return xixi;
	}

	private static List<AppInfoView> rows(View list) {
		List<AppInfoView> out = new ArrayList<>();
		// ListView children are only the rows laid out on screen; header and other views are
		// skipped.
		for (int i = 0; i < ((ListView) list).getChildCount(); i++)
			if (((ListView) list).getChildAt(i) instanceof AppInfoView)
				out.add((AppInfoView) ((ListView) list).getChildAt(i));
		return out;
	}

	/** Clicks the home grid's tile of the given index and starts the screen it asks for. */
	public static Activity openTile(GridMainActy home, int index) {
		HomeTest.tiles(home.getWindow().getDecorView(), new ArrayList<IconTileView>()).get(index).performClick();
		return Host.follow(home);
	}

	private static void install(String pkg, String label, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// Both fields point at the same file, so the app finds it whichever one it reads.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(Host.app().getPackageManager()).installPackage(info);
	}

	private File copy(File to) throws Exception {
		// A missing resource gives a null stream, and the test then fails with a
		// NullPointerException.
		try (InputStream in = getClass().getResourceAsStream("/apk/marbles.apk")) {
			Files.write(to.toPath(), in.readAllBytes());
		}
		return to;
	}

	private static File washedZip(File to) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(to))) {
			zip.putNextEntry(new ZipEntry("assets/washversion"));
			zip.write("E_2001.apk\n".getBytes("utf-8"));
		}
		return to;
	}
}
