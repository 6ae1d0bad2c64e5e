package usa.appot;

import java.nio.ByteBuffer;

/**
 * this is for service, a wrapper for the asked input
 */

final class Input {
	ByteBuffer buffer;
	private Input() {
		buffer = ByteBuffer.allocate(8192);
	}
	Input(byte b){
		this();
	}
	
	public final String readString() throws ProtocolException {
			int i = buffer.getInt();
			if (i == -1) {
				return null;
			} else {
				byte[] abyte0 = new byte[i];
				buffer.get(abyte0);
				try {
					return new String(abyte0, "utf-8");
				} catch (Throwable e) {
					throw new ProtocolException(e);
				}
			}
	}
	
}
