/*
 * TCP transport for FramedChannel. connect opens a socket to the given host and port with a
 * 30-second read timeout, and the stream getters hand its streams to send and receive. disconnect
 * closes the socket. connect must run first, because until then socket is null and the getters
 * fail; WashClient uses each channel for a single request.
 */
package com.dalvolia.upload;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class RequestChannel extends FramedChannel {

	final WashClient client;

	private String host;
	private int port;
	private Socket socket = null;
	private int timeout = 30000;

	public RequestChannel(final WashClient set_client, final String set_host,
			final int set_port) {
		client = set_client;
		host = set_host;
		port = set_port;
	}

	/**
	 * Only the cause's message is kept in the ProtocolException.
	 */
	public final void connect() throws ProtocolException {
		try {
			socket = new Socket(host, port);
			socket.setSoTimeout(timeout);
		} catch (Throwable e) {
			throw new ProtocolException(e.getMessage());
		}
	}

	/**
	 * Close errors are ignored, so callers can disconnect on both the success and the failure
	 * path.
	 */
	public final void disconnect() {
		try {
			socket.close();
		} catch (Throwable e) {
		}
	}

	@Override
	final OutputStream openOutputStream() throws ProtocolException {
		OutputStream outputStream = null;
		try {
			outputStream = socket.getOutputStream();
		} catch (Throwable e) {
			throw new ProtocolException("open network outpustream error "
					+ e.getMessage());
		}
		return outputStream;
	}

	@Override
	final InputStream openInputStream() throws ProtocolException {
		InputStream inputStream = null;
		try {
			inputStream = socket.getInputStream();
		} catch (Throwable e) {
			throw new ProtocolException("open network outpustream error "
					+ e.getMessage());
		}
		return inputStream;
	}
}
