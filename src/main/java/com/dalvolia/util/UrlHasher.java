package com.dalvolia.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a URL into a cache file name: the lowercase hex MD5 of its UTF-8 bytes.
 */
public final class UrlHasher {

	public final String hash(String url) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				sb.append(String.format("%02x", bytes[i]));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
