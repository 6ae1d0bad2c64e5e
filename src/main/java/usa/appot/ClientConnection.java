package usa.appot;

import android.net.LocalSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles one connection on its own thread: it reads one request frame, dispatches it, writes one
 * reply and closes the socket.
 */
final class ClientConnection extends Transport implements Runnable {
	private LocalSocket socket;
	final LocalServer server;

	public ClientConnection(LocalServer owner, LocalSocket socket) {
		super((byte) 0);
		this.server = owner;
		this.socket = socket;
		new Thread(this).start();
	}

	@Override
	final OutputStream output() throws ProtocolException {
		try {
			return socket.getOutputStream();
		} catch (Throwable e) {
			throw new ProtocolException(e);
		}
	}

	@Override
	final InputStream input() throws ProtocolException {
		try {
			return socket.getInputStream();
		} catch (Throwable e) {
			throw new ProtocolException(e);
		}
	}

	public final void run() {
		try {
			// pids and uids are thread-locals, so each connection thread sees only its own caller.
			// When the credentials cannot be read they keep their initial value of -1.
			server.pids.set(Integer.valueOf(socket.getPeerCredentials()
					.getPid()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			server.uids.set(Integer.valueOf(socket.getPeerCredentials()
					.getUid()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			Input in = new Input((byte) 0);
			//content into in.buffer
			readFrame(in.buffer);
			// The body starts with a 16-byte id, low half first, then a 4-byte mode. The opcode
			// follows and is read by the dispatcher.
			long idlo = in.buffer.getLong();
			long idhi = in.buffer.getLong();
			LongPair id = new LongPair(idlo, idhi);
			//check mode, 0 is invoke mode
			int mode = in.buffer.getInt();
			if (mode != 0) {
				throw new ProtocolException("only invoke mode supported in threaded service " + mode);
			}
			Dispatcher dispatcher = new Dispatcher((byte) 0);
			Output out = dispatcher.dispatch(in, this.server);
	
			writeFrame(out.buffer);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
