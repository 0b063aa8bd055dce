/*
 * Stands in for the outside servers the app talks to, all on 127.0.0.1 (stubs/hosts points the app's fixed
 * host names there): HTTPS port 443 for accounts.google.com (OAuth sign-in, OAuthService) and
 * maps.googleapis.com (directions, MapsService), HTTP port 80 for maps.googleapis.com (static map) and
 * port 5222 for the chat server talk.google.com (XMPP, XmppServer).
 *
 * Ports can be moved with -Dstubs.https.port, -Dstubs.http.port and -Dstubs.xmpp.port. The TLS key and
 * certificate come from the PKCS12 key store that the build makes and that the JVM also trusts:
 * -Djavax.net.ssl.trustStore (default target/stubs.p12) with -Djavax.net.ssl.trustStorePassword (default
 * changeit).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Main {
	public static final String HOST = "127.0.0.1";
	static WebServer https, http;
	static XmppServer xmpp;

	/** Starts all services; does nothing when they already run in this JVM. */
	public static synchronized void start() throws IOException, GeneralSecurityException {
		if (xmpp != null || System.getProperty("stubs.server.running") != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stubs.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		InetAddress lo = InetAddress.getByName(HOST);
		// Ports held by another process (another test run on this machine) are waited for, up to five minutes.
		for (long until = System.currentTimeMillis() + 300000;;) {
			try {
				https = new WebServer(tls.getServerSocketFactory().createServerSocket(port("stubs.https.port", 443), 50, lo));
				http = new WebServer(new ServerSocket(port("stubs.http.port", 80), 50, lo));
				xmpp = new XmppServer(new ServerSocket(port("stubs.xmpp.port", 5222), 50, lo), tls);
				break;
			} catch (IOException e) {
				stop();
				if (!(e instanceof BindException) || System.currentTimeMillis() > until) {
					throw e;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		System.setProperty("stubs.server.running", "true");
	}

	/** Closes the listening sockets and the open XMPP connections of the services this JVM started. */
	public static synchronized void stop() {
		if (https != null) {
			https.close();
		}
		if (http != null) {
			http.close();
		}
		if (xmpp != null) {
			xmpp.close();
			System.clearProperty("stubs.server.running");
		}
		https = http = null;
		xmpp = null;
	}

	/**
	 * Signs email in through the sign-in stand-in's own endpoints (the auth page's sign-in, then the token
	 * endpoint's authorization_code grant) and returns {access_token, refresh_token, expires_in}. Needs the
	 * hosts file and trust store settings.
	 */
	public static String[] signIn(String email) throws IOException {
		String base = "https://accounts.google.com:" + port("stubs.https.port", 443) + "/o/oauth2/";
		HttpURLConnection c = (HttpURLConnection) new URL(base + "auth?redirect_uri=http%3A%2F%2Flocalhost%2F&email="
				+ URLEncoder.encode(email, "UTF-8")).openConnection();
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		c = (HttpURLConnection) new URL(base + "token").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("grant_type=authorization_code&code=" + location.substring(location.indexOf("code=") + 5)).getBytes());
		}
		ByteArrayOutputStream json = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(json);
		}
		String s = json.toString("UTF-8");
		return new String[] { field(s, "access_token"), field(s, "refresh_token"), field(s, "expires_in") };
	}

	public static void main(String[] args) throws Exception {
		start();
		Runtime.getRuntime().addShutdownHook(new Thread(Main::stop));
		System.out.println("stand-ins on " + HOST + ": https " + port("stubs.https.port", 443) + ", http "
				+ port("stubs.http.port", 80) + ", xmpp " + port("stubs.xmpp.port", 5222));
		Thread.currentThread().join();
	}

	static int port(String property, int port) {
		return Integer.getInteger(property, port);
	}

	static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
