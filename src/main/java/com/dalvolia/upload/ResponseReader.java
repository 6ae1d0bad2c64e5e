/*
 * Decodes a response body that FramedChannel.receive left at position 0 of an 8192-byte big-endian
 * buffer. WashClient calls readAndThrowRemoteError first, which consumes the error record, then
 * reads the payload with readString or getInt. @SneakyThrows lets both methods throw the checked
 * ProtocolException without declaring it.
 */
package com.dalvolia.upload;

import java.nio.ByteBuffer;

import lombok.SneakyThrows;

final class ResponseReader {

	ByteBuffer buffer = ByteBuffer.allocate(8192);

	ResponseReader() {
	}

	/**
	 * A length of -1 means null. Any other length is checked against the bytes left before the
	 * array is allocated, so a bad length throws ProtocolException instead of allocating or
	 * underflowing.
	 */
	@SneakyThrows
	public final String readString() {
		String result;
		final int length = buffer.getInt();
		if (length == -1) {
			result = null;
		} else {
			if (length < 0 || length > buffer.remaining()) {
				throw new ProtocolException("invalid string length " + length);
			}
			final byte[] bytes = new byte[length];
			buffer.get(bytes);
			try {
				result = new String(bytes, "utf-8");
			} catch (Throwable e) {
				throw new ProtocolException(e);
			}
		}
		return result;
	}

	/**
	 * Reads a nullable error record. Int -1 means none and the method returns, leaving the
	 * position at the payload. Otherwise the record is a message string, a frame count (-1 for
	 * none), and for each frame a null flag, three strings and a line number. A present record is
	 * always thrown as a ProtocolException carrying the server's frames as its stack trace, so a
	 * normal return means the call succeeded.
	 */
	@SneakyThrows
	public final void readAndThrowRemoteError() {
		RemoteErrorInfo remoteErrorInfo;
		final int nullFlagSign = buffer.getInt();
		if (nullFlagSign == -1) {
			remoteErrorInfo = null;
		} else {
			remoteErrorInfo = new RemoteErrorInfo();
			remoteErrorInfo.message = this.readString();
			final int length = buffer.getInt();
			RemoteStackFrame[] stackFrames;
			if (length == -1) {
				stackFrames = null;
			} else {
				// Each frame takes at least 4 bytes, so a count above the remaining bytes cannot
				// be valid.
				if (length < 0 || length > buffer.remaining()) {
					throw new ProtocolException("invalid stack frame count "
							+ length);
				}
				stackFrames = new RemoteStackFrame[length];
				for (int i = 0; i < length; ++i) {
					RemoteStackFrame remoteStackFrame;
					final int subNullFlagSign = buffer.getInt();
					if (subNullFlagSign == -1) {
						remoteStackFrame = null;
					} else {
						remoteStackFrame = new RemoteStackFrame();
						remoteStackFrame.fileName = this.readString();
						remoteStackFrame.className = this.readString();
						remoteStackFrame.methodName = this.readString();
						remoteStackFrame.lineNumber = buffer.getInt();
					}
					stackFrames[i] = remoteStackFrame;
				}
			}
			remoteErrorInfo.stackFrames = stackFrames;
		}

		if (remoteErrorInfo != null) {
			final ProtocolException protocolException = new ProtocolException(
					remoteErrorInfo.message == null ? "no message"
							: remoteErrorInfo.message);

			if (remoteErrorInfo.stackFrames != null
					&& remoteErrorInfo.stackFrames.length > 0) {

				final StackTraceElement[] stackTrace = new StackTraceElement[remoteErrorInfo.stackFrames.length];

				for (int i = 0; i < stackTrace.length; ++i) {
					// a null frame reads as a frame of "nothing"s
					final RemoteStackFrame remoteStackFrame = remoteErrorInfo.stackFrames[i] == null ? new RemoteStackFrame()
							: remoteErrorInfo.stackFrames[i];
					stackTrace[i] = new StackTraceElement(
							remoteStackFrame.className == null ? "nothing"
									: remoteStackFrame.className,
							remoteStackFrame.methodName == null ? "nothing"
									: remoteStackFrame.methodName,
							remoteStackFrame.fileName == null ? "nothing"
									: remoteStackFrame.fileName,
							remoteStackFrame.lineNumber);
				}

				protocolException.setStackTrace(stackTrace);
			}

			throw protocolException;
		}
	}
}
