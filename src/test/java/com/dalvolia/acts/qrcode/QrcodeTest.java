package com.dalvolia.acts.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvolia.Host;
import com.dalvolia.R;
import com.dalvolia.acts.AppCenter;
import com.dalvolia.acts.myxixi.MyXixiActivity;
import com.dalvolia.acts.myxixi.MyXixiTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Supplier;

/** The scanner decodes camera frames and acts on the code; the launcher tab opens the scanner and My Xixi. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeTest {
	/**
	 * Every fed frame is NV21 at this size: W*H luma bytes plus W*H/2 chroma, 640*480*3/2 = 460800
	 * bytes.
	 */
	static final int W = 640, H = 480; // the camera's preview size

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void launcherTabOpensTheScannerAndMyXixi() {
		MyXixiTest.home();
		AppCenter center = Host.start(AppCenter.class, null);
		// Robolectric's TabHost keeps the tab contents as intents; the system starts the first one
		TabHost tabs = center.getTabHost();
		Intent first = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())))
				.getContentAsIntent();
		assertEquals(LauncherActivity.class.getName(), first.getComponent().getClassName());
		LauncherActivity tab = Host.start(LauncherActivity.class, first);
		// The buttons sit in order: scanner first, then My Xixi.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Arrays.asList("qrcode", "myxixi"), Host.texts(buttons));
		buttons.getChildAt(0).performClick();
		assertEquals(QrcodeCameraActivity.class.getName(), Host.nextStarted(tab).getComponent().getClassName());
		buttons.getChildAt(1).performClick();
		assertEquals(MyXixiActivity.class.getName(), Host.nextStarted(tab).getComponent().getClassName());
	}

	@Test
	public void aScannedUrlGoesToThePartnerMarketAndTextToTheClipboard() throws Exception {
		QrcodeCameraActivity scanner = (QrcodeCameraActivity) MyXixiTest.openTile(MyXixiTest.home(), 2);
		SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.sfvCamera)).getHolder();
		// The test drives the surface callbacks itself; the camera is opened by them.
		scanner.surfaceCreated(holder);
		scanner.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		Camera camera = scanner.camera;
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		// Focus is reported as done before any frame is fed.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);

		// a frame with no code in it: no dialog
		byte[] blank = new byte[W * H * 3 / 2];
		// 0x80 in every byte is flat mid-grey in luma and neutral chroma, so there is nothing to
		// decode.
		Arrays.fill(blank, (byte) 0x80);
		shadowOf(camera).invokePreviewCallback(blank);
		// Idling lets the decode and any dialog it posts run before the check.
		Host.idle(100);
		assertNull(ShadowDialog.getLatestDialog());

		// a QR code with a URL: download hands it to the partner market, installed first when absent
		String url = "http://www.appmarket.example/static/apks/app/org.example.marbles.apk";
		Dialog dialog = scan(camera, url);
		assertEquals(Arrays.asList("QR_CODE", url), Arrays.asList(text(dialog, R.id.title), text(dialog, R.id.message)));
		click(dialog, R.id.yesButton);
		// The install intent starts only after the APK has been fetched, so it is polled for.
		Intent install = await(() -> Host.nextStarted(scanner));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertEquals(scanner.getString(R.string.need_browser), ShadowToast.getTextOfLatestToast());

		PackageInfo woyun = new PackageInfo();
		woyun.packageName = "com.woyun";
		shadowOf(scanner.getPackageManager()).installPackage(woyun);
		// With the package present, the same URL is handed to it instead of being fetched.
		click(scan(camera, url), R.id.yesButton);
		Intent open = await(() -> Host.nextStarted(scanner));
		assertEquals(new ComponentName("com.woyun", "com.woyun.ui.activities.MainActivity"), open.getComponent());
		assertEquals(url, open.getDataString());

		// other text is copied
		dialog = scan(camera, "WIFI:S:home;P:secret;;");
		assertEquals(scanner.getString(R.string.copy), text(dialog, R.id.yesButton));
		click(dialog, R.id.yesButton);
		ClipboardManager clipboard = (ClipboardManager) scanner.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("WIFI:S:home;P:secret;;", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Destroying the surface releases the camera and clears the field.
		scanner.surfaceDestroyed(holder);
		assertNull(scanner.camera);
	}

	@Test
	public void aClosedScannerStopsRefocusing() throws Exception {
		// The snapshot ensures the Timer- thread found is the one this scanner started;
		// java.util.Timer names its threads Timer-N.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<QrcodeCameraActivity> scanner = Robolectric.buildActivity(QrcodeCameraActivity.class).setup();
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
		scanner.pause().stop().destroy();
		// Joining is bounded at 5 s; the thread must have ended after destroy.
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void aDownloadNamedEmptyByItsServerGetsAnEmptyName() throws Exception {
		// Port 0 takes any free port; the length -1 below sends headers with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=");
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		DownloadInfo info = new DownloadInfo();
		try {
			QrcodeCameraActivity.resolveFileInfo("http://127.0.0.1:" + server.getAddress().getPort() + "/get?id=7", info);
		} finally {
			// Stopped in finally, so the server does not stay open if the call throws.
			server.stop(0);
		}
		assertEquals("", info.fileName);
	}

	/** Shows the camera a frame with the text as a QR code and returns the dialog it opens. */
	private static Dialog scan(Camera camera, String text) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, (byte) 0x80);
		// Only the luma plane is written; the chroma bytes stay 0x80. The 300x300 code is centred
		// at offsets (640-300)/2 = 170 and (480-300)/2 = 90. Dark 0x10 against light 0xf0 keeps
		// the contrast high.
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				int cx = x - (W - 300) / 2, cy = y - (H - 300) / 2;
				boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
				frame[y * W + x] = (byte) (dark ? 0x10 : 0xf0);
			}
		// Comparing with the previous dialog keeps one left by an earlier scan from passing as
		// this one.
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(camera).invokePreviewCallback(frame);
		Host.idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != before && dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void click(Dialog dialog, int id) {
		((Button) dialog.findViewById(id)).performClick();
		Host.idle(100);
	}

	private static <T> T await(Supplier<T> next) {
		T t = null;
		// Polls up to 100 times with 100 ms of idling between polls and returns the first non-null
		// value; fails if every poll gives null.
		for (int i = 0; i < 100 && (t = next.get()) == null; i++)
			Host.idle(100);
		assertNotNull(t);
		return t;
	}
}
