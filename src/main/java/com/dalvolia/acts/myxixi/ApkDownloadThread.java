/*
 * Downloads an APK on a background thread. run() first fills a DownloadInfo from the URL through
 * QrcodeCameraActivity.resolveFileInfo, then passes the URL, the resolved file name (or the URL
 * when none was resolved), the content length as text and a local name stamped with the current
 * time in milliseconds to DownloadManager.startDownload.
 */
package com.dalvolia.acts.myxixi;

import com.dalvolia.acts.qrcode.DownloadInfo;
import com.dalvolia.acts.qrcode.QrcodeCameraActivity;
import com.dalvolia.modules.DownloadManager;

final class ApkDownloadThread extends Thread {

	final MyXixiDownloadLuncherActivity activity;
	private final String url;

	ApkDownloadThread(MyXixiDownloadLuncherActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void run() {
		DownloadInfo info = new DownloadInfo();

		// resolveFileInfo must run first: fileName and contentLength below are read from the info
		// it fills.
		QrcodeCameraActivity.resolveFileInfo(this.url, info);

		DownloadManager.startDownload(
				this.url,
				info.fileName != null ? info.fileName
						: this.url,
				String.valueOf(info.contentLength), "1.0", "",
				"unwash." + System.currentTimeMillis() + ".apk", false,
				this.url, "1");
	}
}
