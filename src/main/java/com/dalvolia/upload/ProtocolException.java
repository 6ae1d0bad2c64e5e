package com.dalvolia.upload;

/**
 * Checked failure for protocol, transport and remote errors.
 */
public final class ProtocolException extends Exception {

	public ProtocolException(final String message) {
		super(message);
	}

	public ProtocolException(final Throwable cause) {
		super(cause);
	}
}
