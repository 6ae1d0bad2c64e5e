package usa.appot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.dalvolia.modules.LocalService;

import org.robolectric.shadow.api.Shadow;

import host.ShadowLocalSocket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** A washed app's client of the permission server, run as process pid. */
public final class AppotClient {
	private AppotClient() {
	}

	/** The host's process list gets pkg running as pid. */
	public static void running(String pkg, int pid) {
		// Copies the current list and appends to it, so earlier calls of running stay listed;
		// setProcesses replaces the whole list.
		ActivityManager am = (ActivityManager) LocalService.instance.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
		processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] { pkg }));
		shadowOf(am).setProcesses(processes);
	}

	/** askPermission: 1 granted, 0 denied. */
	public static int askPermission(int pid, String permission, String... args) throws Exception {
		ByteBuffer b = frame(3);
		putString(b, permission);
		// An argument count of -1 stands for a null array; each argument follows as a
		// length-prefixed UTF-8 string.
		b.putInt(args == null ? -1 : args.length);
		for (int i = 0; args != null && i < args.length; i++)
			putString(b, args[i]);
		DataInputStream in = call(pid, b);
		assertNotNull("no reply", in);
		return in.readInt();
	}

	public static ByteBuffer frame(int opcode) {
		// Big-endian header: length placeholder at 0, two longs at 4 and 12, mode at 20, opcode at
		// 24. A bare frame is 28 bytes.
		return ByteBuffer.allocate(8192).putInt(0).putLong(0).putLong(0).putInt(0).putInt(opcode);
	}

	public static void putString(ByteBuffer b, String s) throws Exception {
		byte[] t = s.getBytes("UTF-8");
		b.putInt(t.length).put(t);
	}

	public static String readString(DataInputStream in) throws Exception {
		byte[] t = new byte[in.readInt()];
		in.readFully(t);
		return new String(t, "UTF-8");
	}

	/** Sends one frame; the result after the reply's length and no-error marker, or null for no reply. */
	public static DataInputStream call(int pid, ByteBuffer b) throws Exception {
		// The length excludes its own 4 bytes: a bare frame of 28 bytes gets 24.
		b.putInt(0, b.position() - 4);
		return send(pid, b.array(), b.position());
	}

	public static DataInputStream send(int pid, byte[] bytes, int n) throws Exception {
		LocalSocket s = new LocalSocket();
		((ShadowLocalSocket) Shadow.extract(s)).setCredentials(pid, 10000 + pid);
		s.connect(new LocalSocketAddress("appot"));
		try {
			s.getOutputStream().write(bytes, 0, n);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] reply;
			try {
				// End of stream before a reply length means the server closed the connection
				// without answering.
				reply = new byte[in.readInt()];
			} catch (EOFException e) {
				return null;
			}
			in.readFully(reply);
			DataInputStream r = new DataInputStream(new ByteArrayInputStream(reply));
			assertEquals("error marker", -1, r.readInt());
			return r;
		} finally {
			s.close();
		}
	}
}
