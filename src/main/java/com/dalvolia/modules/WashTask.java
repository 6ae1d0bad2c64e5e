package com.dalvolia.modules;

import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.upload.ProgressListener;
import com.dalvolia.upload.UploadTask;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * 洗白: 把待洗的原包上传到洗白服务器 (upload 包), 等它洗白, 再由 DownloadTask 下载洗白的 apk.
 * 记在 washMap (DownloadQueueActy) 的一行: 任务的 key; 原包路径; 上传任务号; 上传状态; 洗白的 url
 */
final class WashTask implements ProgressListener {
	// 原包: 我的嘻嘻的本地文件, 或下载到 apkdownload 的 unwash.* 文件
	final String unwashPath;
	// 洗白的 apk 存放路径: 原包文件名去掉 "unwash."
	final String washedPath;
	// 原包已在本地
	volatile boolean local;
	volatile String washedUrl;
	private final String[] entry;
	private DownloadTask task;

	WashTask(String key, String saveFile) {
		local = key.indexOf("://") < 0;
		unwashPath = local ? key : new File(DownloadManager.DOWNLOAD_DIR, saveFile).getPath();
		String name = new File(unwashPath).getName();
		washedPath = new File(DownloadManager.DOWNLOAD_DIR, name.startsWith("unwash.") ? name.substring(7) : name)
				.getPath();
		HashMap washMap = DownloadQueueActy.loadWashMap(LocalService.instance);
		String[] old = (String[]) washMap.get(key);
		entry = old != null ? old : new String[] { key, unwashPath, UUID.randomUUID().toString(), "0", null };
		washMap.put(key, entry);
		DownloadQueueActy.saveWashMap(LocalService.instance);
		washedUrl = entry[4];
	}

	// 由下载线程调用: 原包已在本地, 上传 (服务器已有的部分不再上传)
	void start(DownloadTask task) {
		this.task = task;
		local = true;
		task.phase = DownloadTask.WASH_WAITING;
		UploadTask.createWithId(unwashPath, entry[2], this).start();
	}

	// 上传线程: 0 检查, 1 上传, 2 等待洗白, 3 洗白中, 4 完成 (message 为洗白的 url), 5 失败
	public void onProgress(String taskId, int status, String message, int value) {
		if (!String.valueOf(status).equals(entry[3]) || status == 4) {
			entry[3] = String.valueOf(status);
			if (status == 4) {
				entry[4] = message;
				washedUrl = message;
			}
			DownloadQueueActy.saveWashMap(LocalService.instance);
		}
		if (task.state != DownloadTask.RUNNING) {
			return;
		}
		if (status == 4) {
			// 下载洗白的 apk
			task.begin();
		} else if (status == 5) {
			task.fail();
		} else {
			task.phase = status == 3 ? DownloadTask.WASHING : DownloadTask.WASH_WAITING;
		}
	}
}
