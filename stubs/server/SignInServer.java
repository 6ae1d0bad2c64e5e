/*
 * Stand-in for the sign-in service at /xcloud/UserLogin (not rebuilt; written from its callers): RegActy
 * registers and checks accounts over http at www.regservice.example (method=reg, method=checkaccount), and
 * UserLoginActy logs in over https at www.appvendor.example (method=login). It keeps the accounts
 * registered during the run and answers each form POST with the little-endian int32 code that
 * RegisterResultHandler and LoginResultHandler read: reg 7 ok, 1 account exists, 2 mobile exists, 3 e-mail
 * exists; checkaccount 1 exists, 11 free; login 9 ok, 10 fail. The https side serves a certificate for
 * www.appvendor.example made at start with keytool; the JVM trusts it through javax.net.ssl.trustStore.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SignInServer implements HttpHandler {
	/** An account as method=reg sent it. */
	public static final class Account {
		public final String account, password, mobile, email, area;

		Account(Map<String, String> form) {
			account = form.get("customAccount");
			password = form.get("customLoginPwd");
			mobile = form.getOrDefault("customMobile", "");
			email = form.getOrDefault("customEmail", "");
			area = form.get("customArea");
		}
	}

	/** The accounts registered during the run, by account name. */
	public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private static final String PASS = "signin";
	private static SignInServer instance;

	private SignInServer() {
	}

	/** Starts the https side on www.appvendor.example:443 and returns the handler for the http side. */
	public static synchronized SignInServer start() {
		if (instance != null)
			return instance;
		instance = new SignInServer();
		try {
			File store = makeCertificate();
			System.setProperty("javax.net.ssl.trustStore", store.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", PASS);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				ks.load(in, PASS.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASS.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(
					new InetSocketAddress(InetAddress.getByName("www.appvendor.example"), 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/xcloud/UserLogin", instance);
			https.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return instance;
	}

	/** A self-signed key pair for www.appvendor.example in a new PKCS12 file (also the JVM's trust store). */
	private static File makeCertificate() throws IOException, InterruptedException {
		File dir = Files.createTempDirectory("signin").toFile();
		File store = new File(dir, "signin.p12");
		dir.deleteOnExit();
		store.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "signin", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "7", "-dname", "CN=www.appvendor.example", "-ext", "SAN=dns:www.appvendor.example",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASS, "-keypass", PASS)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
		return store;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Integer code = answer(MarketServer.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		if (code == null) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] reply = MarketServer.reply(code);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** The reply code for a request, or null for a method the service has not. */
	private static synchronized Integer answer(Map<String, String> form) {
		String method = String.valueOf(form.get("method"));
		switch (method) {
		case "checkaccount":
			return accounts.containsKey(String.valueOf(form.get("customAccount"))) ? 1 : 11;
		case "reg": {
			Account a = new Account(form);
			if (a.account == null || a.password == null)
				return null;
			if (accounts.containsKey(a.account))
				return 1;
			for (Account other : accounts.values())
				if (a.mobile.length() > 0 && a.mobile.equals(other.mobile))
					return 2;
			for (Account other : accounts.values())
				if (a.email.length() > 0 && a.email.equalsIgnoreCase(other.email))
					return 3;
			accounts.put(a.account, a);
			return 7;
		}
		case "login": {
			Account a = accounts.get(String.valueOf(form.get("customName")));
			return a != null && a.password.equals(form.get("customLoginPwd")) ? 9 : 10;
		}
		default:
			return null;
		}
	}
}
