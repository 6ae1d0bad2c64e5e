package usa.appot;

/**
 * Holds the caller's pid for the current thread. It starts as -1.
 */
final class PidHolder extends ThreadLocal {
	final LocalServer server;

	PidHolder(LocalServer server) {
		super();
		this.server = server;
	}

	@Override
	protected final Object initialValue() {
		return Integer.valueOf(-1);
	}
}
