package com.dalvolia.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** S3: the first-run guide's pages, its scan of the installed washed apps, then AppCenter. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void pagesThenScanOfWashedAppsThenAppCenter() throws Exception {
		install("com.example.washed", "Washed Notes", "assets/washversion", "k1.apk", "assets/washmanifest",
				"version=1.0\ncapability=android.permission.INTERNET\ncapability=android.permission.READ_CONTACTS\n"
						+ "extend=wash.permission.notify\n");
		install("com.example.plain", "Plain", "assets/readme", "not washed");
		Host.launch();
		GuiderFirst guide = Host.start(GuiderFirst.class, null);
		String page1 = guide.getString(R.string.guide_step1), page2 = guide.getString(R.string.guide_step2);

		assertTrue(Host.texts(guide).containsAll(List.of(page1, guide.getString(R.string.skip), guide.getString(R.string.nextstep))));
		guide.findViewById(R.id.nextstep).performClick();
		List<String> texts = Host.texts(guide);
		assertTrue(texts.containsAll(List.of(page2, guide.getString(R.string.prevstep), guide.getString(R.string.iknow))));
		assertFalse(texts.contains(page1));
		guide.findViewById(R.id.prevstep).performClick();
		assertTrue(Host.texts(guide).contains(page1));
		guide.findViewById(R.id.nextstep).performClick();

		for (int i = 0; i < 100 && !guide.databaseReady; i++)
			Host.idle(100);
		guide.findViewById(R.id.iknow).performClick();
		assertTrue(guide.isFinishing());
		AppCenter center = (AppCenter) Host.follow(guide);
		assertFalse(center.isFinishing());

		// the washed app is protected with the capabilities it both requests and was washed for
		assertEquals(List.of("com.example.washed 3 1", "com.example.washed 13 0"),
				rows("select pkg, permissionid, permissionstatus from protectapp order by cast(permissionid as integer)"));
		assertEquals(List.of("com.example.washed 1.0 2.1 Washed Notes"),
				rows("select pkg, permissionversion, appversion, title from updateapp"));
	}

	@Test
	public void skipWhileTheScanWaitsShowsTheWaitDialogUntilTheDatabaseIsReady() throws Exception {
		install("com.example.washed", "Washed Notes", "assets/washversion", "k1.apk", "assets/washmanifest", "version=1.0\n");
		Host.launch();
		// another writer holds the database: the scan can't write yet
		DBAdapter db = ((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
		db.execute("BEGIN", null);
		GuiderFirst guide = Host.start(GuiderFirst.class, null);
		guide.findViewById(R.id.skip).performClick();
		Host.idle(500);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertTrue(Host.texts(wait.getWindow().getDecorView()).contains(guide.getString(R.string.app_database_create_tip)));
		assertNull(Host.nextStarted(guide));
		assertFalse(guide.isFinishing());

		db.execute("COMMIT", null);
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Host.idle(100);
			next = Host.nextStarted(guide);
		}
		assertEquals(AppCenter.class.getName(), next.getComponent().getClassName());
		assertFalse(wait.isShowing());
		assertTrue(guide.isFinishing());
		assertEquals(List.of("com.example.washed 0"), rows("select pkg, permissionid from protectapp"));
	}

	/** Installs a package whose APK (a zip) holds the given entries: name, text, name, text... */
	static void install(String pkg, String label, String... entries) throws Exception {
		File apk = new File(Host.app().getCacheDir(), pkg + ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes("UTF-8"));
			}
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "2.1";
		info.requestedPermissions = new String[] { "android.permission.INTERNET", "android.permission.READ_SMS" };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(Host.app().getPackageManager()).installPackage(info);
	}

	static List<String> rows(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("privacysec.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		List<String> out = new ArrayList<>();
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				row.append(i == 0 ? "" : " ").append(c.getString(i));
			out.add(row.toString());
		}
		c.close();
		db.close();
		return out;
	}
}
