package usa.appot;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * this is for service, wrapper for the output, that is the slave response
 */


final class Output {
	/**
	 * A reply may hold at most 8192 bytes, header included.
	 */
	ByteBuffer buffer;
	public Output() throws ProtocolException{
		buffer = ByteBuffer.allocate(8192);
		// This is a placeholder for the frame length. writeFrame overwrites it before sending.
		writeInt(-1);
	}
	private void writeInt(int n) throws ProtocolException {
		try {
			buffer.putInt(n);
		} catch (Throwable e) {
			throw new ProtocolException(e);
		}
	}
	private void writeResponse(ErrorInfo info) throws ProtocolException {
	// -1 means success. 1 means an error follows: message, frame count, then each frame.
	if (info == null) {
			writeInt(-1);
		} else {
			writeInt(1);
			//write error message
			writeString(info.message);
			//write stack trace
			StackFrame[] frames = info.stackTrace;
			// A frame count of -1 means no trace. Each frame starts with -1 when null, or 1 when
			// fields follow.
			if (frames == null) {
				writeInt(-1);
			} else {
				writeInt(frames.length);
				for (StackFrame f : frames) {
					if (f == null) {
						writeInt(-1);
					} else {
						writeInt(1);
						//write trace element
						writeString(f.fileName);
						writeString(f.className);
						writeString(f.methodName);
						writeInt(f.lineNumber);
					}
				}
			}
		}
	}
	protected final void writeString(String s) throws ProtocolException {
			try {
				if (s == null) {
					// Null is written as -1. Otherwise the UTF-8 byte count comes first, followed
					// by the bytes.
					buffer.putInt(-1);
				} else {
					byte[] bytes = s.getBytes("utf-8");
					buffer.putInt(bytes.length);
					buffer.put(bytes);
				}
			} catch (Throwable e) {
				throw new ProtocolException(e);
			}
	}

	protected final void writeError(Throwable e) throws ProtocolException {
		
		if (e == null) {
			writeResponse(null);
		} else {
			ErrorInfo errInfo = new ErrorInfo();
			// Null names are replaced with placeholders, so the client always reads a string.
			errInfo.message = (e.getMessage() == null) ? "no message" : e
					.getMessage();
			StackTraceElement[] ste = e.getStackTrace();
			if (ste != null && ste.length > 0) {
				errInfo.stackTrace = new StackFrame[ste.length];
				for (int i = 0; i < ste.length; i++) {
					errInfo.stackTrace[i] = new StackFrame();
					errInfo.stackTrace[i].className = ste[i].getClassName() == null ? "nothing"
							: ste[i].getClassName();
					errInfo.stackTrace[i].fileName = ste[i].getFileName() == null ? "nothing"
							: ste[i].getFileName();
					errInfo.stackTrace[i].methodName = ste[i].getMethodName() == null ? "nothing"
							: ste[i].getMethodName();
					// Copied as given. This can be negative when the line is unknown.
					errInfo.stackTrace[i].lineNumber = ste[i].getLineNumber();
				}
			}
			// If the trace overflows the buffer, the write is rolled back to this position. The
			// error is then sent again with only its message.
			int start = buffer.position();
			try {
				writeResponse(errInfo);
			} catch (ProtocolException tooLong) {
				// a trace too long for the frame is sent without its frames
				((Buffer) buffer).position(start);
				errInfo.stackTrace = null;
				writeResponse(errInfo);
			}
		}
	}
}
