package com.dalvolia.modules;

import com.dalvolia.R;
import com.dalvolia.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个 apk 下载任务, 进度由 TaskMonitor 读取
 */
public class DownloadTask implements Runnable {
	// state
	static final int WAITING = 0;
	static final int RUNNING = 1;
	static final int PAUSED = 2;
	static final int FAILED = 3;
	static final int STOPPED = 4;
	// phase
	static final int CONNECTING = 0;
	static final int RECEIVING = 1;
	// 洗白任务: 上传并等待洗白, 洗白中
	static final int WASH_WAITING = 2;
	/**
	 * Wash phases must stay above RECEIVING: getStatusText tests phase >= WASH_WAITING.
	 */
	static final int WASHING = 3;

	// apk url, downloadingMap 的 key
	final String key;
	final String name;
	final String localPath;
	// 通知编号
	final int taskId;
	// 包名和版本, 下载完成后从 apk 读取
	String pkg;
	String version;
	// 进度 0-100, 100 为完成
	volatile int progress = 0;
	volatile int state = WAITING;
	volatile int phase = CONNECTING;
	// TaskMonitor 上次通知时的 progress, state, phase
	int notifiedProgress = 0;
	int notifiedState = 0;
	int notifiedPhase = 0;
	// 未在下载 (等待, 暂停, 失败, 删除) 时为 true, TaskMonitor 不再跟踪
	volatile boolean queued = true;
	// apk 格式错误
	public volatile boolean failed = false;
	// 洗白任务 (先上传洗白, 再下载洗白的 apk), 否则为 null
	WashTask wash = null;
	// 当前的下载线程, 换掉后旧线程自行退出
	private volatile Thread worker = null;
	/**
	 * Held for a whole run, so a new worker waits until the old thread has closed the file before
	 * appending to it.
	 */
	private final Object fileLock = new Object();

	DownloadTask(String key, String name, String localPath, String pkg, String version, int taskId) {
		this.key = key;
		this.name = name;
		this.localPath = localPath;
		this.pkg = pkg;
		this.version = version;
		this.taskId = taskId;
	}

	public final String getKey() {
		return key;
	}

	public final String getName() {
		return name;
	}

	public final int getProgress() {
		return progress;
	}

	public final String getLocalPath() {
		return localPath;
	}

	// 包名
	public final String getPkg() {
		return pkg;
	}

	// 版本
	public final String getVersion() {
		return version;
	}

	public final int getStatusText() {
		switch (state) {
		case WAITING:
			return R.string.task_waiting_start;
		case RUNNING:
			if (phase >= WASH_WAITING) {
				return phase == WASHING ? R.string.myxixi_washing : R.string.myxixi_waiting;
			}
			// progress reaches 100 only after the apk parsed, so RUNNING at 100 means ready to
			// install.
			return progress == 100 ? R.string.applist_item_install : R.string.applist_item_downloading;
		case FAILED:
			return failed ? R.string.apk_format_errot : R.string.myxixi_failed;
		default:
			return R.string.downpause;
		}
	}

	// 暂停, 任务留在 downloadingMap 中
	public final void cancel() {
		// halt clears worker, which the read loop checks, so the thread stops after its current
		// read.
		halt(PAUSED);
		showState();
	}

	// 继续, 重新排队
	public final void enqueue() {
		state = WAITING;
		failed = false;
		DownloadManager.queue(this);
	}

	// 删除前中止
	public final void stop() {
		halt(STOPPED);
		DownloadManager.hideNotification(taskId);
	}

	// 由 DownloadManager.schedule 调用
	final void begin() {
		queued = false;
		state = RUNNING;
		phase = CONNECTING;
		// A new thread on each begin; a previous worker still running sees worker changed and
		// exits.
		worker = new Thread(this);
		worker.start();
	}

	private void halt(int newState) {
		state = newState;
		queued = true;
		// Dropping the reference is the only stop signal; the thread is never interrupted.
		worker = null;
		DownloadManager.release(this);
	}

	public final void run() {
		Thread me = Thread.currentThread();
		// 等旧线程写完文件
		synchronized (fileLock) {
			// A worker replaced while waiting for the lock exits without touching the file.
			if (worker != me) {
				return;
			}
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				// 洗白任务: 原包在本地时上传洗白; 否则先下载原包, 洗白后再下载洗白的 apk
				if (wash != null && wash.washedUrl == null && wash.local) {
					wash.start(this);
					return;
				}
				boolean unwashed = wash != null && wash.washedUrl == null;
				// Before washing, the source apk is saved at wash.unwashPath, not at localPath.
				File file = new File(unwashed ? wash.unwashPath : localPath);
				file.getParentFile().mkdirs();
				// Bytes already on disk are kept and a Range request asks only for the rest.
				long done = file.exists() ? file.length() : 0;
				conn = (HttpURLConnection) new URL(wash != null && !unwashed ? wash.washedUrl : key).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				// 206 means Range was honored; 200 means the whole file came, so done resets and
				// the file below is overwritten, not appended.
				if (code != HttpURLConnection.HTTP_PARTIAL) {
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("http " + code);
					}
					// 不支持续传, 从头下载
					done = 0;
				}
				int length = conn.getContentLength();
				// Example: 3000 bytes on disk plus a 7000-byte reply gives total 10000; -1 when
				// the server sends no length.
				long total = length < 0 ? -1 : done + length;
				in = conn.getInputStream();
				out = new FileOutputStream(file, done > 0);
				phase = RECEIVING;
				byte[] buf = new byte[8192];
				int len;
				while (worker == me && (len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
					done += len;
					if (total > 0) {
						// Scaled to 99 so 100 is set only after the apk checks out; 5000 of 10000
						// bytes gives 49.
						progress = (int) (done * 99 / total);
					}
				}
				out.close();
				out = null;
				// A paused or stopped task keeps its partial file for a later Range resume.
				if (worker != me) {
					return;
				}
				// A file that doesn't parse as an apk is failed with the format error text.
				if (LocalService.instance.getPackageManager().getPackageArchiveInfo(file.getPath(), 0) == null) {
					failed = true;
					fail();
					return;
				}
				if (unwashed) {
					wash.start(this);
					return;
				}
				progress = 100;
			} catch (Exception e) {
				DebugLog.logException(e);
				// Errors after a pause or stop are ignored, so a halted task isn't marked FAILED.
				if (worker == me) {
					fail();
				}
			} finally {
				// Runs on every path, including the early returns that hand over to washing.
				close(in, out, conn);
			}
		}
	}

	// 关闭下载用的流和连接, 忽略关闭时的错误
	static void close(InputStream in, OutputStream out, HttpURLConnection conn) {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

	void fail() {
		halt(FAILED);
		showState();
	}

	// 暂停或失败后更新通知
	private void showState() {
		DownloadManager.showNotification(LocalService.instance, name
				+ LocalService.instance.getString(getStatusText()), taskId, 0, progress);
	}
}
