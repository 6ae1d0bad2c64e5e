package com.dalvolia.acts;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.protectors.Washed.db;
import static com.dalvolia.acts.WebTest.loaded;
import static com.dalvolia.acts.WebTest.started;
import static com.dalvolia.acts.WebTest.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.protectors.DownloadFixtures;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.acts.protectors.SearchActivity;
import com.dalvolia.db.records.HotTagRecord;
import com.dalvolia.db.records.SearchHistoryRecord;
import com.dalvolia.modules.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.MarketServer;
import server.Stubs;

/** Native search, keyword suggestions, search history, web search; served by stubs/server/MarketServer. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() {
		// The stubs start before the reset, and both happen before launch, so every test starts
		// with no recorded searches and a reachable market.
		Stubs.start();
		MarketServer.reset();
		Host.launch();
	}

	@After
	public void tearDown() {
		// The server is reset again so that a test which set it unavailable does not carry that
		// into the next one.
		MarketServer.reset();
		Host.reset();
	}

	/**
	 * The table name is pasted into the SQL, so only fixed names such as "history" and "hottag"
	 * belong here.
	 */
	static List<String> words(String table) {
		return DownloadFixtures.rows("select word from " + table);
	}

	static List<String> suggestions(Activity screen) {
		ListAdapter adapter = ((AutoCompleteTextView) screen.findViewById(R.id.keyword)).getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add((String) adapter.getItem(i));
		return out;
	}

	/** Types the word in the screen's keyword box and taps its search button. */
	static void search(Activity screen, String word) {
		((android.widget.TextView) screen.findViewById(R.id.keyword)).setText(word);
		screen.findViewById(R.id.search).performClick();
	}

	/**
	 * Throws when nothing has reached the server yet, so call this only after a search request.
	 */
	static Map<String, String> lastSearch() {
		return MarketServer.searches.get(MarketServer.searches.size() - 1);
	}

	@Test
	public void nativeSearchListsTheMatchesAndSavesTheWord() {
		AppcenterMainActy market = Host.start(AppcenterMainActy.class, null);
		search(market, "puzzle");
		Intent intent = started(market, CatApp.class.getName());
		assertEquals("puzzle", intent.getStringExtra("keyword"));
		CatApp list = Host.start(CatApp.class, intent);
		await("results", () -> Host.texts(list).contains("Falling Blocks"));
		List<String> texts = Host.texts(list);
		assertTrue(texts.contains("Daily Sudoku"));
		assertFalse(texts.contains("Kart Rush"));
		assertEquals("search", lastSearch().get("method"));
		assertEquals("puzzle", lastSearch().get("keyword"));
		// The word is saved once, and it is the only entry in history.
		assertEquals(Arrays.asList("puzzle"), words("history"));
	}

	@Test
	public void searchWithoutResultsOrServer() {
		// no app matches: a notice, no rows
		CatApp none = Host.start(CatApp.class, new Intent(Host.app(), CatApp.class).putExtra("keyword", "zzz"));
		await("no app", () -> Host.texts(none).contains(none.getString(R.string.noapp)));
		// Even a search that matches nothing reaches the server with its keyword.
		assertEquals("zzz", lastSearch().get("keyword"));

		// the market is down: the network error view, whose tap searches again
		MarketServer.unavailable = true;
		CatApp down = Host.start(CatApp.class, new Intent(Host.app(), CatApp.class).putExtra("keyword", "racing"));
		await("error view", () -> Host.texts(down).contains(down.getString(R.string.netunavailable)));
		// The server comes back before the tap, so the retry can succeed.
		MarketServer.unavailable = false;
		down.loadingView.performClick();
		await("results after retry", () -> Host.texts(down).contains("Kart Rush"));
		assertFalse(Host.texts(down).contains(down.getString(R.string.netunavailable)));

		// the web search of a blank word: the server refuses it, the screen says "no app" and saves nothing
		NSearchActy box = Host.start(NSearchActy.class, null);
		// The search is for a blank word, not an empty one, so it passes the box and reaches the
		// server.
		search(box, " ");
		SearchActivity web = Host.start(SearchActivity.class, started(box, SearchActivity.class.getName()));
		await("no app", () -> Host.texts(web).contains(web.getString(R.string.noapp)));
		// With no result page, the WebView stays hidden.
		assertEquals(View.INVISIBLE, web(web).getVisibility());
		assertFalse(words("history").contains(" "));
	}

	@Test
	public void keywordBoxesSuggestHistoryThenHotTags() {
		// One word in each table shows the order: history words come before hot tags.
		db().execute("insert into history (word) values (?)", new Object[] { "notes" });
		db().execute("insert into hottag (word) values (?)", new Object[] { "chess" });
		AppcenterMainActy market = Host.start(AppcenterMainActy.class, null);
		AppSubMain games = Host.start(AppSubMain.class, new Intent(Host.app(), AppSubMain.class).putExtra("APP_TYPE", "GAME"));
		NSearchActy box = Host.start(NSearchActy.class, null);
		for (Activity screen : new Activity[] { market, games, box })
			assertEquals(Arrays.asList("notes", "chess"), suggestions(screen));

		// a search adds its word to every box
		search(games, "racing");
		CatApp list = Host.start(CatApp.class, started(games, CatApp.class.getName()));
		await("results", () -> Host.texts(list).contains("Kart Rush"));
		for (Activity screen : new Activity[] { market, games, box }) {
			List<String> words = suggestions(screen);
			assertTrue(screen + " " + words, words.containsAll(Arrays.asList("notes", "racing", "chess")));
			// The hot tag stays behind both history words, at index 2 of the three.
			assertEquals("chess", words.get(2));
		}
	}

	@Test
	public void historySearchesAgainAndDeletes() {
		for (String word : new String[] { "notes", "chess", "weather" })
			db().execute("insert into history (word) values (?)", new Object[] { word });
		NSearchActy box = Host.start(NSearchActy.class, null);
		box.findViewById(R.id.historyBtn).performClick();
		Host.idle(100);
		// The history list runs as the child activity "historyview" inside the search screen, not
		// as a screen of its own.
		Activity history = box.getLocalActivityManager().getActivity("historyview");
		ListView list = (ListView) history.findViewById(R.id.keyword);
		assertTrue(Host.texts(box).containsAll(Arrays.asList("weather", "notes", "chess")));
		// Row 1 is "notes", so the taps at position 1 below pick that word.
		assertEquals("notes", Host.texts(list.getChildAt(1)).get(0));

		// a word, then "search": the web search of that word
		shadowOf(list).performItemClick(1);
		// The history screen's buttons use string resource ids as view ids.
		history.findViewById(R.string.search).performClick();
		assertEquals("notes", started(box, SearchActivity.class.getName()).getStringExtra("SEARCH_KEYWORD"));

		// a word, then "delete": gone from the list, the table and the suggestions
		shadowOf(list).performItemClick(1);
		history.findViewById(R.string.downmng_options_delete).performClick();
		Host.idle(100);
		assertFalse(Host.texts(list).contains("notes"));
		// Two of the three seeded words are left.
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(words("history").contains("notes"));
		assertFalse(suggestions(box).contains("notes"));
	}

	@Test
	public void closedSearchScreenLeavesTheWordListeners() {
		ActivityController<NSearchActy> box = Robolectric.buildActivity(NSearchActy.class).setup();
		// The screen goes through the full lifecycle, so the records must have dropped it from
		// their static listener maps. A static map that still held it would keep the destroyed
		// activity reachable.
		box.pause().stop().destroy();
		for (Class<?> records : new Class<?>[] { SearchHistoryRecord.class, HotTagRecord.class })
			assertFalse(((Map<?, ?>) ReflectionHelpers.getStaticField(records, "listener")).containsKey(box.get()));
	}

	@Test
	public void webSearchShowsTheResultPageWhoseLinksOpenDetails() throws Exception {
		NSearchActy box = Host.start(NSearchActy.class, null);
		search(box, "racing");
		Intent intent = started(box, SearchActivity.class.getName());
		assertEquals("racing", intent.getStringExtra("SEARCH_KEYWORD"));
		SearchActivity results = Host.start(SearchActivity.class, intent);
		// The page URL is known only once the server call finishes, so wait for it.
		await("result page", () -> loaded(results) != null);
		assertEquals("racing", lastSearch().get("keyword"));
		assertEquals(View.VISIBLE, web(results).getVisibility());
		assertTrue(words("history").contains("racing"));

		// the page lists the matches; a tap on one opens its detail page
		String page = WebTest.fetch(loaded(results));
		assertTrue(page.contains("Desert Rally"));
		assertFalse(page.contains("Falling Blocks"));
		String kart = WebTest.link(results, "Kart Rush");
		WebTest.tapLink(results, kart);
		Intent open = started(results, DetailApp.class.getName());
		assertEquals(kart, open.getStringExtra("DETAILURL"));
		DetailApp detail = Host.start(DetailApp.class, open);
		await("detail page", () -> kart.equals(loaded(detail)));

		// left through its title's return button, the result page no longer follows download deletions
		results.findViewById(R.id.windowTitleReturnButton).performClick();
		assertTrue(results.isFinishing());
		// Leaving through the return button must also remove the screen from the static refresh
		// list.
		assertFalse(DownloadQueueActy.refreshListeners.contains(results));
	}

	@Test
	public void aPostReplyLongerThanOneKilobyteArrivesWhole() throws Exception {
		// The reply is over 1 KB, so a reply cut at one buffer's length would fail the size and
		// byte checks.
		String url = DownloadFixtures.MARKET + "/cat3/wash/nav/nav.json"; // the banners, over 1 KB
		AtomicReference<ByteBuffer> reply = new AtomicReference<>();
		HttpUtil.postAsync(url, new HashMap(), reply::set);
		await(() -> reply.get() != null);
		// remaining() is the number of bytes still unread in the buffer, so the body is copied
		// whole.
		byte[] body = new byte[reply.get().remaining()];
		reply.get().get(body);
		assertTrue(body.length > 1024);
		// The bytes must match a direct fetch of the same URL exactly.
		assertArrayEquals(DownloadFixtures.fetch(url), body);
	}
}
