package cynotor.immnavigator;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The member's session with the chat server: one TLS stream, written as raw XML under lock on its
 * own writer thread in the order of the calls, and read on its own thread by XmppStanzaHandler. It
 * also keeps the member's own location.
 *
 * Events go to the service's handler (every code), to the handler of the screen in front (5, 7
 * and 8, the ones a member answers; on the home screen its place page shows the chats, 5) and as
 * broadcasts: messageEventAction 1, 2, 20; placeEventAction 20; backendEventAction 12;
 * rosterEventAction 3, 4, 6, 12-15, 20, 62. A screen thus gets each event once from the broadcasts
 * it registers and the handler it sets. An invitation (a request with the sender's nickname) is only
 * broadcast, as inviteEventAction 7 with {jid, nickname}, which RosterList asks.
 */
public final class XmppClient {
	/** -1 automatic, 2 off; below 2 location is allowed. Kept in the locationmode preference. */
	public static int locationMode = -1;
	/** [0] GPS, [1] network */
	public static final String[] providerNames = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	/** The last own fix the session accepted. */
	public static Location lastFix = null;
	/** Held around every write to the stream, so that stanzas never interleave. */
	public static final Object lock = new Object();

	static final String HOST = "talk.google.com";
	static final int PORT = 5222;
	static final String LOCATION_NS = "urn:imlocation";
	/** presence types sendRequest sends, by request code */
	static final String[] REQUESTS = { "probe", "subscribed", "unsubscribed", "unsubscribe", "subscribe" };
	static final int SUBSCRIBED = 1, UNSUBSCRIBED = 2, SUBSCRIBE = 4;

	/** own address: bare until the server binds a resource, full afterwards */
	String jid;
	final String bareJid;
	OutputStream tlsOutput;
	long lastActivityTime = 0;
	/** jid to the nickname given when inviting it, there before the contact is added */
	final Map<String, String> nicknames = new HashMap<String, String>();

	private final String accessToken;
	private final Handler serviceHandler;
	private volatile Handler handler, uiHandler;
	private Context context;
	private Socket socket;
	private InputStream input;
	boolean secured = false;
	boolean restart = false;
	private volatile boolean connected = false, closing = false;
	private volatile String failure = null;
	private final CountDownLatch signedIn = new CountDownLatch(1);
	private String show = "chat", statusText = null, avatarHash = null;
	private LocationManager locationManager;
	private boolean suspended = false;
	private final LocationFixListener fixListener = new LocationFixListener(this);
	/** Every write to the stream runs here, so that callers on the main thread return at once. */
	private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			return new Thread(r, "xmpp-writer");
		}
	});

	public XmppClient(String userId, String accessToken, Handler handler) {
		// A bare user name is a gmail address, as everywhere else in the app.
		bareJid = userId.indexOf('@') == -1 ? userId + "@gmail.com" : userId;
		jid = bareJid;
		this.accessToken = accessToken;
		serviceHandler = handler;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** The handler of the screen now in front; the home screen's place page no longer shows chats. */
	public void setHandler(Handler h) {
		handler = h;
		uiHandler = null;
	}

	/** The home screen's place page, set after the home screen's own handler: it shows the chats. */
	public void setUiHandler(Handler h) {
		uiHandler = h;
	}

	// ---- the connection

	/**
	 * Connects, secures the stream, signs in with the access token, binds a resource and starts
	 * the session; returns once the session is up and throws if any step fails.
	 */
	public void loginWithToken() throws IOException, InterruptedException {
		socket = new Socket(HOST, PORT);
		input = socket.getInputStream();
		tlsOutput = socket.getOutputStream();
		new Thread(new Runnable() {
			public void run() {
				readStream();
			}
		}, "xmpp-reader").start();
		openStream();
		if (!signedIn.await(30, TimeUnit.SECONDS) || !connected) {
			closing = true;
			socket.close();
			throw new IOException("sign-in failed: " + failure);
		}
	}

	/** Runs on the reader thread: a new parse for each stream the server opens. */
	private void readStream() {
		XmppStanzaHandler stanzaHandler = new XmppStanzaHandler(this);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			do {
				restart = false;
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(stanzaHandler);
				reader.setErrorHandler(new SaxErrorHandler(this));
				try {
					// The parser closes its input at the end, which must not close the socket.
					reader.parse(new InputSource(new FilterInputStream(input) {
						public void close() {
						}
					}));
				} catch (SAXException e) {
					if (!restart)
						throw e;
				}
			} while (restart);
		} catch (Exception e) {
			if (failure == null)
				failure = e.toString();
		}
		signedIn.countDown();
		notifyDisconnected();
		writer.shutdown();
	}

	void openStream() {
		send("<?xml version='1.0'?><stream:stream to='" + bareJid.substring(bareJid.indexOf('@') + 1)
				+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
	}

	/** Upgrades the socket after the server's proceed; the app's own trust manager and verifier decide. */
	void startTls() throws Exception {
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new TrustManager[] { new DefaultTrustManager() }, null);
		SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(socket, HOST, PORT, true);
		tls.startHandshake();
		if (!new DefaultHostnameVerifier().verify(HOST, tls.getSession()))
			throw new SSLPeerUnverifiedException(HOST);
		socket = tls;
		input = tls.getInputStream();
		tlsOutput = tls.getOutputStream();
		secured = true;
		openStream();
	}

	void authenticate() {
		String payload = new String(Base64.encode(("\0" + bareJid + "\0" + accessToken).getBytes()));
		send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='X-OAUTH2' auth:service='oauth2'"
				+ " xmlns:auth='http://www.google.com/talk/protocol/auth'>" + payload + "</auth>");
	}

	void bound(String fullJid) {
		jid = fullJid;
		send("<iq type='set' id='session'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
	}

	/** The end of the sign-in: a null reason means the session is up. */
	void signInDone(String reason) {
		failure = reason;
		connected = reason == null;
		signedIn.countDown();
	}

	/** Closes the stream and stops the location updates; the writer thread closes the socket and ends. */
	public void disconnect() {
		closing = true;
		connected = false;
		stopLocationUpdates();
		send("</stream:stream>");
		write(new Runnable() {
			public void run() {
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		});
		writer.shutdown();
	}

	/** The stream broke: start the service's reconnect and tell the screens (code 12). */
	public void notifyDisconnected() {
		if (closing || !connected)
			return;
		connected = false;
		try {
			socket.close();
		} catch (Exception e) {
		}
		if (actv5.service != null)
			actv5.service.startProbeAlarm();
		post(12, null);
	}

	void send(final String xml) {
		write(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						tlsOutput.write(xml.getBytes("UTF-8"));
						lastActivityTime = System.currentTimeMillis();
					} catch (IOException e) {
						notifyDisconnected();
					}
				}
			}
		});
	}

	/** Queues a write on the writer thread; false once the session has ended and the thread with it. */
	private boolean write(Runnable task) {
		try {
			writer.execute(task);
			return true;
		} catch (RejectedExecutionException e) {
			return false;
		}
	}

	/** Delivers one event to the service, to the screens' handlers and as broadcasts (see above). */
	void post(int what, Object obj) {
		if (serviceHandler != null)
			serviceHandler.obtainMessage(what, obj).sendToTarget();
		Handler front = (what == 5 && uiHandler != null) ? uiHandler : handler;
		if ((what == 5 || what == 7 || what == 8) && front != null)
			front.obtainMessage(what, obj).sendToTarget();
		if (what == 1 || what == 2 || what == 20)
			broadcast(messageEventReceiver.messageEventAction, what, obj);
		if (what == 20)
			broadcast(messageEventReceiver.placeEventAction, what, obj);
		if (what == 12)
			broadcast(messageEventReceiver.backendEventAction, what, obj);
		if (what != 1 && what != 2 && what != 5 && what != 7 && what != 8)
			broadcast(messageEventReceiver.rosterEventAction, what, obj);
	}

	void broadcast(String action, int what, Object obj) {
		Message m = new Message();
		m.what = what;
		Bundle data = new Bundle();
		if (obj instanceof Parcelable)
			data.putParcelable("data", (Parcelable) obj);
		else
			data.putSerializable("data", (Serializable) obj);
		m.setData(data);
		context.sendBroadcast(new Intent(action).putExtra("MessageEvent", m));
	}

	static String escape(String s) {
		return PlaceSendTask.escapeXml(s);
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		return sb.toString();
	}

	// ---- what the member sends

	/** Sends a chat message; throws IllegalStateException when the session is not connected. */
	public void sendMessage(String body, String to) {
		if (!connected)
			throw new IllegalStateException("not connected");
		send("<message type='chat' to='" + escape(to) + "' from='" + jid + "'><body>" + escape(body)
				+ "</body></message>");
	}

	/**
	 * Sends a photo with its text through ImageSendTask on the writer thread and waits until it is
	 * written; throws IllegalStateException when the session is not connected.
	 */
	public void sendPhoto(String text, String to, String photo) {
		if (!connected)
			throw new IllegalStateException("not connected");
		Semaphore done = new Semaphore(0);
		if (write(new ImageSendTask(this, done, to, photo, text)))
			done.acquireUninterruptibly();
	}

	/** Sends a place through PlaceSendTask on the writer thread and waits until it is written. */
	public void sendPlace(String to, PlaceData place) {
		Semaphore done = new Semaphore(0);
		if (write(new PlaceSendTask(this, done, to, place)))
			done.acquireUninterruptibly();
	}

	public void setPresence(String show) {
		this.show = show;
		sendPresence();
	}

	public void setStatusText(String text) {
		statusText = text;
		sendPresence();
	}

	/** Publishes the avatar as the vCard photo and announces its hash in presence. */
	public void publishAvatar(String pngBase64, String sha1Hex) {
		send("<iq type='set' id='avatar'><vCard xmlns='vcard-temp'><PHOTO><TYPE>image/png</TYPE><BINVAL>"
				+ pngBase64 + "</BINVAL></PHOTO></vCard></iq>");
		avatarHash = sha1Hex;
		sendPresence();
		post(62, null);
	}

	private void sendPresence() {
		send("<presence><show>" + escape(show) + "</show>"
				+ (statusText == null ? "" : "<status>" + escape(statusText) + "</status>")
				+ (avatarHash == null ? "" : "<x xmlns='vcard-temp:x:update'><photo>" + avatarHash + "</photo></x>")
				+ "</presence>");
	}

	public void getRoster() {
		send("<iq type='get' id='roster'><query xmlns='jabber:iq:roster'/></iq>");
	}

	/** Adds the contact to the roster. */
	public void addContact(String to) {
		send("<iq type='set' id='add'><query xmlns='jabber:iq:roster'><item jid='" + escape(to)
				+ "'/></query></iq>");
	}

	/** Adds the contact and asks for its presence. */
	public void inviteContact(String to) {
		addContact(to);
		subscribe(to);
	}

	/** Sends the presence request of the given code (REQUESTS) to the contact. */
	public void sendRequest(int code, String to) {
		send("<presence type='" + REQUESTS[code] + "' to='" + escape(to) + "'/>");
	}

	public void subscribe(String to) {
		sendRequest(SUBSCRIBE, to);
	}

	public void approveSubscription(String to) {
		sendRequest(SUBSCRIBED, to);
	}

	public void rejectJoinRequest(String to) {
		sendRequest(UNSUBSCRIBED, to);
	}

	/** Asks for the contact's vCard; its photo and nickname come back as codes 6 and 15. */
	public void refreshContact(String to) {
		send("<iq type='get' id='vcard' to='" + escape(to) + "'><vCard xmlns='vcard-temp'/></iq>");
	}

	/** Asks the contact for its location; the answer is posted as code 2. */
	public void requestLocation(String to) {
		send("<message type='normal' to='" + escape(to) + "' from='" + jid + "'><location xmlns='"
				+ LOCATION_NS + "'/></message>");
	}

	public void refreshLocations() {
		for (String contact : new ArrayList<String>(actv5.rosterMap.keySet()))
			requestLocation(contact);
	}

	// ---- what the server sends, as XmppStanzaHandler reads it

	/** A chat message: cached for the conversation and the recent list, then posted as code 5. */
	void onChat(String from, String body, String image) {
		String label = AppUtils.cacheConversationItem(body, from, image, false);
		AppUtils.cacheRecent(body, from, image);
		post(5, new String[] { from, label, body });
	}

	/**
	 * A location request is answered with the last fix when the contact is granted, ignored when
	 * it is blocked and otherwise posted as code 8; an answer is posted as code 2.
	 */
	void onLocation(String from, String latitude, String longitude) {
		if (latitude != null) {
			post(2, new LocationData(from, latitude, longitude));
			return;
		}
		Boolean grant = actv5.avatarMap.get(from);
		if (grant == null)
			post(8, from);
		else if (grant.booleanValue() && lastFix != null)
			send("<message type='normal' to='" + escape(from) + "' from='" + jid + "'><location xmlns='"
					+ LOCATION_NS + "' latitude='" + lastFix.getLatitude() + "' longitude='"
					+ lastFix.getLongitude() + "'/></message>");
	}

	// ---- own location

	public void initLocation(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		actv5.gpsTracker = this;
		startLocationUpdates();
	}

	/**
	 * Listens on the providers locationMode allows, at the user's frequency. Throws
	 * IllegalArgumentException when the device has none of them.
	 */
	public void startLocationUpdates() {
		listen(false);
	}

	public void stopLocationUpdates() {
		if (locationManager != null)
			locationManager.removeUpdates(fixListener);
	}

	/** Stops the updates while the camera runs; resumeUpdates starts them again. */
	public void suspendUpdates() {
		suspended = true;
		stopLocationUpdates();
	}

	/** Starts the updates again if they were suspended. */
	public void resumeUpdates() {
		if (suspended) {
			suspended = false;
			startLocationUpdates();
		}
	}

	/** With power saving on (GPS not always on), the updates pause until resumed. */
	public void pause() {
		if (!myservice.gpsAlwaysOn)
			suspendUpdates();
	}

	/** One fresh fix, posted as code 1. */
	public void requestLocationUpdate() {
		listen(true);
	}

	private void listen(boolean once) {
		if (locationMode >= 2)
			return;
		long interval = actv5.userInfo != null ? actv5.userInfo.getTimeout() : 3000;
		boolean any = false;
		for (String provider : providerNames) {
			if (locationManager.getProvider(provider) == null)
				continue;
			if (once)
				// A listener of its own: the manager keeps one request per listener, and the
				// continuous one must stay.
				locationManager.requestSingleUpdate(provider, new LocationFixListener(this), Looper.getMainLooper());
			else
				locationManager.requestLocationUpdates(provider, interval, 0, fixListener, Looper.getMainLooper());
			any = true;
		}
		if (!any)
			throw new IllegalArgumentException("no location provider for mode " + locationMode);
	}

	void onFix(Location location) {
		lastFix = location;
		if (LocationManager.GPS_PROVIDER.equals(location.getProvider()))
			myservice.lastSyncTime = System.currentTimeMillis();
		post(1, location);
	}
}
