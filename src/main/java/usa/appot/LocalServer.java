package usa.appot;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.net.SocketTimeoutException;

/**
 * Accepts connections on the abstract local socket with the given name. Each connection is handed
 * to its own ClientConnection thread.
 */
public abstract class LocalServer extends BaseServer {
	boolean stopped = false;
	public ThreadLocal pids;
	public ThreadLocal uids;
	LocalServerSocket serverSocket;
	private String name;

	public LocalServer(String name) {
		this.pids = new PidHolder(this);
		this.uids = new UidHolder(this);
		this.name = name;
	}

	public final void start() throws ProtocolException {
		try {
			serverSocket = new LocalServerSocket(name);
			new Thread(this).start();
		} catch (Throwable e) {
			throw new ProtocolException(e);
		}

	}

	/**
	 * main calling thread, listening, dispatching
	 */
	public void run() {
		// Accept errors are ignored so the loop keeps running. stopped is checked only between
		// accepts.
		while (!stopped) {
			LocalSocket client;
			
			try {
				client = serverSocket.accept();
				//self started in the construction
				new ClientConnection(this, client);
			}catch (SocketTimeoutException e) {
			} catch (Throwable e) {
			}
		}
		try {
			// The socket is closed only after the loop ends.
			serverSocket.close();
		} catch (Throwable e) {
		}

	}

}
