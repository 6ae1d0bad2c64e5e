package usa.appot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.dalvolia.Host;
import com.dalvolia.acts.CatApp;
import com.dalvolia.acts.protectors.DetailActivity;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import host.ShadowLocalSocket;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** P1: the permission server on the local socket "appot", played by a washed app's client. */
@RunWith(RobolectricTestRunner.class)
public class AppotServerTest {
	static final int PID = 4242;
	static final String PKG = "com.example.washed";

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void askPermissionGrantsAndDeniesBySettings() throws Exception {
		startService();
		washedAppRunning(PKG, PID);
		ProtectAppRecord.insertPermission(db(), PKG, (short) 3, (short) 1);
		ProtectAppRecord.insertPermission(db(), PKG, (short) 7, (short) 0);

		assertEquals(1, askPermission(PID, "android.permission.INTERNET").readInt());
		assertEquals(0, askPermission(PID, "android.permission.READ_SMS").readInt());
		assertEquals(0, askPermission(PID, "android.permission.READ_SMS").readInt());
		waitFor(() -> counts(PKG, 7).equals("0,2"));
		assertEquals("1,0", counts(PKG, 3));

		// the deny shows its notification, which opens the app's log
		Notification n = waitForNotification(4);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(PKG, open.getStringExtra("PKG"));
		assertTrue(open.getBooleanExtra("LOG", false));

		// the other calls
		DataInputStream id = call(PID, frame(4));
		String fake = readString(id);
		assertEquals(fake, new String(Files.readAllBytes(new File(Host.app().getFilesDir(), "fakeimei.txt").toPath())).trim());
		assertEquals(fake, readString(call(PID, frame(4))));
		assertEquals(0, call(PID, frame(2)).available());
		ByteBuffer rec = frame(1);
		putString(rec, "any");
		assertEquals(0, call(PID, rec).available());
		Intent cat = waitForActivity();
		assertEquals(CatApp.class.getName(), cat.getComponent().getClassName());
		assertTrue((cat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// ---- the washed app's client (support.md 3.3) ----

	static DataInputStream askPermission(int pid, String permission, String... args) throws Exception {
		ByteBuffer b = frame(3);
		putString(b, permission);
		if (args.length == 0)
			b.putInt(-1);
		else {
			b.putInt(args.length);
			for (String a : args)
				putString(b, a);
		}
		DataInputStream in = call(pid, b);
		assertNotNull("no reply", in);
		return in;
	}

	static ByteBuffer frame(int opcode) {
		return ByteBuffer.allocate(8192).putInt(0).putLong(0).putLong(0).putInt(0).putInt(opcode);
	}

	static void putString(ByteBuffer b, String s) throws Exception {
		byte[] t = s.getBytes("UTF-8");
		b.putInt(t.length).put(t);
	}

	/** Sends one frame as the process pid; the reply after its length and no-error marker, or null. */
	static DataInputStream call(int pid, ByteBuffer b) throws Exception {
		b.putInt(0, b.position() - 4);
		LocalSocket s = new LocalSocket();
		((ShadowLocalSocket) Shadow.extract(s)).setCredentials(pid, 10000 + pid);
		s.connect(new LocalSocketAddress("appot"));
		s.getOutputStream().write(b.array(), 0, b.position());
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] reply;
		try {
			reply = new byte[in.readInt()];
			in.readFully(reply);
		} catch (EOFException e) {
			s.close();
			return null;
		}
		s.close();
		DataInputStream r = new DataInputStream(new java.io.ByteArrayInputStream(reply));
		assertEquals("error marker", -1, r.readInt());
		return r;
	}

	static String readString(DataInputStream in) throws Exception {
		byte[] t = new byte[in.readInt()];
		in.readFully(t);
		return new String(t, "UTF-8");
	}

	// ---- the host ----

	/** allowcnt,cnt of the commmonHistory row of pkg and type */
	static String counts(String pkg, int type) {
		Cursor c = db().manager.rawQuery("select allowcnt, cnt from commmonHistory where pkg=? and type=?",
				new String[] { pkg, String.valueOf(type) });
		String r = c.moveToFirst() ? c.getInt(0) + "," + c.getInt(1) : "none";
		c.close();
		return r;
	}

	static void waitFor(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Host.idle(100);
		assertTrue(condition.getAsBoolean());
	}

	static Notification waitForNotification(int id) {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(id) != null);
		return shadowOf(nm).getNotification(id);
	}

	static Intent waitForActivity() {
		waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	static void startService() {
		for (int i = 0; i < 100 && !(Host.running(AppotService.class) && LocalService.instance != null); i++)
			Host.idle(100);
		assertTrue(Host.running(AppotService.class));
	}

	static com.dalvolia.db.DBAdapter db() {
		return ((DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE)).getDatabase();
	}

	static void washedAppRunning(String pkg, int pid) {
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] { pkg });
		ActivityManager am = (ActivityManager) LocalService.instance.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(proc));
	}
}
