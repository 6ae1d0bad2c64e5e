/*
 * Client for the remote service on a fixed port of the given host. Each of the four calls opens a
 * new RequestChannel, sends one frame, reads one reply and disconnects. A request holds the
 * clientId as leastBits then mostBits, a zero int, the Command code and a string argument. The
 * reply starts with an error record, which ResponseReader throws as ProtocolException.
 */
package com.dalvolia.upload;

import java.util.UUID;

public final class WashClient implements RemoteService {

	public ClientRef ref = new ClientRef(this);

	private String host;
	private int port;
	/**
	 * Random for each instance and sent with every request, so all calls made through one
	 * WashClient carry the same id.
	 */
	private Guid clientId;

	public WashClient(final String set_host) {
		host = set_host;
		port = 20940;
		final UUID uuid = UUID.randomUUID();
		clientId = new Guid(uuid.getLeastSignificantBits(),
				uuid.getMostSignificantBits());
	}

	/**
	 * Returns the server's string for this MD5; UploadTask treats a non-null result as a finished
	 * URL and skips the upload. A 32-character md5 makes a 64-byte frame (4 length, 8 + 8 id, 4
	 * zero, 4 code, 4 + 32 string), with 60 written into the length field.
	 */
	public final String checkCache(final String fileMd5) throws ProtocolException {
		final RequestChannel channel = new RequestChannel(this, host, port);
		channel.connect();
		String result;
		try {
			final RequestBuilder requestBuilder = new RequestBuilder();
			final ResponseReader responseReader = new ResponseReader();

			requestBuilder.writeLong(clientId.leastBits);
			requestBuilder.writeLong(clientId.mostBits);
			requestBuilder.writeInt(0);
			requestBuilder.writeInt(Command.IYunXi$checkCache.code);

			requestBuilder.writeString(fileMd5);

			channel.send(requestBuilder.buffer);

			channel.receive(responseReader.buffer);
			responseReader.readAndThrowRemoteError();

			result = responseReader.readString();
		} catch (ProtocolException e) {
			// Disconnects before rethrowing, so a failed call still closes its socket.
			channel.disconnect();
			throw e;
		}
		channel.disconnect();
		return result;
	}

	/**
	 * Sends the uploaded task id to the server; UploadTask ignores the returned string.
	 */
	public final String submit(final String taskId) throws ProtocolException {
		final RequestChannel channel = new RequestChannel(this, host, port);
		channel.connect();
		String result;
		try {
			final RequestBuilder requestBuilder = new RequestBuilder();
			final ResponseReader responseReader = new ResponseReader();

			requestBuilder.writeLong(clientId.leastBits);
			requestBuilder.writeLong(clientId.mostBits);
			requestBuilder.writeInt(0);
			requestBuilder.writeInt(Command.IYunXi$submit.code);

			requestBuilder.writeString(taskId);

			channel.send(requestBuilder.buffer);

			channel.receive(responseReader.buffer);
			responseReader.readAndThrowRemoteError();

			result = responseReader.readString();
		} catch (ProtocolException e) {
			channel.disconnect();
			throw e;
		}
		channel.disconnect();
		return result;
	}

	/**
	 * Here the payload after the error record is a bare int, not a string; UploadTask treats 4 and
	 * 5 as final.
	 */
	public final int getStatus(final String taskId) throws ProtocolException {
		final RequestChannel channel = new RequestChannel(this, host, port);
		channel.connect();
		int result;
		try {
			final RequestBuilder requestBuilder = new RequestBuilder();
			final ResponseReader responseReader = new ResponseReader();

			requestBuilder.writeLong(clientId.leastBits);
			requestBuilder.writeLong(clientId.mostBits);
			requestBuilder.writeInt(0);
			requestBuilder.writeInt(Command.IYunXi$getStatus.code);

			requestBuilder.writeString(taskId);

			channel.send(requestBuilder.buffer);

			channel.receive(responseReader.buffer);
			responseReader.readAndThrowRemoteError();
			result = responseReader.buffer.getInt();
		} catch (ProtocolException e) {
			channel.disconnect();
			throw e;
		}
		channel.disconnect();
		return result;
	}

	/**
	 * UploadTask calls this once getStatus reports 4 and passes the result to the listener.
	 */
	public final String getWashedUrl(final String taskId)
			throws ProtocolException {
		final RequestChannel channel = new RequestChannel(this, host, port);
		channel.connect();
		String result;
		try {
			final RequestBuilder requestBuilder = new RequestBuilder();
			final ResponseReader responseReader = new ResponseReader();

			requestBuilder.writeLong(clientId.leastBits);
			requestBuilder.writeLong(clientId.mostBits);
			requestBuilder.writeInt(0);
			requestBuilder.writeInt(Command.IYunXi$getWashedUrl.code);

			requestBuilder.writeString(taskId);

			channel.send(requestBuilder.buffer);

			channel.receive(responseReader.buffer);
			responseReader.readAndThrowRemoteError();
			result = responseReader.readString();
		} catch (ProtocolException e) {
			channel.disconnect();
			throw e;
		}
		channel.disconnect();
		return result;
	}
}
