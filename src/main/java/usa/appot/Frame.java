package usa.appot;

import java.nio.ByteBuffer;

/**
 * Anything that can write a length-prefixed frame.
 */
abstract class Frame {
	private Frame() {
	}

	Frame(byte b) {
		this();
	}

	public abstract void writeFrame(ByteBuffer b ) throws ProtocolException;
}
