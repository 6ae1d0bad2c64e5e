package com.dalvolia.acts.protectors;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.protectors.Washed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.AppcenterMainActy;
import com.dalvolia.acts.myxixi.MyXixiActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list of installed washed apps. */
@RunWith(RobolectricTestRunner.class)
public class OptimizationAppTest {
	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void listsInstalledWashedAppsSyncedOnFirstLoad() throws Exception {
		startService();
		// Only the washed install should be listed; the plain one, installed without a wash
		// marker, must not be.
		installDemo("com.example.washed", "Washed Demo");
		install("com.example.plain", "Plain App", null, null);

		OptimizationApp screen = Host.start(OptimizationApp.class, null);
		waitForText(screen, "Washed Demo");
		assertFalse(Host.texts(screen).contains("Plain App"));
		// network on, the rest off; the extension always offered
		assertEquals("3,1;7,0;13,0", rows("select permissionid, permissionstatus from protectapp where pkg=? order by permissionid",
				"com.example.washed"));
		// The plain app gets no protection rows.
		assertEquals("", rows("select * from protectapp where pkg=?", "com.example.plain"));
	}

	@Test
	public void emptyListOpensMyXixiOrTheMarket() throws Exception {
		startService();
		install("com.example.plain", "Plain App", null, null);

		// A fresh screen for each target, because either tap finishes the screen.
		for (Class<?> target : new Class<?>[] { MyXixiActivity.class, AppcenterMainActy.class }) {
			OptimizationApp screen = Host.start(OptimizationApp.class, null);
			// The buttons of the empty view show only once the load has found no washed apps.
			await(() -> screen.findViewById(R.id.button1) != null);
			// button1 leads to MyXixi and button2 to the app market's main screen.
			screen.findViewById(target == MyXixiActivity.class ? R.id.button1 : R.id.button2).performClick();
			assertEquals(target.getName(), Host.nextStarted(screen).getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
	}
}
