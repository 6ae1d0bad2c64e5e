package com.dalvolia.upload;

/**
 * One remote trace frame; any string may be null.
 */
public final class RemoteStackFrame {
	public String fileName;
	public String className;
	public String methodName;
	public int lineNumber;
}
