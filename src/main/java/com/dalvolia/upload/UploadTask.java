/*
 * Uploads one file on a background thread and reports progress through a ProgressListener. run
 * first asks WashClient whether the file's MD5 is already cached. If not, it streams the file over
 * a Connection from the offset the server returns, submits the task id and polls its status once a
 * second until a final state. Reported statuses are 0 checking, 1 uploading with a byte count, 2
 * waiting, the server's status while polling, and 5 for any failure. cancel only sets a flag that
 * the upload and polling loops check.
 */
package com.dalvolia.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

public final class UploadTask implements Runnable {

	String host = "127.0.0.1";
	private ProgressListener listener = null;
	private String taskId = null;
	private String filePath = null;
	private Thread thread = null;
	private boolean cancelled = false;

	/**
	 * Each task owns one thread that runs run; start works only once, since a Thread cannot be
	 * restarted.
	 */
	private UploadTask(final String args_host,
			final ProgressListener progressListener) {
		host = args_host;
		listener = progressListener;
		thread = new Thread(this);
	}

	public final static UploadTask create(final String filePath,
			final ProgressListener progressListener) {

		UploadTask task = new UploadTask("upload.example", progressListener);
		task.taskId = UUID.randomUUID().toString();
		task.filePath = filePath;
		return task;
	}

	public final static UploadTask createWithId(final String filePath,
			final String taskId, final ProgressListener progressListener) {
		UploadTask task = new UploadTask("upload.example", progressListener);
		task.taskId = taskId;
		task.filePath = filePath;
		return task;
	}

	public final void start() {
		thread.start();
	}

	public final void cancel() {
		cancelled = true;
	}

	public final String getTaskId() {
		return taskId;
	}

	@Override
	public final void run() {
		FileInputStream input = null;
		Connection connection = null;
		try {
			FileUtils.sleepOneSecond();
			listener.onProgress(taskId, 0, "checking", 1);

			// md5 is null if the file can't be read, and writeString then sends it as length -1.
			final String md5 = FileUtils.md5(filePath);
			// a result already known to the server skips the upload
			final WashClient client = new WashClient(this.host);
			final String url = client.checkCache(md5);
			if (url != null) {
				listener.onProgress(taskId, 4, url, -1);
				return;
			}

			final File file = new File(this.filePath);
			if (!file.exists() || !file.isFile() || !file.canRead()
					|| file.length() == 0) {
				throw new IOException("access failed " + file);
			}

			// the upload's size is an int: a larger file cannot be sent
			if (file.length() > Integer.MAX_VALUE) {
				throw new IOException("file too large " + file);
			}
			final int fileSize = (int) file.length();
			listener.onProgress(taskId, 1, "uploading", 0);
			try {
				connection = new Connection(this.host);
				connection.sendCommand(this.taskId, (int) file.length());
				if (connection.resumeOffset > file.length()) {
					throw new IOException("skip too many");
				}
				input = new FileInputStream(file);
				// Skips the bytes the server already holds, so only the rest is sent.
				input.skip(connection.resumeOffset);

				final byte[] bytes = new byte[1024];
				// For example, a 10000-byte file with resumeOffset 4000 leaves 6000 bytes to send.
				// After the first 1024-byte read, the progress value is 5024, which counts the
				// bytes the server already had.
				int remainingBytes = fileSize - connection.resumeOffset;
				while (!cancelled && remainingBytes > 0) {
					final int tempRead = input.read(bytes);
					if (tempRead <= 0) {
						break;
					}
					remainingBytes -= tempRead;
					connection.writeBytes(bytes, tempRead);
					listener.onProgress(taskId, 1, "uploading", fileSize
							- remainingBytes);
				}
				// A cancel or an early end of file leaves bytes unsent, so the task ends with
				// status 5.
				if (remainingBytes > 0) {
					throw new IOException("upload broken");
				}
				if (!connection.isAcknowledged()) {
					throw new IOException("ftp broken");
				}
			} catch (Throwable e) {
				// Only the message survives the rewrap; finally closes the file and the socket
				// either way.
				throw new IOException(e.getMessage());
			} finally {
				if (input != null) {
					input.close();
				}
				if (connection != null) {
					connection.close();
				}
			}

			listener.onProgress(taskId, 2, "waiting for wash", 0);
			client.submit(this.taskId);
			// Cancelling here ends polling without sending a final report.
			while (!cancelled) {
				FileUtils.sleepOneSecond();
				int status = client.getStatus(taskId);
				if (status == 4) {
					String fileUrl = client.getWashedUrl(taskId);
					listener.onProgress(taskId, status, fileUrl, -1);
				} else {
					listener.onProgress(taskId, status, "no string", -1);
				}

				// 4 and 5 are the final states
				if (status == 5 || status == 4) {
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			listener.onProgress(taskId, 5, e.getMessage(), -1);
		}
	}
}
