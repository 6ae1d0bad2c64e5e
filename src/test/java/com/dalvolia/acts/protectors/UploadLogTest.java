package com.dalvolia.acts.protectors;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.protectors.Washed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.SecSettingActy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import server.MarketServer;
import server.Stubs;

/** The permission settings of the washed apps uploaded to the market's server. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {
	static final String A = "com.example.washed", B = "com.example.second";
	static final String[] REQUESTED = { "android.permission.INTERNET", "android.permission.READ_SMS" };

	@Before
	public void setUp() throws Exception {
		// the device's id, which every device has and Robolectric leaves unset
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Stubs.start();
		MarketServer.reset();
		startService();
		installDemo(A, "Washed Demo");
		install(B, "Second App", "Z9Y8.apk", REQUESTED, "version=1.0", "capability=android.permission.INTERNET");
		// A's three settings and B's one are what the permissionid field must carry.
		protect(A, 3, 1, 7, 0, 13, 0);
		protect(B, 3, 0);
	}

	@After
	public void tearDown() {
		Host.reset();
		// The server's state is static, so it is reset here too; otherwise unavailable = true
		// would carry into the next test.
		MarketServer.reset();
	}

	/** Lets the dialog's upload run until it closes; the toast it leaves. */
	static String uploaded(Activity dialog) {
		// The dialog closes itself once the upload ends, so the toast is read only after that.
		await(() -> dialog.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void allAppsFromTheSecurityLog() throws Exception {
		SecSettingActy log = Host.start(SecSettingActy.class, null);
		log.findViewById(R.id.upBtn).performClick();
		Activity upload = log.getLocalActivityManager().getActivity("ProtectedLog");
		upload.findViewById(R.id.upload).performClick();
		Intent open = Host.nextStarted(upload);
		assertEquals(UploadDialogActy.class.getName(), open.getComponent().getClassName());
		Activity dialog = Host.start(UploadDialogActy.class, open);

		assertEquals(dialog.getString(R.string.uplogsuccessful), uploaded(dialog));
		// A batch upload of both apps is still a single post.
		assertEquals(1, MarketServer.uploads.size());
		Map<String, String> form = MarketServer.uploads.get(0);
		assertEquals("uplog", form.get("method"));
		assertEquals("upbatchlog", form.get("uptype"));
		assertEquals("9774d56d682e549c", form.get("imei"));
		// Apps are joined by "#", each as its guid without ".apk", then "@" and code,status pairs
		// joined by ";". The parts are compared as a set because app order is not fixed.
		assertEquals(new HashSet<>(Arrays.asList("A1B2C3@3,1;13,0;7,0", "Z9Y8@3,0")),
				new HashSet<>(Arrays.asList(form.get("permissionid").split("#"))));
	}

	@Test
	public void oneAppFromItsDetailAndAFailedUpload() throws Exception {
		DetailActivity detail = Host.start(DetailActivity.class,
				new Intent(Host.app(), DetailActivity.class).putExtra("PKG", A).putExtra("LOG", true));
		detail.findViewById(R.id.uplog).performClick();
		Intent open = Host.nextStarted(detail);
		assertEquals(A, open.getStringExtra("PKG"));
		assertEquals(detail.getString(R.string.uplogsuccessful), uploaded(Host.start(UploadDialogActy.class, open)));
		Map<String, String> form = MarketServer.uploads.get(0);
		assertEquals("upapplog", form.get("uptype"));
		assertEquals("A1B2C3", form.get("apkid"));
		assertEquals("3,1;13,0;7,0", form.get("permissionid"));
		assertEquals("9774d56d682e549c", form.get("imei"));

		// A failed upload still closes the dialog, and nothing more is recorded, so the count
		// stays at one.
		MarketServer.unavailable = true;
		assertEquals(detail.getString(R.string.uplogfailture), uploaded(Host.start(UploadDialogActy.class, open)));
		assertEquals(1, MarketServer.uploads.size());
	}
}
