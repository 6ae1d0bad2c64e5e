/*
 * Builds one outgoing request in a fixed 8192-byte buffer, in ByteBuffer's default big-endian
 * order. FramedChannel.send later overwrites the buffer's first int with the body length.
 */
package com.dalvolia.upload;

import java.nio.ByteBuffer;

final class RequestBuilder {
	ByteBuffer buffer = ByteBuffer.allocate(8192);

	public RequestBuilder() throws ProtocolException {
		// placeholder for the frame length, filled in when the frame is sent
		this.writeInt(-1);
	}

	protected final void writeInt(final int value) throws ProtocolException {
		try {
			buffer.putInt(value);
		} catch (Throwable e) {
			throw new ProtocolException(e);
		}
	}

	protected final void writeLong(final long value) throws ProtocolException {
		try {
			buffer.putLong(value);
		} catch (Throwable e) {
			throw new ProtocolException(e);
		}
	}

	/**
	 * A string is an int byte count, then its UTF-8 bytes, with -1 meaning null; "abc" takes 4 + 3
	 * = 7 bytes. Writing past 8192 bytes overflows the buffer and surfaces as ProtocolException.
	 */
	protected final void writeString(final String value)
			throws ProtocolException {
		try {
			if (value == null) {
				buffer.putInt(-1);
			} else {
				final byte[] bytes = value.getBytes("utf-8");
				buffer.putInt(bytes.length);
				buffer.put(bytes);
			}
		} catch (Throwable e) {
			throw new ProtocolException(e);
		}
	}
}
