/*
 * Stand-in for the device's local socket (see ShadowLocalServerSocket), over a loopback TCP socket.
 * On a device the kernel hands the server the peer's credentials (pid, uid, gid); here a client
 * states its own with setCredentials before connect (by default those of this process), and the
 * server side reads them, keyed by the client's port, through getPeerCredentials.
 */
package host;

import android.net.Credentials;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	/** client port -> credentials of the client */
	static final Map<Integer, Credentials> clients = new ConcurrentHashMap<>();
	private Socket socket;
	private Credentials own = new Credentials(Process.myPid(), Process.myUid(), 0);

	/** A client's process: the pid and uid the server will see. */
	public void setCredentials(int pid, int uid) {
		own = new Credentials(pid, uid, uid);
	}

	void accepted(Socket socket) {
		this.socket = socket;
	}

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		int port = ShadowLocalServerSocket.portOf(endpoint.getName());
		socket = new Socket();
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		clients.put(socket.getLocalPort(), own);
		socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	@Implementation
	protected void connect(LocalSocketAddress endpoint, int timeout) throws IOException {
		connect(endpoint);
	}

	@Implementation
	protected Credentials getPeerCredentials() throws IOException {
		Credentials peer = clients.get(socket.getPort());
		if (peer == null)
			throw new IOException("no peer credentials");
		return peer;
	}

	@Implementation
	protected InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Implementation
	protected OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Implementation
	protected boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	@Implementation
	protected void close() throws IOException {
		if (socket == null)
			return;
		if (socket.getLocalPort() > 0 && clients.get(socket.getLocalPort()) == own)
			clients.remove(socket.getLocalPort());
		socket.close();
	}
}
