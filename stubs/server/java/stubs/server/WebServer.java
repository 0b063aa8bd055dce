/*
 * Stands in for the web front of accounts.google.com and maps.googleapis.com (see Main): a minimal HTTP/1.1
 * server on a plain or TLS server socket, one request per connection, handing /o/oauth2/* to OAuthService
 * and /maps/api/* to MapsService, with the query and a form body read as parameters. Not
 * com.sun.net.httpserver: that refuses with 400 the unencoded '|' the app sends in the static-map query.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class WebServer implements Runnable {
	final ServerSocket socket;

	WebServer(ServerSocket socket) {
		this.socket = socket;
		Main.daemon(this, "web-stub " + socket.getLocalPort());
	}

	public void run() {
		try {
			for (;;) {
				Socket s = socket.accept();
				Main.daemon(() -> serve(s), "web-stub request");
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	static void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] request = line(in).split(" ");
			int length = 0;
			for (String h; !(h = line(in)).isEmpty();) {
				if (h.regionMatches(true, 0, "content-length:", 0, 15)) {
					length = Integer.parseInt(h.substring(15).trim());
				} else if (h.regionMatches(true, 0, "expect: 100-continue", 0, 20)) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes());
				}
			}
			String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
			int q = request[1].indexOf('?');
			String path = q < 0 ? request[1] : request[1].substring(0, q);
			Map<String, String> p = params(q < 0 ? "" : request[1].substring(q + 1));
			p.putAll(params(body));
			Reply r = path.startsWith("/o/oauth2/") ? OAuthService.handle(path, p)
					: path.startsWith("/maps/api/") ? MapsService.handle(path, p) : null;
			if (r == null) {
				r = Reply.of(404, "text/plain", "Not Found");
			}
			String status = r.code == 200 ? "OK" : r.code == 302 ? "Found" : r.code == 400 ? "Bad Request" : "Not Found";
			out.write(("HTTP/1.1 " + r.code + " " + status + "\r\nContent-Type: " + r.type + "\r\nContent-Length: "
					+ r.body.length + (r.location == null ? "" : "\r\nLocation: " + r.location)
					+ "\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			if (!request[0].equals("HEAD")) {
				out.write(r.body);
			}
			out.flush();
		} catch (Exception e) {
			// a broken request or connection ends that request only
		}
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0 && c != '\n';) {
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString("ISO-8859-1");
	}

	static Map<String, String> params(String raw) {
		Map<String, String> p = new HashMap<>();
		for (String kv : raw.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) {
				p.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
			}
		}
		return p;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** One HTTP answer. */
	static final class Reply {
		final int code;
		final String type, location;
		final byte[] body;

		Reply(int code, String type, byte[] body, String location) {
			this.code = code;
			this.type = type;
			this.body = body;
			this.location = location;
		}

		static Reply of(int code, String type, String text) {
			return new Reply(code, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8), null);
		}
	}
}
