package usa.appot;

/**
 * One stack trace element in the form Output writes it.
 */
public final class StackFrame {
	public String fileName;
	public String className;
	public String methodName;
	public int lineNumber;
}
