package com.dalvolia.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvolia.util.WashVersion;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.Stubs;

/**
 * The upload package against the stand-in wash server: resume, cache, failure, and the washed APK's marker.
 * (Robolectric's runner only so that it shares the stand-ins with the other tests, which live in its class loader.)
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void servers() {
		Stubs.start();
	}

	/** The progress a task reports, until its last call (status 4 or 5 with value -1). */
	static final class Progress implements ProgressListener {
		/**
		 * Written by the task's callbacks and read by the test after the latch, so both sides use
		 * one synchronized list.
		 */
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch end = new CountDownLatch(1);

		public void onProgress(String taskId, int status, String message, int value) {
			seen.add(status + " " + message + " " + value);
			// Only the last call has value -1, with status 4 (done) or 5 (failed). Earlier calls
			// report a value of 0 or more.
			if (value == -1 && (status == 4 || status == 5))
				end.countDown();
		}

		List<String> await() throws InterruptedException {
			// Capped at 60 s, so a task that never ends fails this assert instead of hanging the
			// run.
			assertTrue("upload ended", end.await(60, TimeUnit.SECONDS));
			return seen;
		}
	}

	@Test
	public void uploadResumesWhereTheServerStoppedAndAWashedFileIsKnownByItsMd5() throws Exception {
		// an APK of 5000 bytes and more
		File apk = tmp.newFile("big.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(new byte[] { 3, 0, 8, 0 });
			ZipEntry data = new ZipEntry("assets/data.bin");
			byte[] noise = new byte[5000];
			// Seeded noise keeps the file the same on every run. It hardly compresses, so the zip
			// stays above 5000 bytes.
			new Random(7).nextBytes(noise);
			zip.putNextEntry(data);
			zip.write(noise);
		}
		byte[] bytes = Files.readAllBytes(apk.toPath());
		String taskId = UUID.randomUUID().toString();

		// an earlier upload of this task broke off after 1024 bytes
		try (Socket s = new Socket("upload.example", 20769)) {
			OutputStream out = s.getOutputStream();
			// The upload header: a little-endian int with the id's length, the id as UTF-8, then
			// an int with the total size.
			LittleEndianIo.writeInt(out, taskId.length());
			out.write(taskId.getBytes("utf-8"));
			LittleEndianIo.writeInt(out, bytes.length);
			// For a task it does not know, the server answers a resume offset of 0.
			assertEquals(0, LittleEndianIo.readInt(s.getInputStream()));
			// Only 1024 bytes are sent before the socket closes, so the server keeps a partial
			// file of 1024 bytes.
			out.write(bytes, 0, 1024);
		}

		Progress p = new Progress();
		UploadTask.createWithId(apk.getPath(), taskId, p).start();
		List<String> seen = p.await();
		String md5 = FileUtils.md5(apk.getPath());
		String url = "http://upload.example/washed/" + md5 + ".apk";
		assertEquals("0 checking 1", seen.get(0));
		assertEquals("1 uploading 0", seen.get(1));
		// the first block sent is the file's second kilobyte
		assertEquals("1 uploading 2048", seen.get(2));
		// The last upload report before the wash wait always names the full length.
		assertEquals("1 uploading " + bytes.length, seen.get(seen.indexOf("2 waiting for wash 0") - 1));
		assertEquals("4 " + url + " -1", seen.get(seen.size() - 1));

		// the washed APK: the original's entries, the marker with its GUID and the manifest
		File washed = tmp.newFile("washed.apk");
		try (InputStream in = new URL(url).openStream()) {
			Files.write(washed.toPath(), in.readAllBytes());
		}
		assertTrue(WashVersion.hasWashVersionEntry(washed.getPath()));
		assertEquals(md5 + ".apk", WashVersion.readGuidFromJar(washed.getPath()));
		assertEquals(md5, WashVersion.getApkId(washed.getPath()));
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(washed)) {
			assertEquals(5000, zip.getEntry("assets/data.bin").getSize());
			assertTrue(new String(zip.getInputStream(zip.getEntry("assets/washmanifest")).readAllBytes(), "utf-8")
					.startsWith("version=1.0\n"));
		}
		// no marker in a plain APK, nor in a file that is no zip
		assertFalse(WashVersion.hasWashVersionEntry(apk.getPath()));
		// With no marker, readGuidFromJar gives an empty string, not null.
		assertEquals("", WashVersion.readGuidFromJar(apk.getPath()));
		File text = tmp.newFile("notes.txt");
		Files.write(text.toPath(), "not a zip".getBytes("utf-8"));
		assertFalse(WashVersion.hasWashVersionEntry(text.getPath()));

		// the same file again, under a new task: the server knows it, nothing is uploaded
		Progress again = new Progress();
		UploadTask.create(apk.getPath(), again).start();
		// The server recognizes the content by its md5 and answers at once: one check, then done.
		assertEquals(Arrays.asList("0 checking 1", "4 " + url + " -1"), again.await());
	}

	@Test
	public void aFileTheServerCannotWashEndsWithStatus5() throws Exception {
		File notApk = tmp.newFile("broken.apk");
		// Random bytes are no zip, so the upload goes through but the wash fails with status 5.
		byte[] noise = new byte[3000];
		new Random(11).nextBytes(noise);
		Files.write(notApk.toPath(), noise);

		Progress p = new Progress();
		UploadTask.create(notApk.getPath(), p).start();
		List<String> seen = p.await();
		assertTrue(seen.toString(), seen.contains("2 waiting for wash 0"));
		assertEquals("5 no string -1", seen.get(seen.size() - 1));
		assertFalse(seen.toString().contains("washed/"));

		// a file that is gone fails before any upload
		Progress gone = new Progress();
		UploadTask.create(new File(tmp.getRoot(), "gone.apk").getPath(), gone).start();
		List<String> failed = gone.await();
		// A missing file gives two reports: the check, then the access failure.
		assertEquals(2, failed.size());
		assertTrue(failed.get(1), failed.get(1).startsWith("5 access failed"));

		// a file of 2 GB or more, whose size the upload cannot carry, fails before any upload too
		File huge = tmp.newFile("huge.apk");
		try (RandomAccessFile f = new RandomAccessFile(huge, "rw")) {
			// 1L << 31 = 2147483648, one past Integer.MAX_VALUE. The size is sent as a 4-byte int,
			// so it cannot carry this length.
			f.setLength(1L << 31);
		}
		Progress tooLarge = new Progress();
		UploadTask.create(huge.getPath(), tooLarge).start();
		assertEquals(Arrays.asList("0 checking 1", "5 file too large " + huge + " -1"), tooLarge.await());
	}
}
