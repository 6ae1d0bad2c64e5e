package com.dalvolia.modules;

/**
 * FileDownloader 的回调, 在下载线程上调用
 */
public interface DownloadCallback {
	// 一次尝试失败 (第几次, 原因)
	void onDownloadError(int attempt, String message);

	// 放弃下载; networkError 为 false 时是文件无法写入
	void onDownloadFailed(String url, boolean networkError);

	/**
	 * FileDownloader calls this only when the server sends a length, and only when the whole
	 * percent changes.
	 */
	void onDownloadProgress(String url, int percent);

	void onDownloadSucceeded(String localPath, String url);
}
