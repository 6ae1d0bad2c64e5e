/*
 * Receives a download task together with its new integer status.
 */
package com.dalvolia.acts.protectors;

import com.dalvolia.modules.DownloadTask;

public abstract interface DownloadStatusListener
{
	public abstract void onStatusChanged(DownloadTask task, int status);
}
