/*
 * Starts the stand-in servers of stubs/ once per JVM, on the addresses stubs/hosts gives the code's host
 * names (127.0.0.1). Plain HTTP for all of the code's hosts shares port 80; each stand-in serves its paths.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class Stubs {
	private static HttpServer http;

	private Stubs() {
	}

	public static synchronized void start() {
		if (http != null)
			return;
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.appmarket.example"), 80), 0);
			MarketServer market = new MarketServer();
			http.createContext("/static/", market);
			http.createContext("/AppSearch/", market);
			http.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
