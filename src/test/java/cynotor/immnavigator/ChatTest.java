/*
 * Before each test the stub server starts and Ann and Bob go on the shared roster. Ann signs in as
 * the app's session through the service's handler, and Bob through a main-looper handler that
 * keeps only code 5 payloads. Tests drive the screens with Robolectric and check their adapters,
 * the static maps and what reached Bob, polling with waitFor because delivery passes through the
 * server. tearDown closes both sessions and empties the static maps, since actv5's fields outlive
 * each test.
 */
package cynotor.immnavigator;

import static cynotor.immnavigator.StartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat screens over two sessions against the chat-server replacement: Ann uses the app's
 * screens, Bob's session is the other member.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	static final String ANN = "ann@example.org", BOB = "bob@example.org";

	/**
	 * The far end of every conversation; what it receives is checked through bobGot.
	 */
	XmppClient bob;
	// What Bob's session posted: code 5 payloads, {from, label, text}
	final List<String[]> bobGot = new ArrayList<String[]>();

	/**
	 * Only the name is set; the screens look senders up in rosterMap to label their rows.
	 */
	static void contact(String jid, String name) {
		Contact c = new Contact();
		c.setName(name);
		actv5.rosterMap.put(jid, c);
	}

	static XmppClient session(String user, Handler handler) throws Exception {
		// The client signs in with the first value the stub server's signIn returns for the user.
		return XmppClientTest.signIn(user, stubs.server.Main.signIn(user)[0], handler);
	}

	@Before
	public void setUp() throws Exception {
		stubs.server.Main.start();
		contact(ANN, "Ann");
		contact(BOB, "Bob");
		actv5.userInfo = new ContactStatus();
		actv5.service = Robolectric.buildService(myservice.class).get();
		// Ann's events go to the service's connectHandler, the handler the app's own session
		// reports to.
		actv5.session = session(ANN, actv5.service.connectHandler);
		bob = session(BOB, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 5)
					bobGot.add((String[]) msg.obj);
			}
		});
	}

	@After
	public void tearDown() {
		// Static state from one test would otherwise show up in the next.
		actv5.session.disconnect();
		bob.disconnect();
		actv5.session = null;
		actv5.service = null;
		actv5.statusMap.clear();
		actv5.pendingList.clear();
		actv5.rosterMap.clear();
	}

	static Intent to(Class screen, String jid) {
		Intent intent = new Intent();
		intent.setClassName("cynotor.sn.immnavigator", screen.getName());
		// The jid travels as the intent's data, which the screens expose as dataString.
		return intent.setData(Uri.parse(jid));
	}

	/**
	 * Each row is a map whose "name" is the sender's label and whose "nick" is the text.
	 */
	static HashMap row(TalkActv talk, int i) {
		return (HashMap) talk.messages.get(i);
	}

	@Test
	public void aConversationShowsItsHistoryAndSendsText() throws Exception {
		// One cached message from Bob, so the conversation opens with one row.
		AppUtils.cacheConversationItem("hello Ann", BOB, null, false);
		// Opened from the contact's map screen.
		MapTabActv tabs = Robolectric.buildActivity(MapTabActv.class, to(MapTabActv.class, BOB)).setup().get();
		shadowOf(tabs).clickMenuItem(R.id.menuTalk);
		TalkActv talk = Robolectric.buildActivity(TalkActv.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		assertEquals(BOB, talk.dataString);
		assertEquals(1, talk.adapter.getCount());
		assertEquals("Bob", row(talk, 0).get("name"));
		assertEquals("hello Ann", row(talk, 0).get("nick"));

		EditText input = (EditText) talk.findViewById(R.id.EditText02);
		input.setText("hi Bob");
		talk.findViewById(R.id.Button01).performClick();
		// A send clears the input and adds a row labelled as the user's own.
		assertEquals("", input.getText().toString());
		assertEquals(2, talk.adapter.getCount());
		assertEquals(talk.getString(R.string.TALK_ME), row(talk, 1).get("name"));
		assertEquals("hi Bob", row(talk, 1).get("nick"));
		// Delivery to Bob crosses the stub server on other threads, hence the polling.
		waitFor(() -> bobGot.size() == 1);
		assertEquals(ANN, bobGot.get(0)[0]);
		assertEquals("hi Bob", bobGot.get(0)[2]);

		// An empty text is neither cached nor sent.
		talk.findViewById(R.id.Button01).performClick();
		// An empty input adds nothing: both the adapter and Bob's history stay at 2.
		assertEquals(2, talk.adapter.getCount());
		assertEquals(2, actv5.statusMap.get(BOB).size());

		// Not connected: the text is not cached as sent, it stays, and the user is told.
		actv5.session.disconnect();
		input.setText("lost");
		talk.findViewById(R.id.Button01).performClick();
		assertEquals("lost", input.getText().toString());
		assertEquals(2, actv5.statusMap.get(BOB).size());
		assertEquals(talk.getString(R.string.PROMPT_NETWORKERROR), ShadowToast.getTextOfLatestToast());

		// A member missing from the roster: the history shows under the address.
		AppUtils.cacheConversationItem("who is this", "dan@example.org", null, false);
		TalkActv dan = Robolectric.buildActivity(TalkActv.class, to(TalkActv.class, "dan@example.org")).setup().get();
		assertEquals(1, dan.adapter.getCount());
		assertEquals("dan@example.org", row(dan, 0).get("name"));
	}

	@Test
	public void anIncomingMessageShowsInTheRecentListAndReloadsTheConversation() throws Exception {
		// With no chat screen open the service's chat notification opens the recent messages.
		bob.sendMessage("news", ANN);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service tags the chat notification with the sender and id 5.
		waitFor(() -> shadowOf(manager).getNotification(BOB, 5) != null);
		Intent opens = shadowOf(shadowOf(manager).getNotification(BOB, 5).contentIntent).getSavedIntent();
		assertEquals(TalkPreviewActv.class.getName(), opens.getComponent().getClassName());

		ActivityController<TalkPreviewActv> open = Robolectric.buildActivity(TalkPreviewActv.class, opens).setup();
		TalkPreviewActv recent = open.get();
		// The recent list opens with the first message, and the second, sent while it is open, is
		// appended as row 1.
		assertEquals(1, recent.adapter.getCount());
		bob.sendMessage("more", ANN);
		waitFor(() -> recent.adapter.getCount() == 2);
		assertEquals("Bob", ((HashMap) recent.messages.get(1)).get("name"));
		assertEquals("more", ((HashMap) recent.messages.get(1)).get("nick"));

		// A tap on a recent message opens the conversation with its sender.
		recent.messageList.performItemClick(null, 1, 1);
		Intent next = shadowOf(recent).getNextStartedActivity();
		assertEquals(TalkActv.class.getName(), next.getComponent().getClassName());
		open.pause();
		TalkActv talk = Robolectric.buildActivity(TalkActv.class, next).setup().get();
		// The conversation loads both earlier messages from Bob, and one sent while it is open
		// becomes row 2.
		assertEquals(2, talk.adapter.getCount());
		bob.sendMessage("again", ANN);
		waitFor(() -> talk.adapter.getCount() == 3);
		assertEquals("again", row(talk, 2).get("nick"));

		// A message from someone else is a toast on this conversation.
		contact("cy@example.org", "Cy");
		// A code 5 payload {from, label, text} from another contact only raises a toast; the row
		// count stays 3.
		talk.handler.handleMessage(Message.obtain(null, 5, new String[] { "cy@example.org", null, "psst" }));
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(3, talk.adapter.getCount());
	}

	@Test
	public void aPhotoWithAMessageArrivesAsAnImageMessage() throws Exception {
		TalkActv talk = Robolectric.buildActivity(TalkActv.class, to(TalkActv.class, BOB)).setup().get();
		talk.findViewById(R.id.ImageCpature).performClick();
		Intent capture = shadowOf(talk).getNextStartedActivity();
		assertEquals(PhotoTalkActv.class.getName(), capture.getComponent().getClassName());
		assertEquals(BOB, capture.getDataString());

		PhotoTalkActv photo = Robolectric.buildActivity(PhotoTalkActv.class, capture).setup().get();
		// A cancelled camera: its empty media entry is deleted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photo.findViewById(R.id.Camera).performClick();
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		shadowOf(photo).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// Cancelling the camera deletes the media entry made for the capture.
		assertTrue(shadowOf(photo.getContentResolver()).getDeletedUris().contains(PhotoTalkActv.imageUri));
		// The JPEG bytes as the camera or gallery result leaves them.
		PhotoTalkActv.imageBytes = new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
		((EditText) photo.findViewById(R.id.Message)).setText("look");
		photo.findViewById(R.id.Send).performClick();
		waitFor(() -> photo.isFinishing() && bobGot.size() == 1);
		assertEquals("look", bobGot.get(0)[2]);
		// Bob's label field names the file saved under IMM on external storage.
		File received = new File(Environment.getExternalStorageDirectory(), "IMM/" + bobGot.get(0)[1]);
		assertEquals(7, received.length());
		// The sent photo message is the first entry in Ann's history with Bob, visible and
		// labelled.
		UserStatus sent = actv5.statusMap.get(BOB).get(0);
		assertTrue(sent.isVisible());
		assertNotNull(sent.getLabel());
	}

	@Test
	public void aCameraSizedMessagePhotoOpensInThePreview() throws Exception {
		// Padded to 1,500,000 bytes; Base64 turns that into 2,000,000 characters.
		byte[] jpeg = Arrays.copyOf(PlacesTest.jpeg(), 1500000);
		AppUtils.cacheConversationItem("big", BOB, new String(Base64.encode(jpeg)), false);
		TalkActv talk = Robolectric.buildActivity(TalkActv.class, to(TalkActv.class, BOB)).setup().get();
		// Tapping the photo in row 0 starts the preview.
		talk.adapter.getView(0, null, talk.messageList).findViewById(R.id.MessagePhoto).performClick();
		Intent opens = shadowOf(talk).getNextStartedActivity();
		// the intent as the binder carries it: far below its 1 MB buffer
		Parcel parcel = Parcel.obtain();
		opens.writeToParcel(parcel, 0);
		// At 1,500,000 bytes the photo can't be in an intent under 100,000 bytes, yet the preview
		// still gets every byte back.
		assertTrue(parcel.dataSize() < 100000);
		PhotoPreviewActv preview = Robolectric.buildActivity(PhotoPreviewActv.class, opens).setup().get();
		assertArrayEquals(jpeg, preview.imageBytes);
	}
}
