/*
 * Reads and writes 4-byte ints least significant byte first for Connection's upload stream, unlike
 * the big-endian ByteBuffer frames WashClient uses.
 */
package com.dalvolia.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LittleEndianIo {

	public static int readInt(final InputStream input) throws IOException {
		int result = 0;

		final byte[] bytes = new byte[4];
		int tempRead = 0;
		int offset = 0;
		final int totalNeededBytes = bytes.length;
		int remainingNeededBytes = totalNeededBytes;
		// Loops because a single read may return fewer bytes than asked; end of stream before all
		// 4 arrive throws.
		for (; remainingNeededBytes > 0; remainingNeededBytes -= tempRead) {
			offset = totalNeededBytes - remainingNeededBytes;
			try {
				tempRead = input.read(bytes, offset, remainingNeededBytes);
			} catch (Throwable e) {
				throw new IOException(e);
			}
			if (tempRead <= 0) {
				break;
			}
		}
		if (remainingNeededBytes > 0) {
			throw new IOException("readFully broken");
		}

		// After each shift, the mask keeps only that byte and undoes sign extension. Bytes 01 02
		// 00 00 give 0x0201 = 513, and FF FF FF FF give -1.
		result = (bytes[0] & 255) | (bytes[1] << 8 & 65280)
				| (bytes[2] << 16 & 16711680) | (bytes[3] << 24 & -16777216);

		return result;
	}

	public static void writeInt(final OutputStream output, final int value)
			throws IOException {
		final byte[] bytes = new byte[4];
		bytes[0] = (byte) (value >> 0);
		bytes[1] = (byte) (value >> 8);
		bytes[2] = (byte) (value >> 16);
		bytes[3] = (byte) (value >> 24);

		output.write(bytes);
	}
}
