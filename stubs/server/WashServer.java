/*
 * Stand-in for the wash server on upload.example (127.0.0.1 through stubs/hosts), spoken to by the
 * upload package (com.dalvolia.upload). It keeps the uploads, washes them and serves the results:
 * - RPC port 20940, one big-endian frame each way per connection. Request: int length of the rest,
 *   client id (long, long), int 0, int command, string argument (int length + UTF-8, -1 = null).
 *   Reply: int length, then int -1 and the result, or an error record (int 0, string message,
 *   int -1 frames). Commands: 0 checkCache(md5) -> washed URL or null, 1 submit(taskId),
 *   2 getStatus(taskId) -> 3 washing, 4 done, 5 failed, 3 getWashedUrl(taskId).
 * - Data port 20769, little-endian: int length + task id, int file size; reply: the bytes already
 *   held for that task id, where the upload resumes; then the rest of the file; reply 0 once whole.
 * Washing copies the APK's entries and adds the two that util.WashVersion reads: the marker
 * assets/washversion (the GUID "<md5>.apk") and the manifest assets/washmanifest. The washed APK is
 * served over HTTP (the shared port 80) at http://upload.example/washed/<md5>.apk.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class WashServer {
	static final String HOST = "upload.example";
	static final String MARKER = "assets/washversion";
	/** The wash (permission) version the washed APKs carry. */
	static final String VERSION = "1.0";
	static final String MANIFEST = "assets/washmanifest";
	// what the wash hooks: permissions the washed client asks the phone about, and what it adds
	static final String[] CAPABILITIES = { "android.permission.INTERNET", "android.permission.SEND_SMS",
			"android.permission.READ_SMS", "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE",
			"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
	static final String[] EXTENDS = { "android.intent.action.BOOT_COMPLETED", "wash.permission.notify" };

	private static final class Upload {
		int size = -1;
		ByteArrayOutputStream held = new ByteArrayOutputStream();
		boolean whole;
	}

	private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
	private static final Map<String, Integer> status = new ConcurrentHashMap<>();
	// task id -> washed URL, md5 of the uploaded file -> washed URL, file name -> washed APK
	private static final Map<String, String> washedUrls = new ConcurrentHashMap<>();
	private static final Map<String, String> byMd5 = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> washedFiles = new ConcurrentHashMap<>();

	private WashServer() {
	}

	public static void start(HttpServer http) {
		try {
			listen(new ServerSocket(20940, 50, InetAddress.getByName(HOST)), true);
			listen(new ServerSocket(20769, 50, InetAddress.getByName(HOST)), false);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		http.createContext("/washed/", WashServer::serve);
	}

	private static void listen(ServerSocket server, boolean rpc) {
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					Thread t = new Thread(() -> {
						try (Socket c = s) {
							if (rpc)
								rpc(c);
							else
								data(c);
						} catch (IOException e) {
							// the client went away; what arrived of an upload stays held
						}
					});
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "wash-" + server.getLocalPort());
		accept.setDaemon(true);
		accept.start();
	}

	private static void rpc(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		ByteBuffer req = ByteBuffer.wrap(body);
		req.getLong();
		req.getLong();
		req.getInt();
		int cmd = req.getInt();
		int n = req.getInt();
		String arg = n < 0 ? null : new String(body, req.position(), n, StandardCharsets.UTF_8);

		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(reply);
		try {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			DataOutputStream r = new DataOutputStream(result);
			if (cmd == 0) {
				writeString(r, arg == null ? null : byMd5.get(arg));
			} else if (cmd == 1) {
				submit(arg);
				writeString(r, arg);
			} else if (cmd == 2) {
				r.writeInt(statusOf(arg));
			} else if (cmd == 3) {
				String url = washedUrls.get(arg);
				if (url == null)
					throw new IllegalStateException("not washed: " + arg);
				writeString(r, url);
			} else {
				throw new IllegalStateException("unknown command " + cmd);
			}
			out.writeInt(-1);
			out.write(result.toByteArray());
		} catch (IllegalStateException e) {
			out.writeInt(0);
			writeString(out, e.getMessage());
			out.writeInt(-1);
		}
		DataOutputStream frame = new DataOutputStream(s.getOutputStream());
		frame.writeInt(reply.size());
		frame.write(reply.toByteArray());
		frame.flush();
	}

	private static int statusOf(String taskId) {
		Integer st = status.get(taskId);
		if (st == null)
			throw new IllegalStateException("unknown task " + taskId);
		return st;
	}

	// a whole upload goes to washing; the wash runs on its own thread
	private static void submit(String taskId) {
		Upload up = taskId == null ? null : uploads.get(taskId);
		if (up == null || !up.whole)
			throw new IllegalStateException("no whole upload for " + taskId);
		byte[] apk;
		synchronized (up) {
			apk = up.held.toByteArray();
		}
		status.put(taskId, 3);
		Thread t = new Thread(() -> wash(taskId, apk), "wash-" + taskId);
		t.setDaemon(true);
		t.start();
	}

	private static void wash(String taskId, byte[] apk) {
		String md5 = md5(apk);
		String name = md5 + ".apk";
		try {
			washedFiles.put(name, washApk(apk, name));
		} catch (IOException e) {
			status.put(taskId, 5);
			return;
		}
		String url = "http://" + HOST + "/washed/" + name;
		byMd5.put(md5, url);
		washedUrls.put(taskId, url);
		status.put(taskId, 4);
	}

	/** The APK's entries (any earlier wash entries left out), then the wash marker and manifest. */
	static byte[] washApk(byte[] apk, String guid) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		boolean manifest = false;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(apk));
				ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (e.getName().equals(MARKER) || e.getName().equals(MANIFEST))
					continue;
				manifest |= e.getName().equals("AndroidManifest.xml");
				byte[] data = in.readAllBytes();
				ZipEntry copy = new ZipEntry(e.getName());
				if (e.getMethod() == ZipEntry.STORED) {
					CRC32 crc = new CRC32();
					crc.update(data);
					copy.setMethod(ZipEntry.STORED);
					copy.setSize(data.length);
					copy.setCompressedSize(data.length);
					copy.setCrc(crc.getValue());
				}
				out.putNextEntry(copy);
				out.write(data);
				out.closeEntry();
			}
			if (!manifest)
				throw new IOException("not an APK");
			StringBuilder text = new StringBuilder("version=" + VERSION + "\n");
			for (String c : CAPABILITIES)
				text.append("capability=").append(c).append('\n');
			for (String c : EXTENDS)
				text.append("extend=").append(c).append('\n');
			out.putNextEntry(new ZipEntry(MANIFEST));
			out.write(text.toString().getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
			out.putNextEntry(new ZipEntry(MARKER));
			out.write((guid + "\n").getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static void data(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		byte[] id = new byte[readIntLE(in)];
		new DataInputStream(in).readFully(id);
		String taskId = new String(id, StandardCharsets.UTF_8);
		int size = readIntLE(in);
		Upload up = uploads.computeIfAbsent(taskId, k -> new Upload());
		synchronized (up) {
			if (up.size != size) {
				// another file under this task id: start again
				up.size = size;
				up.held.reset();
				up.whole = false;
			}
			writeIntLE(out, up.held.size());
			byte[] buf = new byte[8192];
			while (up.held.size() < size) {
				int n = in.read(buf, 0, Math.min(buf.length, size - up.held.size()));
				if (n < 0)
					return;
				up.held.write(buf, 0, n);
			}
			up.whole = true;
			writeIntLE(out, 0);
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] apk = washedFiles.get(path.substring(path.lastIndexOf('/') + 1));
		if (apk == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
		}
		exchange.close();
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			out.writeInt(-1);
		} else {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			out.writeInt(b.length);
			out.write(b);
		}
	}

	private static int readIntLE(InputStream in) throws IOException {
		byte[] b = new byte[4];
		new DataInputStream(in).readFully(b);
		return ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
	}

	private static void writeIntLE(OutputStream out, int v) throws IOException {
		out.write(ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(v).array());
		out.flush();
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
