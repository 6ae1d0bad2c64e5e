package usa.appot;

/**
 * Wraps any failure in transport, framing or encoding.
 */
public final class ProtocolException extends Exception {
	public ProtocolException(String msg){
		super(msg);
	}
	public ProtocolException(Throwable e){
		super(e);
	}
}
