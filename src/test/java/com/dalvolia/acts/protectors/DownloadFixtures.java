package com.dalvolia.acts.protectors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvolia.Host;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import server.MarketServer;
import server.Stubs;

/** What the download tests share: APKs of the market stand-in, washed or not, the DB, the screen. */
public final class DownloadFixtures {
	public static final String MARKET = "http://www.appmarket.example/static";
	/** Where the code keeps downloads: the device's /sdcard. */
	public static final File DIR = new File("/sdcard/apkdownload");

	private DownloadFixtures() {
	}

	/**
	 * The download tests' start: the stand-ins up, no newer client offered by the market (so no update
	 * dialog comes between; UpdateCheckerTest has one), the storage mounted, the download folder empty.
	 */
	public static void prepare() {
		Stubs.start();
		// Keeps the market's client at version 1, so the start offers no update and no dialog gets
		// in the way.
		MarketServer.app("com.dalvolia").versionCode = 1;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears files left by an earlier test, so length and exists checks see only this test's
		// downloads.
		clearDir();
	}

	/** Empties the download folder: a device's card between tests. */
	public static void clearDir() {
		File[] files = DIR.listFiles();
		// listFiles gives null when the folder doesn't exist yet; then there is nothing to delete.
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}

	public static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The APK with the marker the wash server writes: entry assets/washversion, first line the GUID. */
	public static byte[] washed(byte[] apk, String guid) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(apk));
				ZipOutputStream zip = new ZipOutputStream(out)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// A fresh entry takes only the name, so the output stream works out size and CRC
				// for the data copied below.
				zip.putNextEntry(new ZipEntry(e.getName()));
				in.transferTo(zip);
			}
			// The marker goes in after all the APK's own entries.
			zip.putNextEntry(new ZipEntry("assets/washversion"));
			// The GUID plus a newline, so it is the entry's first line.
			zip.write((guid + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	public static File write(File file, byte[] bytes) throws IOException {
		// Creates the parent folders first, because DIR may not exist on a fresh run.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	public static void sql(String sql, Object... args) {
		Washed.db().execute(sql, args);
	}

	/** The rows of a query, each row its columns joined by '|'. */
	public static List<String> rows(String sql, String... args) {
		// A separate read-only connection is opened and closed on every call, so it never holds a
		// handle across tests.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("privacysec.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		List<String> out = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++)
					row.append(i > 0 ? "|" : "").append(c.getString(i));
				out.add(row.toString());
			}
		} finally {
			db.close();
		}
		return out;
	}

	/** The app's notification with the title, or null. */
	public static Notification notification(String title) {
		for (Notification n : shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications())
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
				return n;
		return null;
	}

	/** The visible view in the tree showing the text, or null. */
	public static View find(View v, String text) {
		// An invisible or gone view hides its whole subtree, so nothing under it is found.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the view showing the text, once it shows. */
	public static void tap(View root, String text) {
		Host.await(() -> find(root, text) != null);
		// find runs again here; the await above has made sure it is not null.
		find(root, text).performClick();
		// Gives work posted by the click time to run before the test checks.
		Host.idle(200);
	}

	/** Taps a button of the dialog shown last. */
	public static void tapDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.getWindow().getDecorView(), text);
	}

	/**
	 * A slow link between the device and the market stand-in: serves the stand-in's washed APKs (with
	 * Range), and while {@link #hold} is set it sends the first half of an APK and then waits for
	 * {@link #release()} before it drops the connection.
	 */
	public static final class SlowLink extends Thread {
		public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
		public volatile boolean hold = true;
		private final ServerSocket socket;
		private final Semaphore released = new Semaphore(0);

		public SlowLink() throws IOException {
			// Port 0 picks a free port. Binding to loopback keeps the link local to this machine;
			// 10 is the backlog.
			socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
			// A daemon thread, so the accept loop never keeps the test JVM alive.
			setDaemon(true);
			start();
		}

		/** The link's URL of an APK of the stand-in, washed with the GUID "&lt;app key&gt;.apk". */
		public String url(String pkg) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/static/apks/app/" + pkg + ".apk";
		}

		public void release() {
			released.release();
		}

		public void close() {
			// 100 permits wake every connection still waiting in serve, so their threads end once
			// the test is over.
			released.release(100);
			try {
				socket.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					Socket s = socket.accept();
					// One thread per connection, so a held connection doesn't block the next
					// request, such as the resume.
					new Thread(() -> serve(s)).start();
				}
			} catch (IOException e) {
				// closed
			}
		}

		private void serve(Socket s) {
			try (Socket socket = s) {
				InputStream in = socket.getInputStream();
				String path = null, range = null;
				// Headers run up to the empty line. The first line is the request line, e.g. "GET
				// /static/apks/app/x.apk HTTP/1.1", and field 1 is the path.
				for (String line; !(line = readLine(in)).isEmpty();) {
					if (path == null)
						path = line.split(" ")[1];
					else if (line.toLowerCase().startsWith("range:"))
						range = line.substring(6).trim();
				}
				// Records the text "null" when no Range header came; DownloadQueueTest compares
				// against that.
				ranges.add(String.valueOf(range));
				String pkg = path.substring(path.lastIndexOf('/') + 1).replace(".apk", "");
				// The same path is fetched from the market host, then washed with "<app key>.apk"
				// as the GUID.
				byte[] apk = washed(fetch("http://www.appmarket.example" + path), MarketServer.app(pkg).key + ".apk");
				// Strips everything but digits, e.g. "bytes=500-" gives 500. This fits only
				// open-ended ranges, which is what the resume sends.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				OutputStream out = socket.getOutputStream();
				out.write(((from == 0 ? "HTTP/1.1 200 OK" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from
						+ "-" + (apk.length - 1) + "/" + apk.length) + "\r\nContent-Type: application/vnd.android.package-archive"
						+ "\r\nContent-Length: " + (apk.length - from) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				// hold is read once, so a test flipping it mid-response can't change the length
				// being sent.
				boolean held = hold;
				// While held, the body stops at half the file. For a 1000-byte APK from 0 that is
				// 500 bytes, although Content-Length says 1000.
				out.write(apk, from, held ? apk.length / 2 - from : apk.length - from);
				out.flush();
				// The connection stays open until release() or close(), so the download neither
				// ends nor fails.
				if (held)
					released.acquire();
			} catch (IOException | InterruptedException e) {
				// the device hung up
			}
		}

		/**
		 * Returns "" at the end of the stream as well, which ends the header loop.
		 */
		private static String readLine(InputStream in) throws IOException {
			StringBuilder sb = new StringBuilder();
			for (int c; (c = in.read()) >= 0 && c != '\n';)
				if (c != '\r')
					sb.append((char) c);
			return sb.toString();
		}
	}
}
