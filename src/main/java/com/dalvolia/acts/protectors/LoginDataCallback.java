/*
 * Takes the login reply buffer and hands the int at its current position to the login result
 * handler as arg1; the read advances the position by four bytes and the rest is left unread.
 */
package com.dalvolia.acts.protectors;

import android.os.Message;

import com.dalvolia.modules.DataReceiver;

import java.nio.ByteBuffer;

final class LoginDataCallback implements DataReceiver {

	final UserLoginActy activity;
	
	LoginDataCallback(UserLoginActy act) { activity = act; }
	
	/**
	 * Forwards the leading result code to the login handler.
	 */
	@Override
	public final void receive(ByteBuffer value) {
		int msgCode = value.getInt();
		Message msg = activity.resultHandler.obtainMessage();
		msg.arg1 = msgCode;
		activity.resultHandler.sendMessage(msg);
	}
}
