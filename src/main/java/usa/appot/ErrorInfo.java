package usa.appot;

/**
 * An exception in a form Output can serialize: a message and an optional stack trace.
 */
public final class ErrorInfo {
	public String message;
	public StackFrame[] stackTrace;
}
