/*
 * Stand-in for the device's local (Unix-domain, abstract namespace) server socket, which Robolectric
 * lacks ("socket not created"). The name space is this JVM, as a device's is its kernel: a name is bound
 * to a loopback TCP socket on an ephemeral port, and a second bind of a bound name fails, as on a device,
 * until the first socket is closed. Accepted connections are LocalSockets (see ShadowLocalSocket).
 */
package host;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
	/** bound name -> its socket */
	static final Map<String, ShadowLocalServerSocket> bound = new HashMap<>();
	private ServerSocket server;
	private String name;

	@Implementation
	protected void __constructor__(String name) throws IOException {
		synchronized (bound) {
			if (bound.containsKey(name))
				throw new IOException("Address already in use: " + name);
			server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			this.name = name;
			bound.put(name, this);
		}
	}

	static int portOf(String name) throws IOException {
		synchronized (bound) {
			ShadowLocalServerSocket socket = bound.get(name);
			if (socket == null)
				throw new IOException("Connection refused: " + name);
			return socket.server.getLocalPort();
		}
	}

	@Implementation
	protected LocalSocket accept() throws IOException {
		LocalSocket socket = new LocalSocket();
		((ShadowLocalSocket) Shadow.extract(socket)).accepted(server.accept());
		return socket;
	}

	@Implementation
	protected LocalSocketAddress getLocalSocketAddress() {
		return new LocalSocketAddress(name);
	}

	@Implementation
	protected void close() throws IOException {
		synchronized (bound) {
			bound.remove(name, this);
		}
		server.close();
	}
}
