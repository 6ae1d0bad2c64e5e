/*
 * Sends and receives length-prefixed frames over streams that a subclass supplies. A frame is a
 * big-endian int giving the length of what follows, then that many bytes. send patches that int
 * into a buffer built by RequestBuilder. receive leaves only the body in ResponseReader's buffer,
 * at position 0.
 */
package com.dalvolia.upload;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

abstract class FramedChannel extends ChannelBase {

	/**
	 * Reads exactly size bytes, looping over short reads, then puts them at the buffer's current
	 * position; end of stream before then throws.
	 */
	private void readFully(final ByteBuffer buffer, final int size)
			throws ProtocolException {
		int tempRead = 0;
		int offset = 0;

		final byte[] array = new byte[size];
		final int totalNeededBytes = array.length;
		int remainingNeededBytes = totalNeededBytes;
		for (; remainingNeededBytes > 0; remainingNeededBytes -= tempRead) {
			offset = totalNeededBytes - remainingNeededBytes;
			try {
				tempRead = openInputStream().read(array, offset,
						remainingNeededBytes);
			} catch (Throwable e) {
				throw new ProtocolException(e);
			}
			if (tempRead <= 0) {
				break;
			}
		}
		if (remainingNeededBytes > 0) {
			throw new ProtocolException("readFully broken");
		}
		buffer.put(array);
	}

	public final void send(final ByteBuffer buffer) throws ProtocolException {
		try {
			final int position = buffer.position();
			// the leading int of a frame holds the length of the rest
			buffer.putInt(0, position - 4);
			openOutputStream().write(buffer.array(), 0, position);
		} catch (Throwable e) {
			throw new ProtocolException(e);
		}
	}

	public final void receive(final ByteBuffer buffer)
			throws ProtocolException {
		try {
			readFully(buffer, 4);
			buffer.position(0);
			final int size = buffer.getInt();
			buffer.position(0);
			if (size < 0 || size > buffer.remaining()) {
				throw new ProtocolException("invalid frame size " + size);
			}
			// The body is put from position 0 over the length prefix, so readers find it at offset
			// 0. Checking size against remaining (8192 at position 0) keeps the body from
			// overflowing the buffer; for example, a 12-byte body fills bytes 0 to 11.
			readFully(buffer, size);
			buffer.position(0);
		} catch (Throwable e) {
			throw new ProtocolException(e);
		}
	}

	abstract OutputStream openOutputStream() throws ProtocolException;

	abstract InputStream openInputStream() throws ProtocolException;
}
