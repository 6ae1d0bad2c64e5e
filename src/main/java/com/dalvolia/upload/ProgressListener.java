package com.dalvolia.upload;

/**
 * Status 0 checking, 1 uploading with bytes sent as value, 2 waiting, 4 done with URL, 5 failed;
 * value -1 marks no count.
 */
public interface ProgressListener {
	void onProgress(final String taskId, final int status,
			final String message, final int value);
}
