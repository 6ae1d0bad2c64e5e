/*
 * Command codes written into each WashClient request frame to pick the remote operation.
 */
package com.dalvolia.upload;

enum Command {
	IYunXi$checkCache(0), IYunXi$submit(1), IYunXi$getStatus(2), IYunXi$getWashedUrl(
			3), ____end(4);

	int code;

	Command(final int code) {
		this.code = code;
	}
}
