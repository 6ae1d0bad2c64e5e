package com.dalvolia.modules;

import static com.dalvolia.acts.protectors.DownloadFixtures.MARKET;
import static com.dalvolia.acts.protectors.DownloadFixtures.fetch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.ConfirmActivity;
import com.dalvolia.acts.LogoActivity;

import org.apache.http.util.ByteArrayBuffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.MarketServer;
import server.Stubs;

/** The client's self-update, from the check at start to the installer, and its failure dialogs. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
	/**
	 * Stubs.start comes first so the market is answering before the app starts and runs its update
	 * check.
	 */
	@Before
	public void setUp() {
		Stubs.start();
		MarketServer.reset();
		// The download writes to external storage, so every test starts with it mounted; the
		// second test unmounts it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new process: its start checks for a newer client once, as MarketApplication.onCreate asks
		ReflectionHelpers.setStaticField(UpdateChecker.class, "thread", null);
		UpdateChecker.ensureThread();
	}

	@After
	public void tearDown() {
		Host.reset();
		MarketServer.reset();
	}

	/** Starts the app and returns the update dialog its start brings up. */
	static ConfirmActivity startAndAsk() {
		// Polls at most 100 rounds of 100 ms idle time, about 10 s, for the ConfirmActivity the
		// logo screen starts. If it never comes, ask stays null and the dialog is started without
		// an intent.
		Activity logo = Host.start(LogoActivity.class, null);
		Intent ask = null;
		for (int i = 0; i < 100 && ask == null; i++) {
			Host.idle(100);
			// Drains every intent the logo screen started, so a later ConfirmActivity replaces an
			// earlier one.
			for (Intent next; (next = Host.nextStarted(logo)) != null;)
				if (next.getComponent().getClassName().equals(ConfirmActivity.class.getName()))
					ask = next;
		}
		return Host.start(ConfirmActivity.class, ask);
	}

	/**
	 * Resolves the string ids in the order given, for containsAll against the texts shown.
	 */
	static List<String> texts(Activity a, int... ids) {
		String[] out = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			out[i] = a.getString(ids[i]);
		return Arrays.asList(out);
	}

	@Test
	public void newerClientIsDownloadedAndHandedToTheInstaller() throws Exception {
		ConfirmActivity ask = startAndAsk();
		// the market was asked with the client's package and version; it offers its newer build
		Map<String, String> check = MarketServer.updateChecks.get(0);
		assertEquals(Arrays.asList("update", "com.dalvolia", "1"), Arrays.asList(check.get("method"), check.get("pkg"), check.get("versionCode")));
		String url = MARKET + "/apks/app/com.dalvolia.apk";
		// The dialog's intent carries the APK's url as actionValue; the download fetches this url.
		assertEquals(1, ask.getIntent().getIntExtra("actionName", -1));
		assertEquals(url, ask.getIntent().getStringExtra("actionValue"));
		MarketServer.App client = MarketServer.app("com.dalvolia");
		// The memo is label, a space, versionName, ": " and desc, for example "App 1.1: notes".
		assertTrue(Host.texts(ask).containsAll(Arrays.asList(ask.getString(R.string.updateapp),
				ask.getString(R.string.updatememo, client.label + " " + client.versionName + ": " + client.desc))));

		ask.findViewById(R.id.updatDialogActivityUpdate).performClick();
		Activity downloading = Host.follow(ask);
		assertTrue(Host.texts(downloading).contains(ask.getString(R.string.update_dialog_downloading_soft)));
		Activity done = Host.awaitNext(downloading);
		assertTrue(Host.texts(done).containsAll(texts(done, R.string.update_dialog_download_soft_finish,
				R.string.update_dialog_download_soft_finish_message)));
		done.findViewById(R.id.updateDialogActivityRunInBackground).performClick();
		Intent install = Host.nextStarted(done);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		// The APK is saved directly in the external storage root, not in a subfolder.
		assertEquals(Environment.getExternalStorageDirectory(), apk.getParentFile());
		assertArrayEquals(fetch(url), Files.readAllBytes(apk.toPath()));
		// The archive parses with versionName 1.1, so the saved file is a whole APK and not just
		// matching bytes.
		assertEquals("1.1", Host.app().getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionName);
	}

	@Test
	public void missingStorageAndFailedDownloadAreTold() {
		ConfirmActivity ask = startAndAsk();
		// Unmounted after the dialog opened, so storage is checked when the button is clicked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ask.findViewById(R.id.updatDialogActivityUpdate).performClick();
		Activity failed = Host.follow(ask);
		assertTrue(Host.texts(failed).containsAll(texts(failed, R.string.update_dialog_download_soft_failed,
				R.string.update_dialog_download_soft_failed_sdcard)));

		// the market down while the new client is fetched
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MarketServer.unavailable = true;
		// The same dialog is opened again from its first intent for the second attempt.
		ask = Host.start(ConfirmActivity.class, ask.getIntent());
		ask.findViewById(R.id.updatDialogActivityUpdate).performClick();
		// A network failure shows only after the downloading screen, hence follow and then
		// awaitNext.
		failed = Host.awaitNext(Host.follow(ask));
		assertTrue(Host.texts(failed).containsAll(texts(failed, R.string.update_dialog_download_soft_failed,
				R.string.update_dialog_download_soft_failed_net)));
		failed.findViewById(R.id.updateDialogActivityRunInBackground).performClick();
		// After a failure the button starts no installer and only closes the screen.
		assertNull(Host.nextStarted(failed));
		assertTrue(failed.isFinishing());
	}

	@Test
	public void aCheckTheMarketDoesNotAnswerFails() {
		MarketServer.unavailable = true;
		// With no answer, fetchInto throws IOException rather than leaving the buffer empty.
		assertThrows(IOException.class, () -> HttpUtil.fetchInto(UpdateChecker.updateUrl, new HashMap(), new ByteArrayBuffer(16)));
	}
}
