package com.dalvolia.modules;

import com.dalvolia.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到指定目录 (客户端升级用), 失败时重试
 */
public class FileDownloader extends Thread {
	final String url;
	final String destFolder;
	final DownloadCallback callback;
	// 尝试次数
	final int retries;
	// 保存的文件名, null 时取 url 的文件名
	final String fileName;

	public FileDownloader(String url, String destFolder, DownloadCallback callback, int retries,
			String fileName) {
		this.url = url;
		this.destFolder = destFolder;
		this.callback = callback;
		this.retries = retries;
		this.fileName = fileName;
	}

	public final void run() {
		File file = new File(destFolder, fileName != null ? fileName : DownloadManager.fileNameOf(url));
		// retries is the total number of attempts; 0 reports a network failure at once.
		for (int i = 0; i < retries; i++) {
			OutputStream out = null;
			InputStream in = null;
			HttpURLConnection conn = null;
			try {
				try {
					// Each attempt truncates the file and starts over; a file that can't be opened
					// ends the download with no more tries.
					out = new FileOutputStream(file);
				} catch (IOException e) {
					DebugLog.logException(e);
					callback.onDownloadFailed(url, false);
					return;
				}
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("http " + conn.getResponseCode());
				}
				// -1 when the server sends no length; no progress is reported then.
				int total = conn.getContentLength();
				in = conn.getInputStream();
				byte[] buf = new byte[8192];
				int len;
				int done = 0;
				int percent = -1;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
					done += len;
					// Long math: 30,000,000 bytes times 100 already exceeds the int range.
					if (total > 0 && done * 100L / total != percent) {
						percent = (int) (done * 100L / total);
						callback.onDownloadProgress(url, percent);
					}
				}
				out.close();
				out = null;
				// Called after the output is closed, so the file is complete when the callback
				// reads it.
				callback.onDownloadSucceeded(file.getAbsolutePath(), url);
				return;
			} catch (IOException e) {
				DebugLog.logException(e);
				callback.onDownloadError(i + 1, e.toString());
			} finally {
				DownloadTask.close(in, out, conn);
			}
		}
		callback.onDownloadFailed(url, true);
	}
}
