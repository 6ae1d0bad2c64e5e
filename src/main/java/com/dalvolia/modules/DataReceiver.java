package com.dalvolia.modules;

import java.nio.ByteBuffer;

/**
 * 接收 PostThread 的应答数据
 */
public interface DataReceiver {
	/**
	 * Implementations read from buf; this interface fixes no byte order or framing.
	 */
	void receive(ByteBuffer buf);
}
