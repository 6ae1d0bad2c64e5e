package usa.appot;

import java.nio.ByteBuffer;

abstract class Frame {
	private Frame() {
	}

	Frame(byte b) {
		this();
	}

	public abstract void write2(ByteBuffer b ) throws ProtocolException;
}
