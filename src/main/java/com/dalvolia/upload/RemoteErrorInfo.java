package com.dalvolia.upload;

/**
 * Remote error; message and frames may be null.
 */
public final class RemoteErrorInfo {
	public String message;
	public RemoteStackFrame[] stackFrames;
}
