/*
 * Stands in for the chat server talk.google.com (XMPP on port 5222): stream and features, STARTTLS, SASL
 * X-OAUTH2 (payload "\0user\0token", accepted only for an unexpired access token OAuthService issued to that
 * user), resource bind and session, roster get/set with pushes, presence broadcast to subscribed contacts and
 * the subscribe / subscribed / unsubscribe / unsubscribed handshake with roster updates, vCard get/set, XMPP
 * ping, and routing of message and iq stanzas, their payloads untouched and 'from' set to the sender, to the
 * addressee's connected resources (bare jid: all, full jid: that one). Messages for a user with no resource
 * wait for the next initial presence; so do subscription requests until they are answered. State lives in
 * memory only.
 */
package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Less than a full chat server: only STARTTLS, which is required, and then SASL X-OAUTH2 are
 * offered, and there is no compression, roster versioning, blocking or privacy lists. Any address
 * holding an access token from OAuthService is an account, so messages to an address that never
 * signed in are queued rather than refused.
 */
final class XmppServer implements Runnable {
	static final String ROSTER = "jabber:iq:roster", VCARD = "vcard-temp";
	final ServerSocket socket;
	final SSLContext tls;
	final Set<Conn> conns = new HashSet<>();
	/** bare jid → bound connections, roster, vCard, waiting messages, waiting subscription requests (by sender). */
	final Map<String, List<Conn>> online = new HashMap<>();
	final Map<String, Map<String, Item>> rosters = new HashMap<>();
	final Map<String, String> vcards = new HashMap<>();
	final Map<String, List<String>> offline = new HashMap<>();
	final Map<String, Map<String, String>> requests = new HashMap<>();
	int ids;

	XmppServer(ServerSocket socket, SSLContext tls) {
		this.socket = socket;
		this.tls = tls;
		Main.daemon(this, "xmpp-stub");
	}

	public void run() {
		try {
			for (;;) {
				Conn c = new Conn(socket.accept());
				synchronized (this) {
					conns.add(c);
				}
				Main.daemon(c, "xmpp-stub connection");
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	synchronized void close() {
		try {
			socket.close();
			for (Conn c : conns) {
				c.socket.close();
			}
		} catch (IOException e) {
		}
	}

	/** One roster entry; groups are kept as their XML. */
	static final class Item {
		final String jid;
		String name, sub = "none", groups = "";
		boolean ask;

		Item(String jid) {
			this.jid = jid;
		}

		String xml() {
			return "<item jid='" + Main.esc(jid) + "'" + (name == null ? "" : " name='" + Main.esc(name) + "'")
					+ " subscription='" + sub + "'" + (ask ? " ask='subscribe'" : "") + ">" + groups + "</item>";
		}
	}

	final class Conn implements Runnable {
		Socket socket;
		OutputStream out;
		StanzaReader in;
		boolean secure;
		String user, jid, domain = "gmail.com", presence;
		final List<Object[]> outbox = new ArrayList<>();

		Conn(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = socket.getOutputStream();
				in = new StanzaReader(socket.getInputStream());
				for (String s; (s = in.next()) != null; flush()) {
					if (in.header) {
						open(s);
						continue;
					}
					Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new StringReader(s))).getDocumentElement();
					if (jid == null) {
						if (!negotiate(e)) {
							break;
						}
						continue;
					}
					synchronized (XmppServer.this) {
						stanza(e, s);
					}
				}
				send("</stream:stream>");
			} catch (Exception e) {
				// the connection ends
			} finally {
				synchronized (XmppServer.this) {
					conns.remove(this);
					if (jid != null) {
						online.get(user).remove(this);
						if (presence != null) {
							broadcast("<presence type='unavailable'/>", false);
						}
					}
				}
				flush();
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		void open(String header) throws IOException {
			Matcher m = Pattern.compile("\\sto\\s*=\\s*['\"]([^'\"]+)").matcher(header);
			domain = m.find() ? m.group(1) : domain;
			send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " from='" + Main.esc(domain) + "' id='" + OAuthService.fresh() + "' version='1.0'><stream:features>"
					+ (!secure ? "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>"
							: user == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>X-OAUTH2</mechanism></mechanisms>"
									: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
					+ "</stream:features>");
		}

		/** STARTTLS, SASL and bind; false ends the connection. */
		boolean negotiate(Element e) throws IOException {
			String name = e.getTagName();
			if (name.equals("starttls") && !secure) {
				send("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
				SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
				s.setUseClientMode(false);
				s.startHandshake();
				socket = s;
				out = s.getOutputStream();
				in = new StanzaReader(s.getInputStream());
				secure = true;
				return true;
			}
			if (name.equals("auth") && secure && user == null) {
				String[] p = new String(Base64.getDecoder().decode(e.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
				String who = p.length != 3 ? null : bare(p[1].contains("@") ? p[1] : p[1] + "@" + domain);
				String owner = p.length != 3 ? null : OAuthService.userOf(p[2]);
				if ("X-OAUTH2".equals(e.getAttribute("mechanism")) && who != null && owner != null && who.equals(bare(owner))) {
					user = who;
					in.reset();
					send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
					return true;
				}
				send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
				return false;
			}
			Element bind = child(e, "bind");
			if (name.equals("iq") && user != null && bind != null) {
				Element r = child(bind, "resource");
				// An empty or missing resource becomes the fixed "stub" rather than a generated
				// unique one, so two such binds get stub and stub.2.
				String res = r == null || r.getTextContent().trim().isEmpty() ? "stub" : r.getTextContent().trim();
				synchronized (XmppServer.this) {
					List<Conn> mine = online.computeIfAbsent(user, k -> new ArrayList<>());
					jid = user + "/" + res;
					for (int i = 2; targets(jid, false).size() > 0; i++) {
						jid = user + "/" + res + "." + i;
					}
					mine.add(this);
				}
				send("<iq type='result' id='" + Main.esc(e.getAttribute("id")) + "' to='" + Main.esc(jid)
						+ "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + Main.esc(jid) + "</jid></bind></iq>");
				return true;
			}
			send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error>");
			return false;
		}

		void stanza(Element e, String raw) throws Exception {
			String name = e.getTagName(), to = attr(e, "to"), type = attr(e, "type");
			// A message to any bare jid without a bound resource is stored, whether or not that
			// account ever signed in. It is later handed over with only its from set and no delay
			// element added.
			if (name.equals("message") && to != null && !route(raw, to, jid, true) && !"error".equals(type)) {
				offline.computeIfAbsent(bare(to), k -> new ArrayList<>()).add(stamp(raw, jid));
			} else if (name.equals("presence") && to == null && (type == null || type.equals("unavailable"))) {
				broadcast(raw, type == null);
			} else if (name.equals("presence") && to != null && type != null && type.matches("(un)?subscribed?")) {
				subscription(type, bare(to), raw);
			} else if (name.equals("presence") && to != null && !"probe".equals(type)) {
				route(raw, to, jid, true);
			} else if (name.equals("iq")) {
				iq(e, raw, to, type);
			}
		}

		void iq(Element e, String raw, String to, String type) throws Exception {
			Element q = child(e, null);
			String ns = q == null ? "" : q.getAttribute("xmlns");
			// An iq to another user's bare jid is passed to all of that user's resources instead
			// of being answered by the server on the account's behalf, as RFC 6120 describes. Only
			// vCard requests and iqs to the user's own bare jid are handled here.
			if (to != null && to.contains("@") && (to.contains("/") || !ns.equals(VCARD) && !bare(to).equals(user))) {
				if (!route(raw, to, jid, false) && ("get".equals(type) || "set".equals(type))) {
					reply(e, "error", "<error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>");
				}
				return;
			}
			boolean set = "set".equals(type);
			if (!set && !"get".equals(type)) {
				return;
			}
			// The whole roster is sent on every get. A ver attribute is ignored and no version is
			// returned.
			if (ns.equals(ROSTER) && !set) {
				StringBuilder items = new StringBuilder();
				for (Item i : roster(user).values()) {
					items.append(i.xml());
				}
				reply(e, "result", "<query xmlns='jabber:iq:roster'>" + items + "</query>");
			} else if (ns.equals(ROSTER) && child(q, "item") != null) {
				rosterSet(child(q, "item"));
				reply(e, "result", "");
			} else if (ns.equals(VCARD) && set) {
				Transformer t = TransformerFactory.newInstance().newTransformer();
				t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				StringWriter w = new StringWriter();
				t.transform(new DOMSource(q), new StreamResult(w));
				vcards.put(user, w.toString());
				reply(e, "result", "");
			} else if (ns.equals(VCARD)) {
				reply(e, "result", vcards.getOrDefault(to == null ? user : bare(to), "<vCard xmlns='vcard-temp'/>"));
			} else if (ns.equals("urn:ietf:params:xml:ns:xmpp-session") || ns.equals("urn:xmpp:ping")) {
				reply(e, "result", "");
			} else {
				reply(e, "error", "<error type='cancel'><feature-not-implemented xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>");
			}
		}

		void reply(Element e, String type, String body) {
			String from = attr(e, "to");
			deliver(this, "<iq type='" + type + "' id='" + Main.esc(e.getAttribute("id")) + "' to='" + Main.esc(jid) + "'"
					+ (from == null ? "" : " from='" + Main.esc(from) + "'") + ">" + body + "</iq>");
		}

		void rosterSet(Element it) {
			String c = bare(it.getAttribute("jid"));
			if ("remove".equals(it.getAttribute("subscription"))) {
				Item old = roster(user).remove(c);
				Item gone = new Item(c);
				gone.sub = "remove";
				push(user, gone);
				if (old != null && has(old.sub, "to")) {
					subscription("unsubscribe", c, null);
				}
				if (old != null && has(old.sub, "from")) {
					subscription("unsubscribed", c, null);
				}
				return;
			}
			Item i = item(user, c);
			i.name = it.hasAttribute("name") ? it.getAttribute("name") : null;
			StringBuilder groups = new StringBuilder();
			for (Node n = it.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeName().equals("group")) {
					groups.append("<group>").append(Main.esc(n.getTextContent())).append("</group>");
				}
			}
			i.groups = groups.toString();
			push(user, i);
		}

		/** The subscription handshake from this user to contact c, with the roster updates on both sides. */
		void subscription(String type, String c, String raw) {
			String note = stamp(raw != null ? raw : "<presence type='" + type + "' to='" + Main.esc(c) + "'/>", user);
			Item mine = roster(user).get(c), theirs = roster(c).get(user);
			if (type.equals("subscribe")) {
				mine = item(user, c);
				mine.ask = theirs == null || !has(theirs.sub, "from");
				if (!mine.ask) {
					// approved before: the contact's answer is given at once
					mine.sub = add(mine.sub, "to");
					note = "<presence type='subscribed' from='" + Main.esc(c) + "'/>";
				} else {
					requests.computeIfAbsent(c, k -> new LinkedHashMap<>()).put(user, note);
				}
				push(user, mine);
				for (Conn k : available(mine.ask ? c : user)) {
					deliver(k, note);
				}
				return;
			}
			// subscribed and unsubscribed are about this user's presence going to c, unsubscribe about c's to this user
			boolean grant = type.endsWith("d"), approve = type.equals("subscribed");
			if (grant && requests.containsKey(user)) {
				requests.get(user).remove(c);
			}
			if (approve) {
				mine = item(user, c);
				theirs = item(c, user);
			}
			if (mine != null) {
				mine.sub = approve ? add(mine.sub, "from") : remove(mine.sub, grant ? "from" : "to");
				mine.ask = mine.ask && grant;
				push(user, mine);
			}
			if (theirs != null) {
				theirs.sub = approve ? add(theirs.sub, "to") : remove(theirs.sub, grant ? "to" : "from");
				theirs.ask = theirs.ask && !grant;
				push(c, theirs);
			}
			for (Conn k : available(c)) {
				deliver(k, note);
			}
			for (Conn f : available(grant ? user : c)) {
				for (Conn t : available(grant ? c : user)) {
					deliver(t, approve ? stamp(f.presence, f.jid) : "<presence type='unavailable' from='" + Main.esc(f.jid) + "'/>");
				}
			}
		}

		/** Available or unavailable presence of this resource to its subscribers and own resources. */
		void broadcast(String raw, boolean available) {
			boolean initial = available && presence == null;
			presence = available ? raw : null;
			String s = stamp(raw, jid);
			for (Item i : roster(user).values()) {
				for (Conn c : has(i.sub, "from") ? available(i.jid) : Collections.<Conn>emptyList()) {
					deliver(c, s);
				}
			}
			for (Conn c : available(user)) {
				if (c != this) {
					deliver(c, s);
					deliver(this, initial ? stamp(c.presence, c.jid) : null);
				}
			}
			if (initial) {
				for (Item i : roster(user).values()) {
					for (Conn c : has(i.sub, "to") ? available(i.jid) : Collections.<Conn>emptyList()) {
						deliver(this, stamp(c.presence, c.jid));
					}
				}
				for (String r : requests.getOrDefault(user, Collections.<String, String>emptyMap()).values()) {
					deliver(this, r);
				}
				for (String m : offline.getOrDefault(user, Collections.<String>emptyList())) {
					deliver(this, m);
				}
				offline.remove(user);
			}
		}

		/** Pushes a roster item to all resources of its owner. */
		void push(String owner, Item i) {
			for (Conn c : online.getOrDefault(owner, Collections.<Conn>emptyList())) {
				deliver(c, "<iq type='set' id='push" + ++ids + "' to='" + Main.esc(c.jid) + "'><query xmlns='jabber:iq:roster'>"
						+ i.xml() + "</query></iq>");
			}
		}

		boolean route(String raw, String to, String from, boolean toAll) {
			List<Conn> t = targets(to, toAll);
			for (Conn c : t) {
				deliver(c, stamp(raw, from));
			}
			return !t.isEmpty();
		}

		/** Queues a stanza for c; it is written after the state lock is left. */
		void deliver(Conn c, String s) {
			if (s != null) {
				outbox.add(new Object[] { c, s });
			}
		}

		void flush() {
			for (Object[] o : outbox) {
				try {
					((Conn) o[0]).send((String) o[1]);
				} catch (IOException e) {
					// the addressee's own thread ends that connection
				}
			}
			outbox.clear();
		}

		synchronized void send(String s) throws IOException {
			out.write(s.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	/** Bound connections: all of a bare jid's, or a full jid's one (with toAll, all when it is gone). */
	List<Conn> targets(String to, boolean toAll) {
		List<Conn> all = online.getOrDefault(bare(to), Collections.<Conn>emptyList());
		int slash = to.indexOf('/');
		for (Conn c : all) {
			if (slash >= 0 && c.jid.equals(bare(to) + to.substring(slash))) {
				return Collections.singletonList(c);
			}
		}
		return slash < 0 || toAll ? new ArrayList<>(all) : Collections.<Conn>emptyList();
	}

	List<Conn> available(String bare) {
		List<Conn> a = new ArrayList<>();
		for (Conn c : online.getOrDefault(bare, Collections.<Conn>emptyList())) {
			if (c.presence != null) {
				a.add(c);
			}
		}
		return a;
	}

	Map<String, Item> roster(String owner) {
		return rosters.computeIfAbsent(owner, k -> new LinkedHashMap<>());
	}

	Item item(String owner, String jid) {
		return roster(owner).computeIfAbsent(jid, Item::new);
	}

	static boolean has(String sub, String dir) {
		return sub.equals(dir) || sub.equals("both");
	}

	static String add(String sub, String dir) {
		return sub.equals("none") ? dir : sub.equals(dir) ? sub : "both";
	}

	static String remove(String sub, String dir) {
		return sub.equals(dir) ? "none" : sub.equals("both") ? (dir.equals("to") ? "from" : "to") : sub;
	}

	static String bare(String jid) {
		int slash = jid.indexOf('/');
		return (slash < 0 ? jid : jid.substring(0, slash)).toLowerCase(Locale.ROOT);
	}

	static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** The first child element with that name (any name for null). */
	static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The stanza with its 'from' attribute set to from and everything else as sent. */
	static String stamp(String raw, String from) {
		int end = 0;
		for (char quote = 0, c; (c = raw.charAt(end++)) != '>' || quote != 0;) {
			if (c == quote) {
				quote = 0;
			} else if (quote == 0 && (c == '\'' || c == '"')) {
				quote = c;
			}
		}
		String head = raw.substring(0, end).replaceFirst("\\sfrom\\s*=\\s*(\"[^\"]*\"|'[^']*')", "");
		int at = 1;
		while (" \t\r\n/>".indexOf(head.charAt(at)) < 0) {
			at++;
		}
		return head.substring(0, at) + " from='" + Main.esc(from) + "'" + head.substring(at) + raw.substring(end);
	}
}
