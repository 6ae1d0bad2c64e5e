package usa.appot;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Frames are a 4-byte length header followed by that many body bytes.
 */
abstract class Transport extends Frame {

	private Transport(){
		super((byte) 0);
	}
	Transport(byte b){
		this();
	}
	
	@Override
	public final void writeFrame(ByteBuffer b) throws ProtocolException {
		try {
			// The buffer is written from index 0 up to its position. For example, a 20-byte body
			// ends at position 24 and gets a header of 20.
			int n = b.position();
			// write header
			b.putInt(0, n - 4);
			// write to stream
			OutputStream stream = output();
			stream.write(b.array(), 0, n);
		} catch (Throwable e) {
			throw new ProtocolException(e);
		}
	}
	
	abstract OutputStream output()
			throws ProtocolException;

	private void readFully(ByteBuffer b, int n) throws ProtocolException {
		// Rejects negative lengths and bodies longer than the space left in the buffer.
		if (n < 0 || n > b.remaining())
			throw new ProtocolException("invalid frame length " + n);
		byte[] bytes = new byte[n];
		int len = bytes.length;
		int off = len;
		while(len > 0){
			try {
				int r = input().read(bytes, off - len, len);
				// A read of 0 or less means the stream has ended. A short frame is then reported
				// as broken.
				if(r <= 0) break;
				len -= r;
			} catch (Throwable e) {
				throw new ProtocolException(e);
			}
		}
		if(len>0)
			throw new ProtocolException("readFully broken");
		b.put(bytes);
	}

	abstract InputStream input()
			throws ProtocolException ;

	public final void readFrame(ByteBuffer b) throws ProtocolException {
		try {
			// read header
			readFully(b, 4);
			((Buffer) b).position(0);
			int n = b.getInt();
			((Buffer) b).position(0);
			readFully(b, n);
			((Buffer) b).position(0);
		} catch (Throwable e) {
			throw new ProtocolException(e);
		}
	}

}
