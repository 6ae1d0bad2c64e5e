/*
 * Stand-in for the app market's server, which can't be had. It serves the code's market hosts
 * (www.appmarket.example, www.market.example, www.appstore.example, www.appsearch.example,
 * www.appvendor.example, www.search-service.example; all port 80), built from the catalog
 * stubs/server/catalog.txt:
 * - GET/HEAD /static/...: the JSON lists util/AppJsonParser reads (app_item, app_recommend, cat_item,
 *   comment_item) paged as the model classes build next-page URLs ("none" on the last page), app_detail
 *   per app, placeholder PNG images, APKs built with aapt from the catalog (package, version, label),
 *   and plain HTML pages that use window.JSInterface.
 * - POST /AppSearch/search: method=search (a result list, or for www.appvendor.example an HTML result
 *   page), comment, ques, uplog; replies in PostThread's little-endian binary form, code 100 for success.
 * - /AppSearch/update: UpdateChecker's DES-encrypted params, answered from the catalog entry of the
 *   client's own package (method=update) or of an installed app (method=appupdate).
 * What it received stays in the public lists below for the tests.
 */
package server;

import com.dalvolia.modules.UpdateChecker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class MarketServer implements HttpHandler {
	/** Apps and comments on one page of a list. */
	public static final int PAGE = 3;
	/** Categories on one page of a category list. */
	public static final int CAT_PAGE = 1;
	static final String STATIC = "http://www.appmarket.example/static";
	static final String CATALOG = "stubs/server/catalog.txt";

	/** What the server received: the form fields of each POST, by method. */
	public static final List<Map<String, String>> comments = Collections.synchronizedList(new ArrayList<>());
	public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
	public static final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<>());
	public static final List<Map<String, String>> searches = Collections.synchronizedList(new ArrayList<>());
	public static final List<Map<String, String>> updateChecks = Collections.synchronizedList(new ArrayList<>());
	/** While true the server answers every request with 503, as a market that is down. */
	public static volatile boolean unavailable = false;
	/** While true the server sends its bodies chunked, with no length, as a server may. */
	public static volatile boolean chunked = false;

	public static final class App {
		public String pkg, key, type, cat, label, versionName, size, score, permissions, from, updated, flags, desc;
		public int versionCode, downloads, fake, apiLevel;
		final List<String[]> comments = new ArrayList<>(); // {ip, time, text}, newest first
		public byte[] apk;

		int total() {
			return downloads + fake;
		}

		boolean has(String flag) {
			return ("," + flags + ",").contains("," + flag + ",");
		}
	}

	static final class Category {
		String type, id, name, desc;
	}

	static MarketServer instance;
	final List<App> apps = new ArrayList<>();
	final List<Category> categories = new ArrayList<>();
	final Map<String, List<App>> searchResults = new HashMap<>();
	final List<String> images = new ArrayList<>();

	public MarketServer() {
		instance = this;
		load(new File(System.getProperty("basedir", "."), CATALOG));
	}

	/** The catalog entry of a package, or null. */
	public static App app(String pkg) {
		for (App a : instance.apps)
			if (a.pkg.equals(pkg))
				return a;
		return null;
	}

	/** Forgets what was received and posted, and serves again. */
	public static synchronized void reset() {
		unavailable = false;
		chunked = false;
		comments.clear();
		reports.clear();
		uploads.clear();
		searches.clear();
		updateChecks.clear();
		if (instance != null) {
			instance.apps.clear();
			instance.categories.clear();
			instance.searchResults.clear();
			instance.images.clear();
			instance.load(new File(System.getProperty("basedir", "."), CATALOG));
		}
	}

	private void load(File file) {
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		for (String line : lines) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if (f[0].equals("cat")) {
				Category c = new Category();
				c.type = f[1];
				c.id = f[2];
				c.name = f[3];
				c.desc = f[4];
				categories.add(c);
				images.add("/apks/logo/cat/" + c.id + ".png");
			} else if (f[0].equals("app")) {
				App a = new App();
				a.pkg = f[1];
				a.key = f[2];
				a.type = f[3];
				a.cat = f[4];
				a.label = f[5];
				a.versionCode = Integer.parseInt(f[6]);
				a.versionName = f[7];
				a.size = f[8];
				a.downloads = Integer.parseInt(f[9]);
				a.fake = Integer.parseInt(f[10]);
				a.score = f[11];
				a.apiLevel = Integer.parseInt(f[12]);
				a.permissions = f[13].equals("-") ? "" : f[13];
				a.from = f[14];
				a.updated = f[15];
				a.flags = f[16];
				a.desc = f[17];
				a.apk = Apks.build(a.pkg, a.versionCode, a.versionName, a.label, a.apiLevel);
				apps.add(a);
				images.add(iconPath(a));
				images.add("/apks/shot/" + a.pkg + "/1.png");
				images.add("/apks/shot/" + a.pkg + "/2.png");
				if (a.has("nav"))
					images.add("/cat3/wash/nav/" + a.pkg + ".png");
			} else if (f[0].equals("comment")) {
				app(f[1]).comments.add(new String[] { f[2], f[3], f[4] });
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			if (unavailable) {
				ex.sendResponseHeaders(503, -1);
				return;
			}
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/AppSearch/")) {
				Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				byte[] reply = path.equals("/AppSearch/update") ? update(form) : post(host(ex), ex, form);
				send(ex, 200, "application/octet-stream", reply);
				return;
			}
			Object[] res = path.startsWith("/static/") ? resource(path.substring("/static".length()), host(ex)) : null;
			if (res == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = (byte[]) res[1];
			String range = ex.getRequestHeaders().getFirst("Range");
			Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
			if (m != null && m.matches() && Integer.parseInt(m.group(1)) < body.length) {
				int from = Integer.parseInt(m.group(1));
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				byte[] part = new byte[body.length - from];
				System.arraycopy(body, from, part, 0, part.length);
				send(ex, 206, (String) res[0], part);
			} else {
				send(ex, 200, (String) res[0], body);
			}
		} finally {
			ex.close();
		}
	}

	private static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? "" : host.replaceAll(":\\d+$", "");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, chunked ? 0 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> form(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	// ---- POST /AppSearch/search

	private synchronized byte[] post(String host, HttpExchange ex, Map<String, String> form) {
		String method = String.valueOf(form.get("method"));
		if (method.equals("comment")) {
			comments.add(form);
			App app = null;
			for (App a : apps)
				if (a.key.equals(form.get("apkid")))
					app = a;
			String text = form.get("paracomment");
			if (app == null || text == null || text.trim().isEmpty())
				return reply(101);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
			app.comments.add(0, new String[] { ex.getRemoteAddress().getAddress().getHostAddress(), time, text });
			return reply(100);
		} else if (method.equals("ques")) {
			reports.add(form);
			return reply(100);
		} else if (method.equals("uplog")) {
			uploads.add(form);
			return reply(100);
		} else if (method.equals("search")) {
			searches.add(form);
			String word = String.valueOf(form.get("keyword")).trim().toLowerCase(Locale.ROOT);
			if (word.isEmpty())
				return reply(101);
			List<App> found = new ArrayList<>();
			for (App a : apps)
				if (a.label.toLowerCase(Locale.ROOT).contains(word) || a.pkg.contains(word)
						|| category(a.cat).name.toLowerCase(Locale.ROOT).contains(word))
					found.add(a);
			String id = "q" + (searchResults.size() + 1);
			searchResults.put(id, found);
			String url = host.equals("www.appvendor.example") ? STATIC + "/search/html/" + id + ".html"
					: STATIC + "/search/search/" + id + "/" + id + "0.json";
			return reply(100, url);
		}
		return reply(101);
	}

	/** A reply in the client's little-endian form: the code, then each text as its length and UTF-8 bytes. */
	static byte[] reply(int code, String... texts) {
		int size = 4;
		for (String t : texts)
			size += 4 + t.getBytes(StandardCharsets.UTF_8).length;
		ByteBuffer out = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).putInt(code);
		for (String t : texts)
			out.putInt(t.getBytes(StandardCharsets.UTF_8).length).put(t.getBytes(StandardCharsets.UTF_8));
		return out.array();
	}

	// ---- /AppSearch/update: params=hex(DES(form))

	private synchronized byte[] update(Map<String, String> outer) {
		Map<String, String> form;
		try {
			String hex = outer.get("params");
			byte[] enc = new byte[hex.length() / 2];
			for (int i = 0; i < enc.length; i++)
				enc[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			Field f = UpdateChecker.class.getDeclaredField("secretBytes");
			f.setAccessible(true);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec((byte[]) f.get(null))));
			form = form(new String(cipher.doFinal(enc), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return reply(101);
		}
		updateChecks.add(form);
		App app = app(String.valueOf(form.get("pkg")));
		// an installed app's check: the catalog's version, permission (wash) version, APK, icon, what is new
		if ("appupdate".equals(form.get("method")))
			return app == null ? reply(101)
					: reply(100, app.versionName, WashServer.VERSION, STATIC + apkPath(app), STATIC + iconPath(app), app.desc);
		int have;
		try {
			have = Integer.parseInt(form.get("versionCode"));
		} catch (NumberFormatException e) {
			return reply(101);
		}
		if (!"update".equals(form.get("method")) || app == null || app.versionCode <= have)
			return reply(101);
		return reply(100, STATIC + apkPath(app), app.label + " " + app.versionName + ": " + app.desc);
	}

	// ---- GET /static/...: {content type, bytes}, or null

	static final Pattern FIRST_PAGE = Pattern.compile("/cat3/wash/nav/(\\w+)\\.json");
	static final Pattern NAV_PAGE = Pattern.compile("/cat3/wash/nav/(\\w+)/(\\w+)\\.json");
	static final Pattern CAT_NEXT = Pattern.compile("/json/(\\w+)\\.json");
	static final Pattern SEARCH_PAGE = Pattern.compile("/search/search/(\\w+)/(\\w+)\\.json");
	static final Pattern DETAIL = Pattern.compile("/apks/json/([\\w.]+)\\.json");
	static final Pattern COMMENTS = Pattern.compile("/comment/([\\w.]+)/(\\d+)\\.json");
	static final Pattern APK = Pattern.compile("/apks/app/([\\w.]+)\\.apk");
	static final Pattern DETAIL_PAGE = Pattern.compile("/apks/htmlout/([\\w.]+)\\.html");
	static final Pattern SEARCH_HTML = Pattern.compile("/search/html/(\\w+)\\.html");

	private synchronized Object[] resource(String path, String host) {
		Matcher m;
		String json = null;
		if ((m = FIRST_PAGE.matcher(path)).matches()) {
			String name = m.group(1);
			if (name.equals("nav"))
				json = banners();
			else if (name.endsWith("class"))
				json = categoryPage(name, 0);
			else
				json = appPage(name, 0, name + "/" + name);
		} else if ((m = NAV_PAGE.matcher(path)).matches()) {
			Integer page = page(m.group(1), m.group(2));
			json = page == null ? null : appPage(m.group(1), page, m.group(1) + "/" + m.group(1));
		} else if ((m = CAT_NEXT.matcher(path)).matches()) {
			Matcher p = Pattern.compile("(\\w+class)(\\d+)").matcher(m.group(1));
			json = p.matches() ? categoryPage(p.group(1), Integer.parseInt(p.group(2))) : null;
		} else if ((m = SEARCH_PAGE.matcher(path)).matches()) {
			Integer page = page(m.group(1), m.group(2));
			json = page == null ? null : appPage(m.group(1), page, "/search/" + m.group(1) + "/" + m.group(1));
		} else if ((m = DETAIL.matcher(path)).matches()) {
			json = app(m.group(1)) == null ? null : detail(app(m.group(1)));
		} else if ((m = COMMENTS.matcher(path)).matches()) {
			json = app(m.group(1)) == null ? null : commentPage(app(m.group(1)), Integer.parseInt(m.group(2)));
		} else if ((m = APK.matcher(path)).matches()) {
			return app(m.group(1)) == null ? null : new Object[] { "application/vnd.android.package-archive", app(m.group(1)).apk };
		} else if (images.contains(path)) {
			return new Object[] { "image/png", png(path.hashCode()) };
		} else {
			String html = page(path);
			return html == null ? null : new Object[] { "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8) };
		}
		return json == null ? null : new Object[] { "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8) };
	}

	/** The page number of a file named <list><n>, or null. */
	private static Integer page(String list, String file) {
		return file.startsWith(list) && file.substring(list.length()).matches("\\d+")
				? Integer.valueOf(file.substring(list.length())) : null;
	}

	private Category category(String id) {
		for (Category c : categories)
			if (c.id.equals(id))
				return c;
		return null;
	}

	/** The apps of a named list, or null: hot, tool, <type>recent|recommend|rank, a category id, a search id. */
	private List<App> list(String name) {
		if (searchResults.containsKey(name))
			return searchResults.get(name);
		List<App> out = new ArrayList<>();
		for (App a : apps) {
			if (name.equals("hot") ? a.has("hot")
					: name.equals("tool") ? a.type.equals("TOOL")
					: name.equals(a.type.toLowerCase(Locale.ROOT) + "recommend") ? a.has("rec")
					: name.equals(a.type.toLowerCase(Locale.ROOT) + "recent") || name.equals(a.type.toLowerCase(Locale.ROOT) + "rank")
					|| name.equals(a.cat))
				out.add(a);
		}
		if (name.endsWith("recent"))
			out.sort(Comparator.comparing((App a) -> a.updated).reversed());
		else if (name.endsWith("rank"))
			out.sort(Comparator.comparingInt(App::total).reversed());
		if (out.isEmpty() && category(name) == null && !name.matches("(app|game|theme|tool)(recent|recommend|rank)|hot|tool"))
			return null;
		return out;
	}

	private static String more(int page, int perPage, int size, String next) {
		return (page + 1) * perPage < size ? next + (page + 1) + ".json" : "none";
	}

	private String appPage(String name, int page, String next) {
		List<App> list = list(name);
		if (list == null)
			return null;
		StringBuilder sb = new StringBuilder("{\"data-type\":\"app_item\",\"content\":[");
		for (int i = page * PAGE; i < Math.min(list.size(), (page + 1) * PAGE); i++)
			sb.append(i > page * PAGE ? "," : "").append(item(list.get(i)));
		return sb.append("],\"more\":").append(q(more(page, PAGE, list.size(), next))).append("}").toString();
	}

	private String item(App a) {
		return "{\"sname\":" + q(a.label) + ",\"apkurl\":" + q(apkPath(a)) + ",\"genurl\":" + q("/apks/json/" + a.pkg + ".json")
				+ ",\"icon\":" + q(iconPath(a)) + ",\"apksize\":" + q(a.size) + ",\"downloadcnt\":" + a.downloads
				+ ",\"downloadfakecnt\":" + a.fake + ",\"apkversion\":" + q(a.versionName) + ",\"apkcate\":" + q(category(a.cat).name)
				+ ",\"pkg\":" + q(a.pkg) + ",\"appkey\":" + q(a.key) + ",\"apilevel\":" + a.apiLevel + "}";
	}

	private static String apkPath(App a) {
		return "/apks/app/" + a.pkg + ".apk";
	}

	private static String iconPath(App a) {
		return "/apks/logo/" + a.pkg + ".png";
	}

	private String banners() {
		StringBuilder content = new StringBuilder(), icons = new StringBuilder();
		for (App a : apps) {
			if (!a.has("nav"))
				continue;
			String sep = content.length() > 0 ? "," : "";
			content.append(sep).append(item(a));
			icons.append(sep).append("{\"bigicon\":").append(q("nav/" + a.pkg + ".png")).append("}");
		}
		return "{\"data-type\":\"app_recommend\",\"content\":[" + content + "],\"navicon\":[" + icons + "]}";
	}

	private String categoryPage(String name, int page) {
		List<Category> list = new ArrayList<>();
		for (Category c : categories)
			if ((c.type.toLowerCase(Locale.ROOT) + "class").equals(name))
				list.add(c);
		if (list.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder("{\"data-type\":\"cat_item\",\"content\":[");
		for (int i = page * CAT_PAGE; i < Math.min(list.size(), (page + 1) * CAT_PAGE); i++) {
			Category c = list.get(i);
			sb.append(i > page * CAT_PAGE ? "," : "").append("{\"icon\":").append(q("/apks/logo/cat/" + c.id + ".png"))
					.append(",\"genurl\":").append(q("/cat3/wash/nav/" + c.id + "/" + c.id + "0.json"))
					.append(",\"catdesc\":").append(q(c.desc)).append(",\"catname\":").append(q(c.name)).append("}");
		}
		return sb.append("],\"more\":").append(q(more(page, CAT_PAGE, list.size(), "/" + name))).append("}").toString();
	}

	private String detail(App a) {
		String pic = "{\"1\":" + q("/apks/shot/" + a.pkg + "/1.png") + ",\"2\":" + q("/apks/shot/" + a.pkg + "/2.png") + "}";
		String[] android = { "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3", "2.3.3" };
		return "{\"from\":" + q(a.from) + ",\"platform_version\":" + q(android[Math.min(a.apiLevel, android.length) - 1])
				+ ",\"score\":" + q(a.score) + ",\"permissionid\":" + q(a.permissions) + ",\"apkupdatetime\":" + q(a.updated)
				+ ",\"apkdesc\":" + q(a.desc) + ",\"commenturl\":" + q("/comment/" + a.pkg + "/0.json") + ",\"pic\":" + q(pic) + "}";
	}

	private static String commentPage(App a, int page) {
		StringBuilder sb = new StringBuilder("{\"data-type\":\"comment_item\",\"content\":[");
		for (int i = page * PAGE; i < Math.min(a.comments.size(), (page + 1) * PAGE); i++) {
			String[] c = a.comments.get(i);
			sb.append(i > page * PAGE ? "," : "").append("{\"ip\":").append(q(c[0])).append(",\"reporttime\":").append(q(c[1]))
					.append(",\"comment\":").append(q(c[2])).append("}");
		}
		String next = "/comment/" + a.pkg + "/";
		return sb.append("],\"more\":").append(q(more(page, PAGE, a.comments.size(), next))).append("}").toString();
	}

	static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	// ---- HTML pages for the web screens (HotApp, CommonWebView, DetailApp, protectors.SearchActivity)

	private String page(String path) {
		Matcher m;
		if (path.equals("/apks/htmlout/index.html")) {
			StringBuilder sb = new StringBuilder("<h3>Hot apps</h3><ul>");
			for (App a : list("hot"))
				sb.append(row(a));
			return html("Market", sb.append("</ul>").append(categoryLinks()).toString());
		} else if (path.equals("/page/hottag.html")) {
			return html("Hot tags", categoryLinks());
		} else if ((m = DETAIL_PAGE.matcher(path)).matches() && app(m.group(1)) != null) {
			App a = app(m.group(1));
			return html(a.label, "<h3>" + esc(a.label) + "</h3><p>" + esc(a.versionName + " · " + a.size + " · " + category(a.cat).name)
					+ "</p><p>" + esc(a.desc) + "</p>" + "<button id=\"" + esc(a.pkg) + "\" onclick=\"act('" + js(a.label) + "','"
					+ js(STATIC + apkPath(a)) + "','" + js(a.pkg) + "')\">Download</button>"
					+ " <a href=\"javascript:window.JSInterface.errorReport('" + js(a.key) + "')\">Report</a>");
		} else if ((m = SEARCH_HTML.matcher(path)).matches() && searchResults.containsKey(m.group(1))) {
			StringBuilder sb = new StringBuilder("<h3>Results</h3><ul>");
			for (App a : searchResults.get(m.group(1)))
				sb.append(row(a));
			return html("Search", sb.append("</ul>").toString());
		}
		return null;
	}

	private static String row(App a) {
		return "<li><a href=\"" + STATIC + "/apks/htmlout/" + esc(a.pkg) + ".html\">" + esc(a.label) + "</a> " + esc(a.size) + "</li>";
	}

	private String categoryLinks() {
		StringBuilder sb = new StringBuilder("<h3>Categories</h3><ul>");
		for (Category c : categories)
			sb.append("<li><a href=\"").append(STATIC).append("/cat3/wash/nav/").append(c.id).append('/').append(c.id)
					.append("0.json\">").append(esc(c.name)).append("</a></li>");
		return sb.append("</ul>").toString();
	}

	/** A page with the status hook the app calls (set_status) and its download / install / open action. */
	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title><script>\n"
				+ "var labels=['Download','Downloading','Open','Update','Install'], state={};\n"
				+ "function set_status(pkg,status){state[pkg]=status;var b=document.getElementById(pkg);if(b)b.innerHTML=labels[status];}\n"
				+ "function act(name,url,pkg){var j=window.JSInterface,s=state[pkg]||0;\n"
				+ " if(s==2)j.runApp(pkg);else if(s==4)j.installApp(pkg);else if(s!=1&&j.checkstatus()==1)j.download(name,url,pkg);}\n"
				+ "</script></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String js(String s) {
		return esc(s.replace("\\", "\\\\").replace("'", "\\'"));
	}

	// ---- a small solid PNG (16x16 RGB) whose colour comes from the seed

	static byte[] png(int seed) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < 16; y++) {
				raw.write(0);
				for (int x = 0; x < 16; x++) {
					raw.write(seed >> 16);
					raw.write(seed >> 8);
					raw.write(seed);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			byte[] buf = new byte[1024];
			int n = deflater.deflate(buf);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).put(new byte[3]).array());
			chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Builds the catalog's APKs with aapt (a binary manifest is all the package parser needs), once per JVM. */
	static final class Apks {
		static final Map<String, byte[]> built = new HashMap<>();
		static File dir;

		static synchronized byte[] build(String pkg, int versionCode, String versionName, String label, int minSdk) {
			String id = pkg + "-" + versionCode + "-" + versionName + "-" + label;
			if (built.containsKey(id))
				return built.get(id);
			try {
				if (dir == null)
					dir = Files.createTempDirectory("market-apks").toFile();
				File work = new File(dir, pkg + "-" + versionCode);
				work.mkdirs();
				File manifest = new File(work, "AndroidManifest.xml");
				Files.write(manifest.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
						+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
						+ "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + esc(versionName) + "\">\n"
						+ "<uses-sdk android:minSdkVersion=\"" + minSdk + "\"/>\n"
						+ "<application android:label=\"" + esc(label) + "\"/>\n</manifest>\n").getBytes(StandardCharsets.UTF_8));
				File apk = new File(work, pkg + ".apk");
				Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
						"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).redirectErrorStream(true).start();
				String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				if (p.waitFor() != 0)
					throw new IOException("aapt failed for " + pkg + ": " + out);
				byte[] bytes = Files.readAllBytes(apk.toPath());
				built.put(id, bytes);
				return bytes;
			} catch (IOException | InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
