package com.dalvolia.acts;

import static com.dalvolia.Host.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.item.AppListItemView;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.MarketServer;
import server.Stubs;

/** What the market tests do with the market's screens: wait, find list rows, tap them. */
final class MarketScreens {
	private MarketScreens() {
	}

	/**
	 * Starts the app with the market stand-in running; forgets the screens the start asked for (the
	 * update prompt of the start-time update check, once per process).
	 */
	static void launch() {
		// Stubs come up before the reset and before the app starts, so the app's first requests
		// find the server.
		Stubs.start();
		MarketServer.reset();
		// This runs before launch, so leftover APKs of market apps are not listed as downloaded.
		forgetDownloads();
		// a device with its SD card mounted (Robolectric's has none)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.launch();
		// Draining the queued starts means a later check sees only the starts the test itself
		// caused.
		while (shadowOf(Host.app()).getNextStartedActivity() != null)
			;
	}

	/** Deletes the market's APKs from the download folder (the app lists what it finds there as downloaded). */
	static void forgetDownloads() {
		// Files are named with a leading number, as in "12.com.example.kart.apk", which strips to
		// "com.example.kart". Only names the market server knows are deleted. listFiles gives null
		// when the folder is missing, and then nothing happens.
		File[] files = new File("/sdcard/apkdownload").listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (MarketServer.app(files[i].getName().replaceAll("^\\d+\\.", "").replaceAll("\\.apk$", "")) != null)
				files[i].delete();
	}

	/** The visible list of a screen or view (the current tab's in a group). */
	static ListView list(View root) {
		ListView list = (ListView) root.findViewById(R.id.list);
		assertNotNull(list);
		return list;
	}

	/** The texts of a list's rows, in order. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View title = row.findViewById(R.id.title);
			// A row without a title view is recorded as all of its texts joined with "|".
			out.add(title instanceof TextView ? ((TextView) title).getText().toString() : String.join("|", Host.texts(row)));
		}
		return out;
	}

	/** Waits until the list shows the given row texts, in order, and nothing else. */
	static void awaitRows(ListView list, String... texts) {
		await("rows " + String.join(", ", texts) + " (have " + rows(list) + ")",
				() -> rows(list).equals(java.util.Arrays.asList(texts)));
	}

	/** Taps the row with the given text, as the user does. */
	static void tapRow(ListView list, String text) {
		int i = rows(list).indexOf(text);
		assertTrue(text + " in " + rows(list), i >= 0);
		// Child indexes count from the first visible row. With row 3 at the top, child 1 is
		// adapter position 4.
		int position = list.getFirstVisiblePosition() + i;
		list.performItemClick(list.getChildAt(i), position, list.getAdapter().getItemId(position));
		Host.idle(100);
	}

	/** The app row with the given title. */
	static AppListItemView appRow(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof AppListItemView
					&& title.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString()))
				return (AppListItemView) list.getChildAt(i);
		// The failure message lists the rows that were there, so a wrong title is easy to spot.
		throw new AssertionError(title + " not in " + rows(list));
	}

	/** The text of a row's action button. */
	static String action(AppListItemView row) {
		return ((TextView) row.actionButton.findViewById(R.id.actionText)).getText().toString();
	}

	/**
	 * Searches depth-first and returns the first view of the type, the root included, or null if
	 * there is none.
	 */
	static View find(View root, Class<?> type) {
		if (type.isInstance(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), type);
				if (v != null)
					return v;
			}
		return null;
	}
}
