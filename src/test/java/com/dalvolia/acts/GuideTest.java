package com.dalvolia.acts;

import static com.dalvolia.acts.protectors.DownloadFixtures.rows;
import static com.dalvolia.acts.protectors.Washed.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.protectors.Washed;
import com.dalvolia.db.DBAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The first-run guide's pages, its scan of the installed washed apps, then AppCenter. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	static final String[] REQUESTED = { "android.permission.INTERNET", "android.permission.READ_SMS" };

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void pagesThenScanOfWashedAppsThenAppCenter() throws Exception {
		install("com.example.washed", "Washed Notes", "k1.apk", REQUESTED, "version=1.0", "capability=android.permission.INTERNET",
				"capability=android.permission.READ_CONTACTS", "extend=wash.permission.notify");
		install("com.example.plain", "Plain", null, REQUESTED);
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
		assertEquals(List.of("com.example.washed|3|1", "com.example.washed|13|0"),
				rows("select pkg, permissionid, permissionstatus from protectapp order by cast(permissionid as integer)"));
		assertEquals(List.of("com.example.washed|1.0|2.1|Washed Notes"),
				rows("select pkg, permissionversion, appversion, title from updateapp"));
	}

	@Test
	public void skipWhileTheScanWaitsShowsTheWaitDialogUntilTheDatabaseIsReady() throws Exception {
		install("com.example.washed", "Washed Notes", "k1.apk", REQUESTED, "version=1.0");
		Host.launch();
		// another writer holds the database: the scan can't write yet
		DBAdapter db = Washed.db();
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
		assertEquals(List.of("com.example.washed|0"), rows("select pkg, permissionid from protectapp"));
	}

	@Test
	public void guideOpenedBeforeTheServiceRunsScansOnceItRuns() throws Exception {
		install("com.example.washed", "Washed Notes", "k1.apk", REQUESTED, "version=1.0");
		GuiderFirst guide = Host.start(GuiderFirst.class, null);
		guide.findViewById(R.id.skip).performClick();
		Host.launch();
		Host.await("AppCenter started", guide::isFinishing);
		assertEquals(List.of("com.example.washed|0"), rows("select pkg, permissionid from protectapp"));
	}
}
