/*
 * Robolectric tests of MainTabActv and its roster page. They are driven either by broadcasts that
 * copy the session's roster events or by real sessions talking to the server that
 * stubs.server.Main starts. rosterEvent puts a code and a Serializable payload into a Message,
 * broadcasts it on the roster action and then idles, so the receivers and handlers have run before
 * each assert. row and nickOf write and read RosterList.rosterItems directly as maps with "name"
 * and "nick" keys. tearDown resets RosterList, actv5.rosterMap and the session, which are static
 * and would otherwise reach the next test.
 */
package cynotor.immnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen, the roster page and the group and contact pickers; the licence check refuses,
 * so the roster's map and group map start behind it, at RosterMessageHandler's codes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@After
	public void tearDown() {
		RosterList.reset();
		actv5.rosterMap.clear();
		actv5.session = null;
	}

	/**
	 * Runs every task queued on the main looper, so broadcasts and handler messages have been
	 * delivered before the caller asserts.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The home screen is idled after setup so that the work its pages post has run before it is
	 * returned.
	 */
	static MainTabActv open() {
		MainTabActv home = Robolectric.buildActivity(MainTabActv.class).setup().get();
		idle();
		return home;
	}

	// What the session broadcasts on the roster action
	static void rosterEvent(int what, Serializable data) {
		Message m = new Message();
		m.what = what;
		Bundle bundle = new Bundle();
		// The payload rides in the Message's bundle under "data", the same key
		// MapScreensTest.broadcast uses.
		bundle.putSerializable("data", data);
		m.setData(bundle);
		// The broadcast goes through the application, so every receiver registered for
		// rosterEventAction gets the Message as its MessageEvent extra.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(messageEventReceiver.rosterEventAction).putExtra("MessageEvent", m));
		idle();
	}

	/**
	 * A fresh row view is built from the adapter with no view to reuse, so the text it returns
	 * reflects the adapter's current data.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	static Contact contact(String nick, int icon) {
		Contact c = new Contact();
		c.setName(nick);
		c.setIcon(icon);
		return c;
	}

	/**
	 * Adds a raw map to rosterItems in the shape the pickers read, with the jid under "name" and
	 * the nickname under "nick".
	 */
	static void row(String jid, String nick) {
		HashMap row = new HashMap();
		row.put("name", jid);
		row.put("nick", nick);
		RosterList.rosterItems.add(row);
	}

	/**
	 * Returns the nick of the first row whose name is jid, or null when there is none, so that
	 * waitFor can poll for the row.
	 */
	static Object nickOf(String jid) {
		for (Object row : RosterList.rosterItems)
			if (jid.equals(((HashMap) row).get("name")))
				return ((HashMap) row).get("nick");
		return null;
	}

	@Test
	public void theHomeScreenPagesAndShowsTheServiceProgress() {
		MainTabActv home = open();
		assertEquals(3, home.viewPager.getAdapter().getCount());
		assertEquals("Contacts", home.adapter.getPageTitle(0));
		assertEquals("Places", home.adapter.getPageTitle(1));
		assertEquals("Location", home.adapter.getPageTitle(2));
		assertNotNull(RosterList.instance);

		home.viewPager.setCurrentItem(1);
		assertEquals(1, home.currentPosition);

		// A device hands the receiver the activity that registered it; Robolectric would not.
		Intent progress = new Intent(myservice.PROGRESS_ACTION);
		// The first receiver registered for PROGRESS_ACTION is the home screen's own, and it is
		// called directly with the activity as its context.
		BroadcastReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(progress).get(0);
		// A progress of 1 shows the dialog and a progress of 0 hides it.
		receiver.onReceive(home, progress.putExtra("progress", 1));
		assertTrue(home.progressDialog.isShowing());
		receiver.onReceive(home, progress.putExtra("progress", 0));
		assertFalse(home.progressDialog.isShowing());
	}

	@Test
	public void rosterEventsChangeTheRows() {
		// The im_dnd icon is shown with the status text "Busy".
		actv5.rosterMap.put("bob@example.org", contact("Bob", R.drawable.im_dnd));
		open();
		ListView roster = RosterList.instance.rosterListView;
		assertEquals("Bob", text(roster, 0, R.id.contact));
		assertEquals("Busy", text(roster, 0, R.id.statusText));

		// Code 3 adds a row. With no roster entry yet, the row shows the part of the jid before
		// the @.
		rosterEvent(3, "ann@example.org");
		assertEquals(2, roster.getAdapter().getCount());
		assertEquals("ann", text(roster, 1, R.id.contact));
		// The entry is added now so that the later codes find ann in rosterMap.
		actv5.rosterMap.put("ann@example.org", contact("ann", R.drawable.im_available));

		// Code 13 with "1" changes both the status text and the row's icon to away.
		rosterEvent(13, new String[] {"ann@example.org", "1"});
		assertEquals("Away", text(roster, 1, R.id.statusText));
		assertEquals(R.drawable.im_away, ((HashMap) RosterList.rosterItems.get(1)).get("status"));
		// Code 14 sets the personal message, which is shown with a " -" prefix.
		rosterEvent(14, new String[] {"ann@example.org", "at lunch"});
		assertEquals(" -at lunch", text(roster, 1, R.id.personalmessage));
		// Code 15 renames the row and leaves its personal message in place, as does the status
		// change with "0" that follows.
		rosterEvent(15, new String[] {"ann@example.org", "Annie"});
		assertEquals("Annie", text(roster, 1, R.id.contact));
		assertEquals(" -at lunch", text(roster, 1, R.id.personalmessage));
		rosterEvent(13, new String[] {"ann@example.org", "0"});
		assertEquals(" -at lunch", text(roster, 1, R.id.personalmessage));

		// Code 4 removes bob, so ann's row moves up to position 0.
		rosterEvent(4, "bob@example.org");
		assertEquals(1, roster.getAdapter().getCount());
		assertEquals("Annie", text(roster, 0, R.id.contact));
	}

	@Test
	public void theSessionsRequestsAndChatsShowOnceOnTheHomeScreen() {
		actv5.rosterMap.put("zed@example.org", contact("Zed", R.drawable.im_available));
		// an avatar that does not decode: the chat's toast shows the default one
		((Contact) actv5.rosterMap.get("zed@example.org")).setAddress("not base64!");
		// opened before the session signs in, as LoginTask opens it
		ActivityController<MainTabActv> home = Robolectric.buildActivity(MainTabActv.class).setup();
		idle();
		actv5.session = new XmppClient("me@example.org", "token", null);
		actv5.session.setContext(RuntimeEnvironment.getApplication());
		// The progress broadcast is delivered by hand after the session exists, so that the home
		// screen takes up this session; the shared nicknames map shows that it has.
		Intent signedIn = new Intent(myservice.PROGRESS_ACTION).putExtra("progress", 0);
		shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(signedIn).get(0).onReceive(home.get(), signedIn);
		assertSame(actv5.session.nicknames, RosterList.nicknames);
		// shown is counted after setup, so the checks below count only the dialogs that the posted
		// events open.
		int shown = ShadowDialog.getShownDialogs().size();
		// Three events are posted while the home screen is in front: together they add two dialogs
		// and one toast.
		actv5.session.post(8, "zed@example.org");
		actv5.session.post(7, "zed@example.org");
		actv5.session.post(5, new String[] {"zed@example.org", null, "hi"});
		idle();
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
		assertEquals(1, ShadowToast.shownToastCount());
		// Behind another screen the home screen takes neither; the service's notification asks.
		home.pause().stop();
		actv5.session.post(7, "zed@example.org");
		actv5.session.post(5, new String[] {"zed@example.org", null, "hi"});
		idle();
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aRequestWithTheSendersNicknameIsAnInvitationAcceptedUnderIt() throws Exception {
		// Both sessions connect to the server that stubs.server.Main starts, within this process.
		stubs.server.Main.start();
		actv5.session = ChatTest.session("cat@example.org", null);
		XmppClient other = ChatTest.session("dan@example.org", null);
		open();
		int shown = ShadowDialog.getShownDialogs().size();
		// as another chat client invites: the app's own requests carry no nickname
		other.send("<presence type='subscribe' to='cat@example.org'><nick xmlns='http://jabber.org/protocol/nick'>Danny</nick></presence>");
		// The presence arrives on the session's own thread, so the test waits for the dialog to
		// appear.
		StartTest.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt is the sender's jid followed by INVITE_PROMPT, and only one dialog opens.
		assertEquals("dan@example.org " + RuntimeEnvironment.getApplication().getString(R.string.INVITE_PROMPT), shadowOf(invite).getMessage().toString());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

		invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// (the other session, in this process too, adds its own row for cat)
		StartTest.waitFor(() -> nickOf("dan@example.org") != null);
		assertEquals("Danny", nickOf("dan@example.org"));
		other.disconnect();
		actv5.session.disconnect();
	}

	@Test
	public void theOwnRowAndTheLicencedCodesOpenTheirScreens() {
		MainTabActv home = open();
		RosterList roster = RosterList.instance;
		// A click on the own-info row opens MyInfoActivity.
		roster.myInfoListView.performItemClick(null, 0, 0);
		assertEquals(MyInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The handler is called directly. Code 6 opens MapTabActv with the jid in msg.obj as its
		// data, and code 7 opens GroupCheckSelector.
		Message map = new Message();
		map.what = 6;
		map.obj = "ann@example.org";
		roster.licenseHandler.handleMessage(map);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MapTabActv.class.getName(), opened.getComponent().getClassName());
		assertEquals("ann@example.org", opened.getDataString());

		Message group = new Message();
		group.what = 7;
		roster.licenseHandler.handleMessage(group);
		assertEquals(GroupCheckSelector.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theGroupPickerRefusesNothingAndHandsOnTheCheckedJids() {
		row("ann@example.org", "Ann");
		row("bob@example.org", "Bob");
		GroupCheckSelector picker = Robolectric.buildActivity(GroupCheckSelector.class).setup().get();

		// With nothing checked, Done shows an alert, starts nothing and leaves the picker open.
		picker.findViewById(R.id.GroupDone).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(picker).getNextStartedActivity());
		assertFalse(picker.isFinishing());

		// Only row 1, bob's, is checked, so the grouplist extra is a set holding bob's jid alone.
		picker.groupList.performItemClick(picker.groupList.getChildAt(1), 1, 1);
		picker.findViewById(R.id.GroupDone).performClick();
		Intent opened = shadowOf(picker).getNextStartedActivity();
		assertEquals(GroupMapView.class.getName(), opened.getComponent().getClassName());
		assertEquals(new HashSet<String>(java.util.Arrays.asList("bob@example.org")), opened.getSerializableExtra("grouplist"));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void aPlaceSentFromThePickerReachesTheOtherMember() throws Exception {
		stubs.server.Main.start();
		actv5.rosterMap.put("amy@example.org", contact("Amy", R.drawable.im_available));
		actv5.session = ChatTest.session("amy@example.org", null);
		final AtomicReference<Object[]> received = new AtomicReference<Object[]>();
		// The receiving session's handler keeps the obj of the message whose what is 20, which is
		// an array of the sender's jid and the place.
		XmppClient other = ChatTest.session("ben@example.org", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 20)
					received.set((Object[]) msg.obj);
			}
		});

		PlaceData place = new PlaceData();
		place.setName("Harbour cafe");
		place.setLatitude(25.03);
		place.setLongitude(121.56);
		row("ben@example.org", "Ben");
		// The place travels to the picker in the placeinfo extra.
		RosterListSelector picker = Robolectric.buildActivity(RosterListSelector.class, new Intent().putExtra("placeinfo", place)).setup().get();
		// ben's is the only row, so a click on row 0 sends the place to him.
		picker.contactList.performItemClick(null, 0, 0);

		StartTest.waitFor(() -> received.get() != null);
		assertEquals("amy@example.org", received.get()[0]);
		PlaceData got = (PlaceData) received.get()[1];
		assertEquals("Harbour cafe", got.getName());
		// Latitudes are doubles, so they are compared within 1e-9.
		assertEquals(25.03, got.getLatitude(), 1e-9);
		assertTrue(picker.isFinishing());
		other.disconnect();
		actv5.session.disconnect();
	}
}
