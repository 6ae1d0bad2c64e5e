package usa.appot;

/**
 * Holds the caller's uid for the current thread. It starts as -1.
 */
final class UidHolder extends ThreadLocal {
	final LocalServer server;

	UidHolder(LocalServer server) {
		super();
		this.server = server;
	}

	@Override
	protected final Object initialValue() {
		return Integer.valueOf(-1);
	}
}
