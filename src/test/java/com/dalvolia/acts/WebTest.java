package com.dalvolia.acts;

import static com.dalvolia.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.protectors.SearchActivity;
import com.dalvolia.db.records.DownLoadInfoRecord;
import com.dalvolia.modules.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.MarketServer;
import server.Stubs;

/** The web screens HotApp, CommonWebView and DetailApp (URL check, then the page or an error), and the JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
	static final String STATIC = "http://www.appmarket.example/static";

	@Before
	public void setUp() {
		Stubs.start();
		MarketServer.reset();
		Host.launch();
	}

	@After
	public void tearDown() {
		MarketServer.reset();
		Host.reset();
	}

	static WebView web(Activity screen) {
		return (WebView) screen.findViewById(R.id.webview);
	}

	static String loaded(Activity screen) {
		return shadowOf(web(screen)).getLastLoadedUrl();
	}

	/** A tap on a link of the screen's page, as the WebView hands it to the screen's client. */
	static void tapLink(Activity screen, String url) {
		// The client must take the link and return true. If it did not, the WebView would load it
		// itself and no screen would start.
		assertTrue(shadowOf(web(screen)).getWebViewClient().shouldOverrideUrlLoading(web(screen), url));
	}

	/**
	 * The next start the app asked for of the given activity class (or action), or null; others, such as the
	 * self-update dialog that may come at any time, are passed over.
	 */
	static Intent started(Activity from, String what) {
		// Every start passed over is taken from the queue and is gone for later calls. A start is
		// matched by its component's class name, or by its action when it has no component.
		for (Intent intent; (intent = Host.nextStarted(from)) != null;)
			if (what.equals(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction()))
				return intent;
		return null;
	}

	/** The target of the link with the given text on the page the screen loaded (fetched as the WebView would). */
	static String link(Activity screen, String text) throws Exception {
		// The text goes into the pattern unquoted, and the link must end its tag right after href.
		// Plain words like "Racing" fit this.
		Matcher link = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(fetch(loaded(screen)));
		assertTrue(text, link.find());
		return link.group(1);
	}

	/** Starts the list screen a link opened, and waits for the racing games. */
	static CatApp followToList(Activity from, String url) {
		Intent intent = started(from, CatApp.class.getName());
		assertEquals(url, intent.getStringExtra("url"));
		CatApp list = Host.start(CatApp.class, intent);
		// The wait is for "Kart Rush", so callers must follow a racing link.
		await("list of " + url, () -> Host.texts(list).contains("Kart Rush"));
		return list;
	}

	@Test
	public void webStoreHomeLoadsAfterTheCheckAndItsLinksOpenLists() throws Exception {
		HotApp home = Host.start(HotApp.class, null);
		// The home page loads only after its URL check succeeds.
		await("home page", () -> "http://www.market.example/static/apks/htmlout/index.html".equals(loaded(home)));

		// a category link of the page opens that category's list
		String racing = link(home, "Racing");
		tapLink(home, racing);
		assertTrue(Host.texts(followToList(home, racing)).contains("Desert Rally"));

		// the page's script loads another page, then goes back to the home page
		JSInterface js = (JSInterface) shadowOf(web(home)).getJavascriptInterface("JSInterface");
		js.loadUrl(STATIC + "/apks/htmlout/com.example.kart.html");
		assertEquals(STATIC + "/apks/htmlout/com.example.kart.html", loaded(home));
		// goback returns the WebView to the home page the script had left.
		js.goback();
		assertEquals("http://www.market.example/static/apks/htmlout/index.html", loaded(home));

		// the search box: empty is refused, a word opens the web search
		home.findViewById(R.id.search).performClick();
		// An empty box is refused with a toast and starts nothing.
		assertEquals(home.getString(R.string.inputkeyword), ShadowToast.getTextOfLatestToast());
		assertNull(started(home, SearchActivity.class.getName()));
		((EditText) home.findViewById(R.id.keyword)).setText("chat");
		home.findViewById(R.id.search).performClick();
		Intent search = started(home, SearchActivity.class.getName());
		assertEquals("chat", search.getStringExtra("SEARCH_KEYWORD"));
	}

	@Test
	public void hotTagPageInTheSearchScreenOpensListsFromItsLinks() throws Exception {
		NSearchActy search = Host.start(NSearchActy.class, null);
		// The hot tag page is the search screen's child activity "recentview".
		CommonWebView tags = (CommonWebView) search.getLocalActivityManager().getActivity("recentview");
		await("hot tag page", () -> "http://www.market.example/static/page/hottag.html".equals(loaded(tags)));
		String racing = link(tags, "Racing");
		tapLink(tags, racing);
		followToList(tags, racing);
	}

	@Test
	public void detailPageOrItsErrorViews() {
		String page = STATIC + "/apks/htmlout/com.example.kart.html";
		DetailApp detail = Host.start(DetailApp.class, new Intent(Host.app(), DetailApp.class).putExtra("DETAILURL", page));
		await("detail page", () -> page.equals(loaded(detail)));

		// the page fails to load: the error page, and the retry view checks and loads again
		shadowOf(web(detail)).getWebViewClient().onReceivedError(web(detail), -2, "net::ERR_NAME_NOT_RESOLVED", page);
		assertEquals("file:///android_asset/error.html", loaded(detail));
		assertTrue(Host.texts(detail).contains(detail.getString(R.string.weberror)));
		detail.retryView.performClick();
		await("page again", () -> page.equals(loaded(detail)));

		// a URL the server does not have: the check fails and nothing is loaded
		DetailApp missing = Host.start(DetailApp.class,
				new Intent(Host.app(), DetailApp.class).putExtra("DETAILURL", STATIC + "/apks/htmlout/com.example.none.html"));
		await("server error", () -> Host.texts(missing).contains(missing.getString(R.string.weberror)));
		// A failed check loads nothing at all, so no URL is recorded.
		assertNull(loaded(missing));

		// no network: the check says so, and so does the page's status check
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The broadcast lets the app notice the lost network before the next screen opens.
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(100);
		DetailApp offline = Host.start(DetailApp.class, new Intent(Host.app(), DetailApp.class).putExtra("DETAILURL", page));
		await("no network", () -> Host.texts(offline).contains(offline.getString(R.string.netunavailable)));
		assertNull(loaded(offline));
		// The card is mounted first, so the 0 and the toast can only come from the missing
		// network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(0, ((JSInterface) shadowOf(web(offline)).getJavascriptInterface("JSInterface")).checkstatus());
		assertEquals(offline.getString(R.string.netunavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closedWebScreensNoLongerFollowInstalls() {
		ActivityController<DetailApp> detail = Robolectric.buildActivity(DetailApp.class,
				new Intent(Host.app(), DetailApp.class).putExtra("DETAILURL", STATIC + "/apks/htmlout/com.example.kart.html")).setup();
		ActivityController<CommonWebView> tags = Robolectric.buildActivity(CommonWebView.class,
				new Intent(Host.app(), CommonWebView.class).putExtra("WEBTYPE", "/page/hottag.html")).setup();
		await("pages", () -> loaded(detail.get()) != null && loaded(tags.get()) != null);
		assertTrue(Host.follows(EventType.install, detail.get()) && Host.follows(EventType.install, tags.get()));
		detail.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		detail.pause().stop().destroy();
		tags.pause().stop().destroy();
		assertFalse(Host.follows(EventType.install, detail.get()) || Host.follows(EventType.install, tags.get()));
	}

	@Test
	public void detailPageOpensWhileTheServiceIsStopped() {
		// Host.reset stops the service; the page must load without it.
		Host.reset();
		String page = STATIC + "/apks/htmlout/com.example.kart.html";
		DetailApp detail = Host.start(DetailApp.class, new Intent(Host.app(), DetailApp.class).putExtra("DETAILURL", page));
		await("detail page", () -> page.equals(loaded(detail)));
	}

	@Test
	public void javascriptBridgeDownloadsInstallsAndOpensWithStatusUpdates() throws Exception {
		String page = STATIC + "/apks/htmlout/com.example.sudoku.html";
		DetailApp detail = Host.start(DetailApp.class, new Intent(Host.app(), DetailApp.class).putExtra("DETAILURL", page));
		await("detail page", () -> page.equals(loaded(detail)));
		JSInterface js = (JSInterface) shadowOf(web(detail)).getJavascriptInterface("JSInterface");
		// the page's download button: act(name, url, pkg)
		Matcher act = Pattern.compile("act\\('([^']*)','([^']*)','([^']*)'\\)").matcher(fetch(page));
		assertTrue(act.find());
		String name = act.group(1), url = act.group(2), pkg = act.group(3);
		assertEquals("com.example.sudoku", pkg);

		// without an SD card the page may do nothing
		assertEquals(0, js.checkstatus());
		assertEquals(detail.getString(R.string.sdcard_unmount_cannot_options), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(1, js.checkstatus());

		js.download(name, url, pkg);
		// Only the main looper runs here, so the first status, 1, is seen before the download can
		// finish.
		shadowOf(Looper.getMainLooper()).idle(); // the status reaches the page before the download can end
		assertEquals("javascript:set_status('" + pkg + "',1)", loaded(detail));
		DownLoadInfoRecord record = DownLoadInfoRecord.findByPkgName(pkg);
		assertEquals(url, record.getApkurl());
		// Status codes as this test sees them: 1 once the download starts, 4 when it is done, 2
		// after install, 0 after removal.
		await("downloaded", () -> ("javascript:set_status('" + pkg + "',4)").equals(loaded(detail)));
		// A finished download is not started again, and the status stays 4.
		js.download(name, url, pkg); // already downloaded: nothing new starts
		Host.idle(100);
		assertEquals("javascript:set_status('" + pkg + "',4)", loaded(detail));

		js.installApp(pkg);
		// The install is a VIEW intent whose path is the downloaded APK.
		Intent install = started(detail, Intent.ACTION_VIEW);
		File apk = new File(install.getData().getPath());
		PackageInfo info = Host.app().getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
		assertEquals(pkg, info.packageName);
		shadowOf(Host.app().getPackageManager()).installPackage(info);
		Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null)));
		await("installed", () -> ("javascript:set_status('" + pkg + "',2)").equals(loaded(detail)));

		// A package that is not installed cannot start, so a toast appears.
		js.runApp("com.example.none");
		assertEquals(detail.getString(R.string.app_cannot_start_toast), ShadowToast.getTextOfLatestToast());
		// This gives the package a "<pkg>.Main" activity that runRApp can start.
		Host.launchable(pkg);
		js.runApp(pkg);
		assertEquals(pkg, started(detail, pkg + ".Main").getComponent().getPackageName());

		js.errorReport(MarketServer.app(pkg).key);
		Intent report = started(detail, QuestionActy.class.getName());
		assertEquals(MarketServer.app(pkg).key, report.getStringExtra("APKID"));

		shadowOf(Host.app().getPackageManager()).removePackage(pkg);
		Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null)));
		await("uninstalled", () -> ("javascript:set_status('" + pkg + "',0)").equals(loaded(detail)));
		// The downloaded APK is deleted, because the app lists APKs left in the download folder as
		// downloaded.
		apk.delete();
	}

	/**
	 * Reads the whole body as UTF-8 straight from the stub server, the same bytes the WebView
	 * would get.
	 */
	static String fetch(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}
}
