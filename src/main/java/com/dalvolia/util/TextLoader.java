package com.dalvolia.util;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Retrieve text from remote url. Failed loads will return null.
 */
public final class TextLoader {
	
	public static String fetchText(String strUrl) {
		String strXml = null;
		if (strUrl.startsWith("http://")) {
			try {
				strXml = download(strUrl);
			} catch (Exception e) {
				// Catch Any Exceptions From Executing this Task
				e.printStackTrace();
			}
		}
		return strXml;
	}
	
	/**	
	 * download the content of a remote file
	 * @param strUrl
	 * @return null if download failed.	
	 */
	private static String download(String strUrl) {
		String strContent = null;
		
		// download file here
		HttpURLConnection conn = null;
		InputStream istream = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.connect();
			
			int nLength = conn.getContentLength();			
			// An empty body returns null; a missing length (-1, as with chunked responses) reads the
			// body to the end of the stream.
			if (nLength == 0) {
				return null; // just to be safe
			}
			istream = conn.getInputStream();
			
			// read the whole response
			int n, nCount =0;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] abuf = new byte[4096];
			do {
				// With a length, never asks for more than the bytes still expected, so the loop stops
				// at exactly nLength even if the server keeps the connection open.
				n = istream.read(abuf, 0, nLength < 0 ? abuf.length : Math.min(abuf.length, nLength - nCount));
				if (n > 0) {
					bout.write(abuf, 0, n);
				}
				// Stops on end of stream (n is -1) or once nCount reaches a known nLength. A short body
				// yields a truncated string rather than null.
				if (n > 0 && ((nCount += n) < nLength || nLength < 0)) {
					continue;
				}
				else{
					break;
				}
			} while (true);
			// The body is always decoded as UTF-8, whatever charset the response declares.
			strContent = new String(bout.toByteArray(), "utf-8");
		} 
		catch (Exception e) {
			e.printStackTrace();
			strContent = null;
		} 
		finally {
			if(istream != null) {
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn != null) {
				conn.disconnect();
			}
		}
		
		return strContent;
	}
	
	//并发请求
	public final String loadTextAsync(String url,ResultCallback callback) {
		// The handler is created here so it binds to the calling thread's Looper; that thread must
		// have one.
		Handler handler = new TextResultHandler(this, callback, url);
		new TextFetchThread(this, url, handler).start();
		return null;
	}

}
