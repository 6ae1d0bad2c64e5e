/*
 * Result holder that resolveFileInfo fills with a content length and a file name.
 */
package com.dalvolia.acts.qrcode;

public final class DownloadInfo
{
	public int contentLength = 0;
	public String fileName = null;
}
