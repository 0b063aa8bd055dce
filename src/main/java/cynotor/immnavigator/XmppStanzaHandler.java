/*
 * SAX callbacks keep a stack of open elements. startElement attaches each new Node to its parent
 * once a stanza is open, characters adds text to the innermost node, and endElement pops the node.
 * When only the stream root is left open, endElement passes the finished stanza to dispatch.
 * dispatch picks a routine by element name, and iq, message and presence read children by name and
 * namespace, then report through the connection's numbered post codes. The SAXException from
 * restart is how a TLS or SASL step stops the parse; any other exception from a stanza is printed
 * and reading goes on.
 */
package cynotor.immnavigator;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server's stream for the session: builds each stanza under the stream root and hands
 * it on when it ends. Drives the sign-in (STARTTLS, SASL, bind, session) and turns messages,
 * presence and roster and vCard results into the session's events, keeping actv5.rosterMap up to
 * date before it posts.
 */
final class XmppStanzaHandler extends DefaultHandler {
	/**
	 * The session this handler reads for; it sends the replies and receives the decoded events.
	 */
	final XmppClient connection;
	/** the open elements, [0] the stream root */
	private final ArrayList<Node> open = new ArrayList<Node>();
	/** bare jid to the avatar hash its presence announced last */
	private final HashMap<String, String> photoHashes = new HashMap<String, String>();
	/**
	 * Indexed by the show code presence derives: 1 for away or xa, 2 for dnd, 0 for no show or any
	 * other value.
	 */
	private static final int[] ICONS = { R.drawable.im_available, R.drawable.im_away, R.drawable.im_dnd };

	XmppStanzaHandler(XmppClient client) {
		connection = client;
	}

	/** One element of a stanza. */
	static final class Node {
		final String name;
		final String ns;
		/**
		 * Keyed by local name only, so two attributes sharing a local name in different namespaces
		 * keep the later value.
		 */
		final HashMap<String, String> attrs = new HashMap<String, String>();
		final ArrayList<Node> children = new ArrayList<Node>();
		/**
		 * SAX may split an element's text over several characters calls; each piece is appended
		 * here.
		 */
		final StringBuilder text = new StringBuilder();

		Node(String name, String ns, Attributes a) {
			this.name = name;
			this.ns = ns;
			for (int i = 0; i < a.getLength(); i++)
				attrs.put(a.getLocalName(i), a.getValue(i));
		}

		/**
		 * Matches the local name in any namespace; callers compare ns themselves where it matters.
		 */
		Node child(String n) {
			for (Node c : children)
				if (c.name.equals(n))
					return c;
			return null;
		}

		/** the text of the named child, or null when there is none */
		String text(String n) {
			Node c = child(n);
			return c == null ? null : c.text.toString();
		}
	}

	public void startDocument() {
		// A new stream starts with an empty stack, so nodes left from a stream that a restart or
		// error cut off can't become parents.
		open.clear();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		Node n = new Node(localName, uri, attributes);
		// Depth 0 is the stream root and depth 1 a stanza root; neither is attached to a parent,
		// so the session's stanzas don't pile up under the root.
		if (open.size() > 1)
			open.get(open.size() - 1).children.add(n);
		open.add(n);
	}

	public void characters(char[] ch, int start, int length) {
		// Text directly inside the stream root is ignored.
		if (open.size() > 1)
			open.get(open.size() - 1).text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		Node n = open.remove(open.size() - 1);
		// Ends of nested elements return here, and so does the root's own end, which leaves the
		// stack empty.
		if (open.size() != 1)
			return;
		try {
			dispatch(n);
		} catch (SAXException e) {
			// The restart signal has to reach the parser to stop this parse.
			throw e;
		} catch (Exception e) {
			// One stanza that cannot be read must not end the stream.
			e.printStackTrace();
		}
	}

	private static String bare(String address) {
		if (address == null)
			return null;
		int slash = address.indexOf('/');
		return slash == -1 ? address : address.substring(0, slash);
	}

	/** Ends this parse; the reader parses the stream the server opens next. */
	private SAXException restart() {
		connection.restart = true;
		return new SAXException("stream restart");
	}

	private void dispatch(Node n) throws Exception {
		String from = bare(n.attrs.get("from"));
		if (n.name.equals("features")) {
			// With secured set, the features offered after the TLS restart go on to SASL or bind
			// instead of asking for TLS again.
			if (n.child("starttls") != null && !connection.secured)
				connection.send("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
			else if (n.child("mechanisms") != null)
				connection.authenticate();
			else if (n.child("bind") != null)
				connection.send("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>"
						+ "<resource>IMM</resource></bind></iq>");
		} else if (n.name.equals("proceed")) {
			connection.startTls();
			// TLS begins a new XML stream, so this parse must end.
			throw restart();
		} else if (n.name.equals("success")) {
			connection.openStream();
			throw restart();
		} else if (n.name.equals("failure")) {
			// The reason is the first child's name; a failure with no children reports "failure".
			connection.signInDone(n.children.isEmpty() ? "failure" : n.children.get(0).name);
		} else if (n.name.equals("iq")) {
			iq(n, from);
		} else if (n.name.equals("message")) {
			message(n, from);
		} else if (n.name.equals("presence")) {
			presence(n, from);
		}
	}

	private void iq(Node n, String from) {
		String id = n.attrs.get("id");
		String type = n.attrs.get("type");
		// Errors are tested first so that an error reply to bind is never read as a bound jid.
		if ("error".equals(type) && ("bind".equals(id) || "session".equals(id))) {
			connection.signInDone(id + " error");
		} else if ("bind".equals(id)) {
			connection.bound(n.child("bind").text("jid"));
		} else if ("session".equals(id)) {
			connection.signInDone(null);
			new Thread(new DelayedPresenceTask(this)).start();
		}
		Node query = n.child("query");
		// Roster results and pushes are read the same way, and only a push (type set) is
		// acknowledged, echoing its id.
		if (query != null && "jabber:iq:roster".equals(query.ns)) {
			for (Node item : query.children)
				rosterItem(item.attrs.get("jid"), item.attrs.get("name"), item.attrs.get("subscription"));
			if ("set".equals(type))
				connection.send("<iq type='result' id='" + XmppClient.escape(id) + "'/>");
		}
		Node vcard = n.child("vCard");
		// A vCard is matched to a contact by its sender; one from an address off the roster
		// changes nothing.
		Contact contact = from == null ? null : actv5.rosterMap.get(from);
		if (vcard != null && "result".equals(type) && contact != null) {
			Node photo = vcard.child("PHOTO");
			String avatar = photo == null ? null : photo.text("BINVAL");
			if (avatar != null && avatar.length() > 0) {
				// Base64 in a vCard may be wrapped over lines, so the whitespace is removed before
				// it is stored and posted.
				avatar = avatar.replaceAll("\\s", "");
				contact.setAddress(avatar);
				connection.post(6, new String[] { from, avatar });
			}
			// FN is used only when there is no NICKNAME element at all, so an empty NICKNAME means
			// no name update.
			String nickname = vcard.text("NICKNAME") != null ? vcard.text("NICKNAME") : vcard.text("FN");
			if (nickname != null && nickname.length() > 0) {
				contact.setName(nickname);
				connection.post(15, new String[] { from, nickname });
			}
		}
	}

	private void rosterItem(String jid, String name, String subscription) {
		// Code 4 is posted even when the jid was not on the roster.
		if ("remove".equals(subscription)) {
			actv5.rosterMap.remove(jid);
			connection.post(4, jid);
			return;
		}
		Contact contact = actv5.rosterMap.get(jid);
		if (contact == null) {
			contact = new Contact();
			contact.setLabel(jid);
			String nickname = connection.nicknames.get(jid);
			contact.setName(nickname != null ? nickname : jid.indexOf('@') == -1 ? jid : jid.substring(0, jid.indexOf('@')));
			actv5.rosterMap.put(jid, contact);
		}
		// Code 3 goes out for every item, new or known; code 15 only when the server's name
		// differs from the current one.
		connection.post(3, jid);
		if (name != null && !name.equals(contact.getName())) {
			contact.setName(name);
			connection.post(15, new String[] { jid, name });
		}
	}

	private void message(Node n, String from) {
		// Only contacts on the roster are heard: the screens look every sender up there.
		if (!actv5.rosterMap.containsKey(from))
			return;
		Node place = n.child("place");
		Node location = n.child("location");
		// A place wins over a location or body in the same message; a missing latitude or
		// longitude makes Double.valueOf throw, and the message is dropped.
		if (place != null && "urn:implace".equals(place.ns)) {
			PlaceData data = new PlaceData();
			data.setName(place.text("placename"));
			data.setLongitude(Double.valueOf(place.text("longitude")));
			data.setLatitude(Double.valueOf(place.text("latitude")));
			data.setAddress(place.text("address"));
			data.setPhone(place.text("phone"));
			String photo = place.text("photo");
			data.setPhoto(photo == null || photo.length() == 0 ? null : photo);
			connection.post(20, new Object[] { from, data });
		} else if (location != null && XmppClient.LOCATION_NS.equals(location.ns)) {
			connection.onLocation(from, location.attrs.get("latitude"), location.attrs.get("longitude"));
		} else if (n.text("body") != null) {
			String image = n.text("imageattach");
			connection.onChat(from, n.text("body"), image == null || image.length() == 0 ? null : image);
		}
	}

	private void presence(Node n, String from) {
		String type = n.attrs.get("type");
		// Subscription requests pass even from senders off the roster.
		if ("subscribe".equals(type)) {
			Node nick = n.child("nick");
			if (nick != null && "http://jabber.org/protocol/nick".equals(nick.ns))
				connection.broadcast(messageEventReceiver.inviteEventAction, 7, new String[] { from, nick.text.toString() });
			else
				connection.post(7, from);
			return;
		}
		Contact contact = actv5.rosterMap.get(from);
		// Typed presence, senders off the roster and the account's own other resources change
		// nothing; contact is tested before from is used.
		if (type != null || contact == null || from.equals(connection.bareJid))
			return;
		String show = n.text("show");
		int code = "away".equals(show) || "xa".equals(show) ? 1 : "dnd".equals(show) ? 2 : 0;
		contact.setIcon(ICONS[code]);
		connection.post(13, new String[] { from, String.valueOf(code) });
		String status = n.text("status");
		if (status != null) {
			// Stored with a leading " -" for display, while the raw status is posted.
			contact.setNote(" -" + status);
			connection.post(14, new String[] { from, status });
		}
		Node update = n.child("x");
		String hash = update == null || !"vcard-temp:x:update".equals(update.ns) ? null : update.text("photo");
		// The vCard is asked for again only when the announced hash changes; an empty hash asks
		// for nothing.
		if (hash != null && hash.length() > 0 && !hash.equals(photoHashes.get(from))) {
			photoHashes.put(from, hash);
			connection.refreshContact(from);
		}
	}
}
