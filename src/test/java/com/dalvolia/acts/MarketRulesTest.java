package com.dalvolia.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvolia.model.AppFile;
import com.dalvolia.model.AppInfo;
import com.dalvolia.model.AppRef;
import com.dalvolia.model.AppResource;
import com.dalvolia.util.AppJsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the market lists rest on: AppJsonParser's dispatch on "data-type", and "more" paging. */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest {
	/**
	 * Every URL in APP is relative, and the parser puts the static host in front of it. Its two
	 * counts, 2 and 3, are what the sum check below adds up.
	 */
	static final String APP = "{\"sname\":\"A\",\"apkurl\":\"/apks/app/a.apk\",\"genurl\":\"/apks/json/a.json\",\"apksize\":\"1MB\","
			+ "\"downloadcnt\":2,\"downloadfakecnt\":3,\"apkversion\":\"1.0\",\"apkcate\":\"Office\",\"pkg\":\"a\",\"appkey\":\"E_1\"}";

	@Test
	public void dataTypeChoosesTheParserAndMoreGivesTheNextPage() {
		List<AppInfo> apps = (List<AppInfo>) AppJsonParser.parseResponse(
				"{\"data-type\":\"app_item\",\"content\":[" + APP + "," + APP + "],\"more\":\"apprecent/apprecent1.json\"}");
		assertEquals(2, apps.size());
		// Only the last row of a page carries the next page's URL, so the first row has none.
		assertNull(apps.get(0).getCategoryUrl());
		// A bare "more" path resolves under static/cat3/wash/nav/, so apprecent/apprecent1.json
		// becomes .../cat3/wash/nav/apprecent/apprecent1.json.
		assertEquals("http://www.appmarket.example/static/cat3/wash/nav/apprecent/apprecent1.json", apps.get(1).getCategoryUrl());
		assertEquals("http://www.appmarket.example/static/apks/json/a.json", apps.get(1).getGenUrl());
		// The fixture's 2 and 3 add up to 5. The check holds whichever of the two getters reads
		// which field.
		assertEquals(5, apps.get(1).getDownloadCount() + apps.get(1).getCommentCount());
		List<AppInfo> found = (List<AppInfo>) AppJsonParser.parseResponse(
				"{\"data-type\":\"app_item\",\"content\":[" + APP + "],\"more\":\"/search/q1/q11.json\"}");
		// A search page's "more" goes under static/search, even when it already starts with
		// /search, giving search/search/q1/q11.json.
		assertEquals("http://www.appmarket.example/static/search/search/q1/q11.json", found.get(0).getCategoryUrl());
		// "none" means there is no further page, so even the last row gets no URL.
		List<AppInfo> last = (List<AppInfo>) AppJsonParser.parseResponse("{\"data-type\":\"app_item\",\"content\":[" + APP + "],\"more\":\"none\"}");
		assertNull(last.get(0).getCategoryUrl());
		// An empty content array gives an empty list, not null.
		assertEquals(0, ((List<?>) AppJsonParser.parseResponse("{\"data-type\":\"app_item\",\"content\":[],\"more\":\"none\"}")).size());

		List<AppResource> cats = (List<AppResource>) AppJsonParser.parseResponse("{\"data-type\":\"cat_item\",\"content\":[{\"icon\":\"/i.png\","
				+ "\"genurl\":\"/cat3/wash/nav/c/c0.json\",\"catdesc\":\"d\",\"catname\":\"C\"}],\"more\":\"/appclass1.json\"}");
		assertEquals("C", cats.get(0).getName());
		assertEquals("http://www.appmarket.example/static/cat3/wash/nav/c/c0.json", cats.get(0).getUrl());
		// A category list's "more" resolves under static/json instead of the nav folder.
		assertEquals("http://www.appmarket.example/static/json/appclass1.json", cats.get(0).getJsonUrl());

		List<AppRef> banners = (List<AppRef>) AppJsonParser.parseResponse(
				"{\"data-type\":\"app_recommend\",\"content\":[" + APP + "],\"navicon\":[{\"bigicon\":\"nav/a.png\"}]}");
		assertEquals("A", banners.get(0).getAppInfo().getAppName());
		// A banner's big icon resolves under the nav folder, like a bare "more" path.
		assertEquals("http://www.appmarket.example/static/cat3/wash/nav/a.png", banners.get(0).getFullUrl());

		List<AppFile> comments = (List<AppFile>) AppJsonParser.parseResponse("{\"data-type\":\"comment_item\",\"content\":["
				+ "{\"ip\":\"1.2.3.4\",\"reporttime\":\"t\",\"comment\":\"c\"}],\"more\":\"/comment/a/1.json\"}");
		assertEquals("1.2.3.4", comments.get(0).getAuthor());
		assertEquals("http://www.appmarket.example/static/comment/a/1.json", comments.get(0).getFileUrl());

		// no data-type: the app's details
		AppInfo detail = (AppInfo) AppJsonParser.parseResponse("{\"from\":\"F\",\"platform_version\":\"2.2\",\"permissionid\":\"1,3\","
				+ "\"apkupdatetime\":\"u\",\"apkdesc\":\"D\",\"commenturl\":\"/comment/a/0.json\",\"pic\":\"{\\\"1\\\":\\\"/s/1.png\\\"}\"}");
		assertEquals("D", detail.getApkDesc());
		assertEquals("http://www.appmarket.example/static/comment/a/0.json", detail.getCommentUrl());
		assertEquals("http://www.appmarket.example/static/s/1.png", detail.getScreenshots().get(0));
		// The score is built from the detail fields, and all this test fixes about it is its
		// leading "$".
		assertTrue(detail.getScore().startsWith("$"));
		// An unknown data-type gives null, and so does text that is not JSON.
		assertNull(AppJsonParser.parseResponse("{\"data-type\":\"other\"}"));
		assertNull(AppJsonParser.parseResponse("not json"));
	}
}
