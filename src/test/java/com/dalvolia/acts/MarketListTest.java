package com.dalvolia.acts;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.MarketScreens.awaitRows;
import static com.dalvolia.acts.MarketScreens.list;
import static com.dalvolia.acts.MarketScreens.rows;
import static com.dalvolia.acts.MarketScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.MarketServer;

/** The market home, type tabs and tools, categories, next pages; served by stubs/server/MarketServer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MarketListTest {
	@Before
	public void setUp() {
		MarketScreens.launch();
	}

	@After
	public void tearDown() {
		MarketServer.reset();
		Host.reset();
	}

	@Test
	public void marketHomeShowsHotListAndBannersThatOpenTheirApp() {
		AppcenterMainActy home = Host.start(AppcenterMainActy.class, null);
		// the hot list is an AppListActivity embedded in the market home
		AppListActivity hotApps = (AppListActivity) home.getLocalActivityManager().getActivity("hotapp");
		// The hot list lives in an activity embedded under the id "hotapp", so its views are
		// reached through that activity's window.
		ListView hot = list(hotApps.getWindow().getDecorView());
		awaitRows(hot, "Quick Notes", "Pocket Chat", "Falling Blocks", home.getString(R.string.applist_item_more));

		Gallery gallery = (Gallery) hotApps.findViewById(R.id.gallery);
		await("banners", () -> gallery.getAdapter().getCount() == 3);
		// the gallery wraps round: position 4 is the second banner
		gallery.performItemClick(gallery.getSelectedView(), 4, 4);
		// With three banners, position 4 wraps to 4 % 3 = 1, the second banner, which is Falling
		// Blocks.
		Intent detail = Host.nextStarted(home);
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The app being opened is read from AppDetailActivity's static currentApp field, not from
		// the intent.
		assertEquals("Falling Blocks", AppDetailActivity.currentApp.getAppName());
		assertEquals("http://www.appmarket.example/static/apks/json/com.example.blocks.json",
				detail.getStringExtra(AppDetailActivity.urlKey));

		// the same banners on a list screen (CatApp reads "hoturl"): the selected one opens its app
		CatApp hotScreen = (CatApp) Host.start(CatApp.class, new Intent(Host.app(), CatApp.class)
				.putExtra("url", "http://www.appmarket.example/static/cat3/wash/nav/hot.json")
				.putExtra("hoturl", "http://www.appmarket.example/static/cat3/wash/nav/nav.json"));
		// Once the banners have arrived, the test idles so the gallery can fill and select an item
		// before its selection is read.
		await("banners", () -> hotScreen.adItems != null);
		Host.idle(200);
		Gallery banners = (Gallery) hotScreen.findViewById(R.id.gallery);
		banners.performItemClick(banners.getSelectedView(), banners.getSelectedItemPosition(), banners.getSelectedItemId());
		assertEquals(AppDetailActivity.class.getName(), Host.nextStarted(hotScreen).getComponent().getClassName());
		assertEquals("Quick Notes", AppDetailActivity.currentApp.getAppName());

		home.findViewById(R.id.toolBtn).performClick();
		ListView tools = list(Host.follow(home).getWindow().getDecorView());
		awaitRows(tools, "Xixi Guard", "Cache Cleaner", "Traffic Monitor", home.getString(R.string.applist_item_more));
		home.findViewById(R.id.themeBtn).performClick();
		Intent sub = Host.nextStarted(home);
		assertEquals(AppSubMain.class.getName(), sub.getComponent().getClassName());
		// The theme button starts the type screen with "THEME" as its type, rather than opening a
		// list.
		assertEquals("THEME", sub.getStringExtra(AppSubMain.EXTRA_APP_TYPE));
	}

	@Test
	public void typeTabsShowRecentRecommendedRankedAndCategories() {
		AppSubMain apps = start("APP");
		// Each tab orders the same apps its own way, and each first page ends with the "more" row.
		awaitRows(tab(apps), "Quick Notes", "Pocket Chat", "Month Calendar", more(apps));
		apps.recommendBtn.performClick();
		awaitRows(tab(apps), "Quick Notes", "Month Calendar", "Pocket Chat", more(apps));
		apps.rankBtn.performClick();
		awaitRows(tab(apps), "Pocket Chat", "智能闹钟", "Quick Notes", more(apps));
		apps.classBtn.performClick();
		awaitRows(tab(apps), "Office", more(apps));

		AppSubMain games = start("GAME");
		awaitRows(tab(games), "Falling Blocks", "Kart Rush", "Daily Sudoku", more(games));

		// themes: no recommend or rank tab; the last tab ranks them
		AppSubMain themes = start("THEME");
		// For themes, the recommend and rank tabs are hidden and the last tab is relabelled as a
		// ranking.
		awaitRows(tab(themes), "Green Forest", "Midnight", "Carbon", more(themes));
		assertEquals(View.GONE, themes.recommendBtn.getVisibility());
		assertEquals(View.GONE, themes.rankBtn.getVisibility());
		assertEquals(themes.getString(R.string.mainranking), themes.classBtn.getText().toString());
		themes.classBtn.performClick();
		awaitRows(tab(themes), "Green Forest", "Midnight", "Carbon", more(themes));
	}

	@Test
	public void categoryOpensItsAppsAndNextPagesLoadUntilNone() {
		AppSubMain apps = start("APP");
		apps.classBtn.performClick();
		ListView cats = tab(apps);
		awaitRows(cats, "Office", more(apps));
		tapRow(cats, more(apps));
		// When the categories' next page loads, the "more" row is replaced by Social, so Social's
		// page is the last one.
		awaitRows(cats, "Office", "Social");

		tapRow(cats, "Social");
		Intent intent = Host.nextStarted(apps);
		assertEquals(CatApp.class.getName(), intent.getComponent().getClassName());
		assertEquals("Social", intent.getStringExtra("title"));
		CatApp social = (CatApp) Host.start(CatApp.class, intent);
		awaitRows(list(social.getWindow().getDecorView()), "Pocket Chat", "Photo Share");
		assertTrue(Host.texts(social).contains("Social"));

		// app list paging: the next page is appended, the last has no "more" row
		apps.recentBtn.performClick();
		// The count of 5 shows the second page was added to the first, not swapped in for it.
		ListView recent = tab(apps);
		tapRow(recent, more(apps));
		await("second page", () -> rows(recent).contains("智能闹钟"));
		assertEquals(5, recent.getAdapter().getCount());

		// a next page that brings nothing says so
		apps.rankBtn.performClick();
		ListView rank = tab(apps);
		awaitRows(rank, "Pocket Chat", "智能闹钟", "Quick Notes", more(apps));
		MarketServer.unavailable = true;
		tapRow(rank, more(apps));
		await("no more notice", () -> apps.getString(R.string.applist_not_news).equals(ShadowToast.getTextOfLatestToast()));
		// Three apps plus the "more" row: the failed page added nothing and removed nothing.
		assertEquals(4, rank.getAdapter().getCount());
	}

	@Test
	public void failedFirstPageOffersRetry() {
		MarketServer.unavailable = true;
		// A relative URL must load the same as a full one.
		Intent intent = new Intent(Host.app(), AppListActivity.class).putExtra("url", "/cat3/wash/nav/tool/tool0.json");
		AppListActivity tools = Host.start(AppListActivity.class, intent);
		await("retry view", () -> Host.texts(tools).contains(tools.getString(R.string.netunavailable)));

		MarketServer.unavailable = false;
		tools.loadingView.performClick();
		awaitRows(list(tools.getWindow().getDecorView()), "Xixi Guard", "Cache Cleaner", "Traffic Monitor", more(tools));
		// After a successful retry, the retry view is hidden.
		assertEquals(View.GONE, tools.loadingView.getVisibility());

		// the same for a category's apps
		MarketServer.unavailable = true;
		CatApp office = (CatApp) Host.start(CatApp.class, new Intent(Host.app(), CatApp.class)
				.putExtra("url", "http://www.appmarket.example/static/cat3/wash/nav/appoffice/appoffice0.json").putExtra("title", "Office"));
		// loadingView may still be null while the screen is being set up, so the wait checks for
		// that first.
		await("retry view", () -> office.loadingView != null && office.loadingView.getVisibility() == View.VISIBLE);
		MarketServer.unavailable = false;
		office.loadingView.performClick();
		awaitRows(list(office.getWindow().getDecorView()), "Quick Notes", "Month Calendar", "智能闹钟");

		// a list that comes back empty says there is nothing, not "network unavailable"
		CatApp none = (CatApp) Host.start(CatApp.class, new Intent(Host.app(), CatApp.class).putExtra("keyword", "no such app"));
		// A keyword extra instead of a URL makes the screen search; an empty result shows "no
		// app", and the server records the keyword.
		await("no app view", () -> Host.texts(none).contains(none.getString(R.string.noapp)));
		assertEquals("no such app", MarketServer.searches.get(0).get("keyword"));
	}

	@Test
	public void aListSentWithoutItsLengthLoads() {
		// The server sends the list without a Content-Length, so the client has to read until the
		// stream ends.
		MarketServer.chunked = true;
		CatApp office = (CatApp) Host.start(CatApp.class, new Intent(Host.app(), CatApp.class)
				.putExtra("url", "http://www.appmarket.example/static/cat3/wash/nav/appoffice/appoffice0.json").putExtra("title", "Office"));
		awaitRows(list(office.getWindow().getDecorView()), "Quick Notes", "Month Calendar", "智能闹钟");
	}

	private static AppSubMain start(String type) {
		return Host.start(AppSubMain.class, new Intent(Host.app(), AppSubMain.class).putExtra(AppSubMain.EXTRA_APP_TYPE, type));
	}

	private static ListView tab(AppSubMain sub) {
		// A tab's list is the first child of webContainer.
		return list(sub.webContainer.getChildAt(0));
	}

	private static String more(android.app.Activity a) {
		return a.getString(R.string.applist_item_more);
	}
}
