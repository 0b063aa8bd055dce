/*
 * Part of the chat server stand-in (XmppServer, for talk.google.com): splits a client's XML stream into the
 * stream header and its top-level stanzas, each returned as the raw text the client sent, so that payloads
 * pass on untouched.
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

final class StanzaReader {
	private final Reader in;
	private boolean opened;
	/** Whether next() returned a stream header. */
	boolean header;

	StanzaReader(InputStream in) {
		this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	/** Expects a new stream header (the stream restart after SASL). */
	void reset() {
		opened = false;
	}

	/** The next stream header or stanza; null when the client closes the stream. */
	String next() throws IOException {
		StringBuilder sb = null;
		int depth = 0;
		header = false;
		for (int c; (c = in.read()) >= 0;) {
			if (c != '<') {
				if (sb != null) {
					sb.append((char) c);
				}
				continue;
			}
			String tag = tag();
			char k = tag.charAt(1);
			if (k == '?' || tag.startsWith("<!--")) {
				continue;
			}
			if (!opened && k != '/' && k != '!') {
				opened = header = true;
				return tag;
			}
			if (sb == null) {
				if (k == '/') {
					return null;
				}
				sb = new StringBuilder();
			}
			sb.append(tag);
			depth += k == '/' ? -1 : k == '!' || tag.endsWith("/>") ? 0 : 1;
			if (depth == 0) {
				return sb.toString();
			}
		}
		return null;
	}

	/** The rest of a tag, comment or CDATA section whose '<' was read. */
	private String tag() throws IOException {
		StringBuilder t = new StringBuilder("<");
		char quote = 0;
		for (int c; (c = in.read()) >= 0;) {
			t.append((char) c);
			int n = t.length();
			if (n > 3 && t.charAt(1) == '!') {
				String end = t.charAt(2) == '-' ? "-->" : "]]>";
				if (n > (end.equals("-->") ? 6 : 11) && t.indexOf(end, n - 3) == n - 3) {
					return t.toString();
				}
			} else if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = (char) c;
			} else if (c == '>') {
				return t.toString();
			}
		}
		throw new EOFException();
	}
}
