/*
 * Raw upload stream to a fixed port on the host, with a 30-second read timeout. Callers run
 * sendCommand first, which announces the task id and size and learns how much the server already
 * holds. They then call writeBytes for the rest of the file, then isAcknowledged, then close. All
 * ints travel least significant byte first through LittleEndianIo.
 */
package com.dalvolia.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class Connection {

	/**
	 * Count of file bytes the server already has, set by sendCommand; the upload resumes from this
	 * offset.
	 */
	public int resumeOffset = 0;

	private Socket socket = null;
	private InputStream input = null;
	private OutputStream output = null;

	public Connection(final String netloc) throws IOException {
		socket = new Socket(netloc, 20769);
		socket.setSoTimeout(30000);
		input = socket.getInputStream();
		output = socket.getOutputStream();
	}

	public final void sendCommand(final String taskId, final int size)
			throws IOException {
		try {
			final byte[] taskIdBytes = taskId.getBytes("utf-8");
			LittleEndianIo.writeInt(output, taskIdBytes.length);
			output.write(taskIdBytes);
			LittleEndianIo.writeInt(output, size);
			resumeOffset = LittleEndianIo.readInt(input);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IOException();
		}
	}

	public final void writeBytes(final byte[] bytes, final int count)
			throws IOException {
		output.write(bytes, 0, count);
	}

	/**
	 * True only when the server answers with int 0; a read error also yields false.
	 */
	public final boolean isAcknowledged() {
		boolean result = false;
		try {
			if (LittleEndianIo.readInt(input) == 0) {
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public final void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
