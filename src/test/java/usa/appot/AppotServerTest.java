package usa.appot;

import static com.dalvolia.Host.await;
import static com.dalvolia.acts.protectors.Washed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.appot.AppotClient.*;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.CatApp;
import com.dalvolia.acts.GridMainActy;
import com.dalvolia.acts.NotificationMngActy;
import com.dalvolia.acts.protectors.DetailActivity;
import com.dalvolia.modules.AppCenterSettings;
import com.dalvolia.modules.FloatService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import server.Stubs;

/** The permission server on the local socket "appot", called by a washed app. */
@RunWith(RobolectricTestRunner.class)
public class AppotServerTest {
	static final int PID = 4242;
	static final String PKG = "com.example.washed";

	@After
	public void tearDown() {
		// blockNotify is static and one test sets it to false, so it is restored here to keep the
		// next test from inheriting it.
		AppCenterSettings.blockNotify = true;
		Host.reset();
	}

	@Test
	public void answersEachCallOfAWashedApp() throws Exception {
		startService();
		installDemo(PKG, "Washed Demo");
		running(PKG, PID);
		// Pairs of type and setting: 3 with 1 grants INTERNET, 7 with 0 denies READ_SMS.
		protect(PKG, 3, 1, 7, 0);

		assertEquals(1, askPermission(PID, "android.permission.INTERNET"));
		assertEquals(0, askPermission(PID, "android.permission.READ_SMS"));
		// Counts are written asynchronously, hence the await. "0,1" is allowcnt 0 and cnt 1 for
		// one deny.
		await(() -> counts(PKG, 7).equals("0,1"));
		assertEquals("1,0", counts(PKG, 3));
		// the deny's notification tells it, and opens the app's log
		String told = Host.app().getString(R.string.blocksmslogtip, "Washed Demo");
		Notification n = waitForNotification(4, told);
		assertTrue(texts(n).contains(told));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(PKG, open.getStringExtra("PKG"));
		assertTrue(open.getBooleanExtra("LOG", false));

		String fake = readString(call(PID, frame(4)));
		// 36 characters, stored in fakeimei.txt. The second call below returns the same value
		// instead of a new one.
		assertEquals(36, fake.length());
		assertEquals(fake, new String(Files.readAllBytes(new File(Host.app().getFilesDir(), "fakeimei.txt").toPath())).trim());
		assertEquals(fake, readString(call(PID, frame(4))));
		assertEquals(0, call(PID, frame(2)).available()); // checkClientInstall: present
		ByteBuffer recommend = frame(1);
		putString(recommend, "any");
		assertEquals(0, call(PID, recommend).available());
		await(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
		Intent cat = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(CatApp.class.getName(), cat.getComponent().getClassName());
		// The screen is started from outside an activity, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((cat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// the screen lists the market's recommended apps
		Stubs.start();
		CatApp screen = Host.start(CatApp.class, cat);
		await(() -> Host.texts(screen).containsAll(List.of("Quick Notes", "Month Calendar", "Pocket Chat")));
	}

	@Test
	public void showLogoFloatsTheCallersLabel() throws Exception {
		startService();
		installDemo(PKG, "Washed Demo");
		running(PKG, PID);

		// Opcode 0 answers with an empty result and shows a floating view with the caller's label.
		assertEquals(0, call(PID, frame(0)).available());
		await(() -> Host.running(FloatService.class) && "Washed Demo".equals(floatingLabel()));
	}

	@Test
	public void grantsWhatTheSettingsDoNotForbid() throws Exception {
		startService();
		installDemo(PKG, "Washed Demo");
		running(PKG, PID);
		running("com.example.other", 5151);
		protect(PKG, 3, 0, 5, 1);

		assertEquals(0, askPermission(PID, "android.permission.INTERNET"));
		assertEquals(1, askPermission(PID, "android.permission.ACCESS_FINE_LOCATION")); // 5, on
		assertEquals(1, askPermission(PID, "android.permission.ACCESS_COARSE_LOCATION")); // also 5
		assertEquals(1, askPermission(PID, "android.permission.READ_CONTACTS")); // no item for 6
		assertEquals(1, askPermission(PID, "android.permission.CAMERA")); // not in PermissionMap
		assertEquals(1, askPermission(5151, "android.permission.INTERNET")); // a package without settings
		assertEquals(1, askPermission(7777, "android.permission.INTERNET")); // a pid the host does not know
		running(PKG, 7777); // once the host lists it, the app's settings hold
		assertEquals(0, askPermission(7777, "android.permission.INTERNET"));
		await(() -> counts(PKG, 5).equals("2,0") && counts(PKG, 3).equals("0,2")); // the writer records them in turn
		// The other package got no history row, although its call was answered.
		assertEquals("", rows("select * from commmonHistory where pkg<>?", PKG));
	}

	@Test
	public void eachNameIsDecidedAndCountedUnderItsCode() throws Exception {
		startService();
		installDemo(PKG, "Washed Demo");
		running(PKG, PID);
		// Every listed type is set to deny.
		protect(PKG, 1, 0, 3, 0, 5, 0, 6, 0, 7, 0, 9, 0, 11, 0, 12, 0);

		for (String name : new String[] { "android.permission.SEND_SMS", "android.permission.INTERNET",
				"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_GPS", "android.permission.ACCESS_LOCATION", "android.permission.READ_CONTACTS",
				"android.permission.READ_SMS", "android.permission.READ_PHONE_STATE",
				"android.intent.action.BOOT_COMPLETED", "android.intent.action.PACKAGE_ADDED" })
			assertEquals(name, 0, askPermission(PID, name));
		await(() -> rows("select sum(cnt) from commmonHistory").equals("11"));
		// Eleven names fall under eight types. The four location names all count under 5:
		// 1+1+4+1+1+1+1+1 = 11.
		assertEquals("1,1;3,1;5,4;6,1;7,1;9,1;11,1;12,1", rows("select type, cnt from commmonHistory order by type"));
	}

	@Test
	public void blockedNotificationsAreCountedAndTold() throws Exception {
		startService();
		installDemo(PKG, "Washed Demo");
		running(PKG, PID);
		protect(PKG, 13, 0, 7, 0);

		// The null arguments still count under type 13 but store no message.
		assertEquals(0, askPermission(PID, "wash.permission.notify", (String[]) null)); // no text nor id: history only
		assertEquals(0, askPermission(PID, "wash.permission.notify", "Buy now!", "17"));
		assertEquals(0, askPermission(PID, "wash.permission.notify", "Buy again!", "17"));
		// The same id 17 twice gives one row with count 2, holding the last text given.
		await(() -> rows("select notifymsg, notifyid, count from notifymsg where pkg=?", PKG).equals("Buy again!,17,2"));
		// All three calls count under 13, including the one without text.
		assertEquals("0,3", counts(PKG, 13));
		String title = Host.app().getString(R.string.notifybartitle, 2);
		Notification n = waitForNotification(5, title);
		assertTrue(texts(n).contains(title));
		assertEquals(NotificationMngActy.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// the settings turn the notifications off; the deny is still counted
		AppCenterSettings.blockNotify = false;
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so that any notification seen below would have to come from the new deny.
		nm.cancelAll();
		assertEquals(0, askPermission(PID, "android.permission.READ_SMS"));
		await(() -> counts(PKG, 7).equals("0,1"));
		// Gives the writer time to act before asserting that nothing was shown.
		Host.idle(300);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void aBadFrameIsClosedWithoutReply() throws Exception {
		startService();
		installDemo(PKG, "Washed Demo");
		running(PKG, PID);
		protect(PKG, 3, 0);

		assertNull(call(PID, frame(9))); // unknown method
		ByteBuffer notify = frame(0);
		// Offset 20 is the mode int, after the length and the two longs.
		notify.putInt(20, 1); // mode 1: not an invocation
		assertNull(call(PID, notify));
		ByteBuffer tooLong = frame(3);
		// A string length of 100000 points past the 8192-byte frame.
		tooLong.putInt(100000);
		assertNull(call(PID, tooLong)); // string length past the frame
		// Read big-endian, this is 0x7f000000 = 2130706432, a length past any buffer.
		byte[] huge = { 0x7f, 0, 0, 0 }; // frame length past the buffer
		assertNull(send(PID, huge, 4));
		// None of the bad frames wrote history.
		assertEquals("", rows("select * from commmonHistory"));
		assertEquals(0, askPermission(PID, "android.permission.INTERNET")); // the server goes on
		await(() -> counts(PKG, 3).equals("0,1"));
	}

	@Test
	public void aDenyReachesTheHomeBadgeAndTheOpenLog() throws Exception {
		GridMainActy home = (GridMainActy) Host.launch();
		installDemo(PKG, "Washed Demo");
		running(PKG, PID);
		protect(PKG, 3, 0);
		Activity log = Host.start(DetailActivity.class,
				new Intent(Host.app(), DetailActivity.class).putExtra("PKG", PKG).putExtra("LOG", true));
		assertTrue(Host.texts(log).contains(log.getString(R.string.nohistoryword)));

		for (int i = 0; i < 3; i++)
			assertEquals(0, askPermission(PID, "android.permission.INTERNET"));
		// The home badge shows the deny count, 3 after three calls.
		waitForText(home, "3");
		await(() -> !Host.texts(log).contains(log.getString(R.string.nohistoryword)));
	}

	@Test
	public void anErrorWithALongTraceIsStillAnswered() throws Exception {
		Output out = new Output();
		// 300 nested calls make a long stack trace, yet the answer still ends after 20 bytes.
		out.writeError(thrownAt(300));
		ByteBuffer b = out.buffer;
		// the frame's header, an error, its message "deep", and no frames
		assertEquals(List.of(-1, 1, 4, -1, 20), List.of(b.getInt(0), b.getInt(4), b.getInt(8), b.getInt(16), b.position()));
	}

	static Exception thrownAt(int depth) {
		return depth == 0 ? new Exception("deep") : thrownAt(depth - 1);
	}

	// ---- what the user sees ----

	static List<String> texts(Notification n) {
		FrameLayout parent = new FrameLayout(Host.app());
		// The content view is inflated into a parent so its texts can be read.
		return Host.texts(n.contentView.apply(Host.app(), parent));
	}

	/** The notification with the id once it shows the text: RecordWriter shows it after the row is written. */
	static Notification waitForNotification(int id, String text) {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).getNotification(id) != null && texts(shadowOf(nm).getNotification(id)).contains(text));
		return shadowOf(nm).getNotification(id);
	}

	static String floatingLabel() {
		WindowManager wm = (WindowManager) Host.app().getSystemService(Context.WINDOW_SERVICE);
		// Returns the first text of the first view added, or null when no view is added.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			for (String t : Host.texts(v))
				return t;
		return null;
	}

	/** allowcnt,cnt of the history row of pkg and type */
	static String counts(String pkg, int type) {
		// rows joins the columns of a row with "," and the rows with ";", as in "1,1;3,1".
		return rows("select allowcnt, cnt from commmonHistory where pkg=? and type=?", pkg, String.valueOf(type));
	}
}
