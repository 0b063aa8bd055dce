package cynotor.immnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Two members' sessions against the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XmppClientTest {
	/**
	 * These serve both as sign-in names and as the bare addresses expected in event payloads.
	 */
	static final String ANN = "ann@gmail.com", BOB = "bob@gmail.com";

	/** The events one session posts to its service handler. */
	static final class Events extends Handler {
		final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

		Events() {
			// Each Events gets its own HandlerThread, so events keep queuing while the test thread
			// blocks in await.
			super(newLooper());
		}

		static android.os.Looper newLooper() {
			HandlerThread t = new HandlerThread("events");
			t.start();
			return t.getLooper();
		}

		public void handleMessage(Message m) {
			queue.add(new Object[] { m.what, m.obj });
		}

		/** The obj of the next event of this code whose text holds part (earlier ones are dropped). */
		Object await(int what, String part) throws InterruptedException {
			// The 15-second limit applies to each poll, not to the whole wait. Non-matching events
			// are consumed and lost, so the awaits must follow the order in which events arrive.
			for (Object[] e; (e = queue.poll(15, TimeUnit.SECONDS)) != null;)
				if ((Integer) e[0] == what && text(e[1]).contains(part))
					return e[1];
			fail("no event " + what + " with " + part);
			return null;
		}

		/** The codes of the events that came so far. */
		String codes() throws InterruptedException {
			// Waits a second for late events, then drains the queue. Calling it before a step
			// empties the queue, so only that step's events are checked afterwards.
			Thread.sleep(1000);
			StringBuilder sb = new StringBuilder();
			for (Object[] e; (e = queue.poll()) != null;)
				sb.append(e[0]).append(' ');
			return sb.toString();
		}
	}

	static String text(Object o) {
		return o instanceof Object[] ? Arrays.deepToString((Object[]) o) : String.valueOf(o);
	}

	@BeforeClass
	public static void servers() throws Exception {
		stubs.server.Main.start();
	}

	@After
	public void forget() {
		// These maps are static and shared by every session, so entries would leak into later
		// tests.
		actv5.rosterMap.clear();
		actv5.avatarMap.clear();
		actv5.statusMap.clear();
		actv5.pendingList.clear();
		XmppClient.lastFix = null;
	}

	static XmppClient signIn(String user, String token, Handler events) throws Exception {
		XmppClient client = new XmppClient(user, token, events);
		client.setContext(RuntimeEnvironment.getApplication());
		client.loginWithToken();
		return client;
	}

	@Test
	public void twoMembersMeetChatAndShare() throws Exception {
		Events a = new Events(), b = new Events();
		XmppClient ann = signIn(ANN, stubs.server.Main.signIn(ANN)[0], a);
		XmppClient bob = signIn(BOB, stubs.server.Main.signIn(BOB)[0], b);
		assertTrue(ann.jid, ann.jid.startsWith(ANN + "/"));

		// roster push and the subscription handshake
		ann.addContact(BOB);
		assertEquals(BOB, a.await(3, BOB));
		assertTrue(actv5.rosterMap.containsKey(BOB));
		ann.subscribe(BOB);
		assertEquals(ANN, b.await(7, ANN));
		bob.approveSubscription(ANN);
		bob.subscribe(ANN);
		assertEquals(BOB, a.await(7, BOB));
		ann.approveSubscription(BOB);
		assertEquals(ANN, b.await(3, ANN));

		// presence show
		bob.setPresence("away");
		assertEquals("[bob@gmail.com, 1]", text(a.await(13, "1")));
		assertEquals(R.drawable.im_away, actv5.rosterMap.get(BOB).getIcon());

		// a chat text with markup arrives as it was written, written by the session's own thread
		final Set<Thread> writers = Collections.synchronizedSet(new HashSet<Thread>());
		final OutputStream out = ann.tlsOutput;
		// Records every thread that writes to the TLS stream, so the check below can require at
		// least one write and none from the test thread.
		ann.tlsOutput = new FilterOutputStream(out) {
			public void write(byte[] data, int offset, int length) throws IOException {
				writers.add(Thread.currentThread());
				out.write(data, offset, length);
			}
		};
		ann.sendMessage("hello <bob>", BOB);
		// Index 2 of the message payload holds the body text.
		assertEquals("hello <bob>", ((String[]) b.await(5, ANN))[2]);
		assertTrue(writers.toString(), !writers.isEmpty() && !writers.contains(Thread.currentThread()));

		// location requests by the grant rule: unknown is asked, granted is answered, blocked is ignored
		actv5.avatarMap.clear();
		bob.requestLocation(ANN);
		assertEquals(BOB, a.await(8, BOB));
		Location fix = new Location("gps");
		fix.setLatitude(1.5);
		fix.setLongitude(2.5);
		XmppClient.lastFix = fix;
		actv5.avatarMap.put(BOB, true);
		bob.requestLocation(ANN);
		// Passing an empty part matches any code-2 event, since every text contains it.
		LocationData where = (LocationData) b.await(2, "");
		assertEquals(ANN + " 1.5 2.5", where.getJid() + " " + where.getLatitude() + " " + where.getLongitude());
		actv5.avatarMap.put(BOB, false);
		a.codes();
		b.codes();
		bob.requestLocation(ANN);
		String annGot = a.codes(), bobGot = b.codes();
		// The leading space lets " 8 " also match the first code in the list.
		assertTrue(annGot, !(" " + annGot).contains(" 8 "));
		assertTrue(bobGot, !(" " + bobGot).contains(" 2 "));

		ann.disconnect();
		bob.disconnect();
	}

	@Test
	public void refusedTokenFailsTheSignIn() throws Exception {
		try {
			signIn("carl@gmail.com", "not-issued", new Events());
			fail("signed in");
		} catch (IOException e) {
			// The server's refusal surfaces as an IOException whose message carries the refusal
			// reason.
			assertTrue(e.getMessage(), e.getMessage().contains("not-authorized"));
		}
	}
}
