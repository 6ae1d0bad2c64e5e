package com.dalvolia.acts.protectors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.ListView;

import com.dalvolia.Host;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import usa.appot.AppotService;

/** The tests' host: the app's service, washed apps installed in the package manager, the database. */
public final class Washed {
	private Washed() {
	}

	/** Waits for the service the app starts from Application.onCreate, with its modules and AppotService. */
	public static void startService() {
		// Both conditions are needed, because db() reads its module through LocalService.instance.
		Host.await(() -> Host.running(AppotService.class) && LocalService.instance != null);
	}

	public static DBAdapter db() {
		return ((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
	}

	/**
	 * Installs an app whose APK carries the wash marker (guid) and manifest (lines, see WashVersion);
	 * a null guid installs an unwashed app.
	 */
	public static PackageInfo install(String pkg, String label, String guid, String[] requested, String... manifest)
			throws Exception {
		// The file is named after the package, so installing a package again overwrites its APK.
		File apk = new File(Host.app().getCacheDir(), pkg + ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("classes.dex"));
		zip.write(new byte[64]);
		// Without a guid the zip holds only classes.dex, so the app carries no wash marker.
		if (guid != null) {
			zip.putNextEntry(new ZipEntry("assets/washversion"));
			zip.write((guid + "\n").getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("assets/washmanifest"));
			// Manifest lines are joined by "\n" with no newline after the last.
			zip.write(String.join("\n", manifest).getBytes("UTF-8"));
		}
		zip.close();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "2.1";
		info.requestedPermissions = requested;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// Both paths point at the same zip, so whichever one the app reads finds the markers.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(Host.app().getPackageManager()).installPackage(info);
		return info;
	}

	/** A washed app asking for the network and SMS reading, with the notify extension. */
	public static PackageInfo installDemo(String pkg, String label) throws Exception {
		return install(pkg, label, "A1B2C3.apk",
				new String[] { "android.permission.INTERNET", "android.permission.READ_SMS" }, "version=1.0",
				"capability=android.permission.INTERNET", "capability=android.permission.READ_SMS",
				"extend=wash.permission.notify");
	}

	/** Settings left by an earlier run: pairs of permission code and status (1 on, 0 off). */
	public static void protect(String pkg, int... codeStatus) {
		// codeStatus must have an even length; an odd one throws ArrayIndexOutOfBoundsException on
		// the last code.
		for (int i = 0; i < codeStatus.length; i += 2)
			db().execute("insert into protectapp(pkg, permissionid, permissionstatus) values(?,?,?)",
					new Object[] { pkg, codeStatus[i], codeStatus[i + 1] });
	}

	/** Rows of a query on the app's database, each row's columns joined by ",". */
	public static String rows(String sql, String... args) {
		// A null column comes out as "null"; no rows gives ""; rows are joined by ";" with none
		// after the last.
		Cursor c = db().manager.rawQuery(sql, args);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++)
				out.append(i == 0 ? "" : ",").append(c.getString(i));
			out.append(c.isLast() ? "" : ";");
		}
		c.close();
		return out.toString();
	}

	/** The texts of each row a list shows (its footer aside). */
	public static List<List<String>> rowsOf(ListView list) {
		List<List<String>> rows = new ArrayList<>();
		// A missing list or adapter gives an empty result rather than an error, so await can poll
		// before the screen has built its list.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			List<String> row = Host.texts(list.getAdapter().getView(i, null, list));
			if (!row.isEmpty())
				rows.add(row);
		}
		return rows;
	}

	/** What a custom-drawn view draws: its texts, where, and the colours of its arcs (its pie slices). */
	public static final class Drawn extends Canvas {
		public final List<String> texts = new ArrayList<>();
		public final List<PointF> at = new ArrayList<>();
		public final List<Integer> arcColors = new ArrayList<>();

		Drawn() {
			// The bitmap gives the canvas a size. The overrides below record without calling
			// super, so texts and arcs are never rendered.
			super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			at.add(new PointF(x, y));
		}

		@Override
		public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
			arcColors.add(paint.getColor());
		}
	}

	/**
	 * Each call draws the view again into a fresh recorder, so its lists start empty.
	 */
	public static Drawn drawn(View view) {
		Drawn canvas = new Drawn();
		view.draw(canvas);
		return canvas;
	}

	public static void waitForText(Activity screen, String text) {
		Host.await(() -> Host.texts(screen).contains(text));
	}
}
