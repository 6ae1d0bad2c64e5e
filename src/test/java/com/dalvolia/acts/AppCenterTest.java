package com.dalvolia.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.acts.protectors.OptimizationApp;
import com.dalvolia.acts.protectors.UserLoginActy;
import com.dalvolia.acts.qrcode.LauncherActivity;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.SettingCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * AppCenter's five tabs, the log tab's badge, the tab chosen by the notification extras, the title
 * button. Robolectric's TabActivity keeps the tabs in a host of its own (ShadowTabHost), not in the window.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void fiveTabsLogBadgeAndLoginButton() {
		Host.launch();
		ProtectedCommonHistoryRecord.recordPermission("com.example.washed", 3, false);
		ProtectedCommonHistoryRecord.recordPermission("com.example.washed", 3, false);
		AppCenter center = Host.start(AppCenter.class, null);
		TabHost tabs = center.getTabHost();
		ShadowTabHost host = shadowOf(tabs);

		int[] labels = { R.string.mainpage, R.string.myapp, R.string.syslog, R.string.downmng, R.string.centersetting };
		Class<?>[] screens = { LauncherActivity.class, OptimizationApp.class, SecSettingActy.class, DownloadQueueActy.class,
				AppCenterSettingActy.class };
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < labels.length; i++) {
			String label = center.getString(labels[i]);
			expected.add(label);
			if (labels[i] == R.string.syslog)
				expected.add("2");
			Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getSpecByTag(label)))
					.getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		assertEquals(expected, Host.texts(tabs));
		assertEquals(0, tabs.getCurrentTab());

		// a new block raises the badge at once
		ProtectedCommonHistoryRecord.recordPermission("com.example.washed", 4, false);
		Host.idle(100);
		assertTrue(Host.texts(tabs).contains("3"));

		View login = center.findViewById(R.id.windowTitleRightButton);
		assertEquals(center.getString(R.string.userlogin), Host.texts(login).get(0));
		login.performClick();
		assertEquals(UserLoginActy.class.getName(), Host.nextStarted(center).getComponent().getClassName());
	}

	@Test
	public void notificationExtrasChooseTheTabAndNoServiceRestartsTheApp() {
		SettingCache.getInstance(Host.app()).putBoolean("APPCENT_LOGIN_STATUS", true);
		// without the local service AppCenter hands over to the splash
		AppCenter orphan = Host.start(AppCenter.class, null);
		assertEquals(LogoActivity.class.getName(), Host.nextStarted(orphan).getComponent().getClassName());
		assertTrue(orphan.isFinishing());

		Host.launch();
		Intent downloads = new Intent(Host.app(), AppCenter.class).putExtra("netnotify", true).putExtra("PAGEINDEX", 1);
		AppCenter center = Host.start(AppCenter.class, downloads);
		assertEquals(3, center.getTabHost().getCurrentTab());
		assertEquals(1, DownloadQueueActy.defaultTab);
		// the title button (log out, as the saved login says) shows on the first tab only
		View logout = center.findViewById(R.id.windowTitleRightButton);
		assertEquals(View.INVISIBLE, logout.getVisibility());
		assertEquals(center.getString(R.string.exitlogin), ((TextView) logout).getText().toString());

		center = Host.start(AppCenter.class, new Intent(Host.app(), AppCenter.class).putExtra("blocknotify", true));
		assertEquals(2, center.getTabHost().getCurrentTab());
		assertEquals(0, SecSettingActy.selectedIndex);

		center = Host.start(AppCenter.class, new Intent(Host.app(), AppCenter.class).putExtra("PAGEINDEX", 1));
		assertEquals(0, center.getTabHost().getCurrentTab());
	}
}
