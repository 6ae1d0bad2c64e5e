/*
 * Helpers used by UploadTask: an MD5 hex digest of a file's contents and a one-second pause.
 */
package com.dalvolia.upload;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public final class FileUtils {
	/**
	 * Streams the file in 1024-byte chunks into the digest and returns 32 lowercase hex
	 * characters. It returns null when the file can't be opened or read, because every error is
	 * caught and printed.
	 */
	public static String md5(final String fileName) {
		final MessageDigest digest;
		FileInputStream fis = null;
		String result = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(fileName);
			int tempRead = 0;
			final byte[] buf = new byte[1024];
			while ((tempRead = fis.read(buf)) > 0) {
				digest.update(buf, 0, tempRead);
			}
			final byte[] bytes = digest.digest();
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.getDigestLength(); i++) {
				sb.append(String.format("%02x", bytes[i]));
			}
			result = sb.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * An interrupt is printed and swallowed, so the sleep may end early without the caller
	 * knowing.
	 */
	public final static void sleepOneSecond() {
		try {
			Thread.sleep(1000);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}
}
