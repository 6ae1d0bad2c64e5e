package usa.appot;

import java.nio.ByteBuffer;

/**
 * this is for service, a wrapper for the asked input
 */

final class Input {
	/**
	 * Has a fixed 8192-byte capacity. readFrame rejects any frame body larger than this.
	 */
	ByteBuffer buffer;
	private Input() {
		buffer = ByteBuffer.allocate(8192);
	}
	Input(byte b){
		this();
	}
	
	public final String readString() throws ProtocolException {
			// Strings are an int byte count followed by UTF-8 bytes. A count of -1 means null.
			int length = buffer.getInt();
			if (length == -1) {
				return null;
			} else {
				byte[] bytes = new byte[length];
				buffer.get(bytes);
				try {
					return new String(bytes, "utf-8");
				} catch (Throwable e) {
					throw new ProtocolException(e);
				}
			}
	}
	
}
