/*
 * Exercises the app's start under Robolectric against stub servers started once for the class. It
 * covers the start screen and its licence check, the sign-in screen and the tokens it stores, the
 * service that signs the chat session in, a change of user, a service started twice, token
 * renewal, the reconnect after a lost session, and the service's notifications. Helpers play the
 * device and browser parts: they post a licence pass straight to the handler, fetch the sign-in
 * page's redirect over HTTP, and poll with the main looper idled so work posted from background
 * threads runs. tearDown drains the looper, shuts any service down and clears the static service
 * and session.
 */
package cynotor.immnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.Main;

/**
 * The start: the start screen behind the licence check, and behind it (what its callback would
 * post) sign-in, tokens, the session against the chat-server replacement, and the reconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Main.start();
	}

	@AfterClass
	public static void stopServers() {
		Main.stop();
	}

	@After
	public void tearDown() {
		// Draining the main looper first lets queued callbacks run while the service and session
		// still exist.
		shadowOf(Looper.getMainLooper()).idle();
		if (actv5.service != null)
			actv5.service.shutdownService();
		actv5.service = null;
		actv5.session = null;
	}

	/**
	 * The state under test lives in the application's private preferences. "im_navigator" holds
	 * the last user id and "lastpassword", and "im_auth" holds the token entries.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls at most 600 times with 50 ms sleeps, about 30 seconds in all, idling the main
		// looper each round so callbacks posted from background threads are delivered. The final
		// assertion fails the test if the condition never held, and an exception thrown by the
		// condition propagates.
		for (int i = 0; i < 600 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static actv5 start(String userId) {
		// The last user id is written before the activity is built, so the start screen signs in
		// with that address, as the login hint checked below shows.
		prefs("im_navigator").edit().putString("lastuserid", userId).commit();
		return Robolectric.buildActivity(actv5.class).setup().get();
	}

	static void licensed(actv5 activity) {
		Message passed = new Message();
		// What 5 is the message the licence callback would post on a pass; here it goes to the
		// handler directly.
		passed.what = 5;
		activity.licenseHandler.handleMessage(passed);
	}

	// The browser's part on the sign-in page: the hinted address allows, the page redirects.
	static String redirect(String page) throws Exception {
		// 11 is the length of "login_hint=", so the hint is everything after it up to the end of
		// the address. This holds only while the hint is the last parameter.
		String hint = page.substring(page.indexOf("login_hint=") + 11);
		HttpURLConnection c = (HttpURLConnection) new URL(page + "&email=" + hint + "&action=allow").openConnection();
		// Redirects are not followed, so the Location header of the allow response is read as
		// given. Without that header the result is null.
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		c.disconnect();
		return location;
	}

	// Signs the hinted address in on the sign-in screen; returns the screen.
	static GoogleOAuth2Activity signIn(Intent intent) throws Exception {
		GoogleOAuth2Activity screen = Robolectric.buildActivity(GoogleOAuth2Activity.class, intent).setup().get();
		// The page address arrives asynchronously, so the test polls until the web view has loaded
		// one.
		waitFor(() -> shadowOf(screen.webView).getLastLoadedUrl() != null);
		String page = shadowOf(screen.webView).getLastLoadedUrl();
		// Reporting the redirect target to the web view client as a started page plays the
		// browser's arrival there. The screen reacts by storing tokens and finishing, as the next
		// test checks.
		shadowOf(screen.webView).getWebViewClient().onPageStarted(screen.webView, redirect(page), null);
		return screen;
	}

	/**
	 * As the tests read them, entry 0 is the access token, entry 2 the refresh token and entry 3
	 * the expiry in epoch milliseconds.
	 */
	static String[] tokens() {
		return new TokenPreferenceStore(prefs("im_auth")).getEntries();
	}

	@Test
	public void theStartScreenSavesTheAddressAndTheLicenceCheckRefuses() throws Exception {
		actv5 activity = Robolectric.buildActivity(actv5.class).setup().get();
		((EditText) activity.findViewById(R.id.UserIdInput)).setText("ann@example.org");
		activity.findViewById(R.id.SignInButton).performClick();

		assertEquals("ann@example.org", prefs("im_navigator").getString("lastuserid", null));
		assertTrue(activity.progressDialog.isShowing());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void signInStoresTheTokensAndTheSessionSignsIn() throws Exception {
		actv5 activity = start("bob@example.org");
		licensed(activity);
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GoogleOAuth2Activity.class.getName(), opened.intent.getComponent().getClassName());

		GoogleOAuth2Activity screen = signIn(opened.intent);
		assertTrue(shadowOf(screen.webView).getLastLoadedUrl().contains("login_hint=bob%40example.org"));
		String[] tokens = tokens();
		assertTrue(tokens[0].length() > 0 && tokens[2].length() > 0);
		assertTrue(Long.parseLong(tokens[3]) > System.currentTimeMillis());
		assertTrue(prefs("im_auth").getBoolean("GOAuth2Already", false));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("Auth", false));
		// A sign-in page address that cannot be built shows the network error.
		screen.oauthConfig = null;
		// With no config the task cannot build the page address and must end in the network error
		// dialog. The test polls for that dialog because the task does not finish synchronously.
		new AuthUrlTask(screen).execute();
		String error = screen.getString(R.string.PROMPT_NETWORKERROR);
		waitFor(() -> error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		// With the tokens, the next LoginTask starts the service and opens the home screen.
		shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();

		// The service signs the session in against the chat server.
		myservice started = Robolectric.buildService(myservice.class, service).create().startCommand(0, 1).get();
		waitFor(() -> actv5.service == started);
		assertTrue(actv5.session.jid.startsWith("bob@example.org/"));
		assertEquals("bob@example.org", actv5.currentUser);
	}

	// Signs the member in and adds it to the session's roster.
	static XmppClient contact(String member) throws Exception {
		// The member's own client takes its token from the stub server's sign-in. The wait ends
		// when the static roster map holds the member, and the client is returned so it can send
		// messages.
		XmppClient client = XmppClientTest.signIn(member, Main.signIn(member)[0], new XmppClientTest.Events());
		actv5.session.addContact(member);
		waitFor(() -> actv5.rosterMap.containsKey(member));
		return client;
	}

	@Test
	public void anotherAddressSignsTheFirstOffAndOpensTheSignInScreenWithItsHint() throws Exception {
		actv5 activity = start("fay@example.org");
		signIn(new Intent());
		new LoginTask(activity).execute(new Void[0]);
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		ServiceController<myservice> service = Robolectric.buildService(myservice.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> actv5.service == service.get());
		// Removes the queued sign-in screen start, so the later peek sees only the one caused by
		// the new address.
		shadowOf(activity).getNextStartedActivityForResult();
		// fay's contact oto, and a message from oto
		XmppClient oto = contact("oto@example.org");
		oto.sendMessage("to fay", "fay@example.org");
		waitFor(() -> !actv5.pendingList.isEmpty());

		((EditText) activity.findViewById(R.id.UserIdInput)).setText("gus@example.org");
		activity.findViewById(R.id.SignInButton).performClick();
		licensed(activity);
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(GoogleOAuth2Activity.class.getName(), opened.getComponent().getClassName());
		GoogleOAuth2Activity screen = signIn(opened);
		assertTrue(shadowOf(screen.webView).getLastLoadedUrl().contains("login_hint=gus%40example.org"));

		// The sign-in's LoginTask starts the service again, which signs gus in; fay is signed off.
		shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		// The same service instance receives the new intent under start id 2, the second start,
		// which signs the second user in.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		waitFor(() -> actv5.session != null && actv5.session.jid.startsWith("gus@example.org/"));
		assertTrue(actv5.rosterMap.isEmpty() && actv5.statusMap.isEmpty());
		XmppClient pia = contact("pia@example.org");
		oto.sendMessage("to fay", "fay@example.org");
		pia.sendMessage("to gus", "gus@example.org");
		waitFor(() -> !actv5.pendingList.isEmpty());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The extra half second gives a late delivery of the old contact's message time to appear
		// before the count is checked.
		assertEquals(1, actv5.pendingList.size());
		assertEquals("[pia@example.org]", actv5.statusMap.keySet().toString());
		oto.disconnect();
		pia.disconnect();
	}

	@Test
	public void aSecondStartOfTheServiceLeavesOneSession() throws Exception {
		actv5 activity = start("hal@example.org");
		signIn(new Intent());
		new LoginTask(activity).execute(new Void[0]);
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();

		// A restart by the system (no intent) signs nothing in and schedules no alarm.
		Robolectric.buildService(myservice.class).create().get().onStart(null, 1);
		// onStart is called directly with a null intent, and idling lets anything it posts run
		// before the alarm list is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		ServiceController<myservice> service = Robolectric.buildService(myservice.class, intent).create().startCommand(0, 1);
		waitFor(() -> actv5.service == service.get());
		XmppClient first = actv5.session;
		// A second start of the same service, with start id 2, must keep the first session object
		// and register the event receiver only once. The one-second sleep gives a second sign-in
		// time to replace the session.
		service.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		assertTrue(actv5.session == first);
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(messageEventReceiver.EVENT_ACTION)).size());
	}

	@Test
	public void aTokenNearExpiryIsRenewedAndARefusedRenewalKeepsIt() throws Exception {
		actv5 activity = start("cem@example.org");
		signIn(new Intent());
		String[] issued = tokens();
		// An expiry one minute ahead marks the stored token as near expiry, which LoginTask must
		// renew before the service starts.
		issued[3] = String.valueOf(System.currentTimeMillis() + 60000);
		new TokenPreferenceStore(prefs("im_auth")).setEntries(issued);

		new LoginTask(activity).execute(new Void[0]);
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		String[] renewed = tokens();
		assertNotEquals(issued[0], renewed[0]);
		assertEquals(issued[2], renewed[2]);
		// The renewed expiry lies more than five minutes ahead, and the new access token is also
		// kept as "lastpassword".
		assertTrue(Long.parseLong(renewed[3]) > System.currentTimeMillis() + 300000);
		assertEquals(renewed[0], prefs("im_navigator").getString("lastpassword", null));

		// A refresh token the sign-in service does not know: the stored access token stays.
		renewed[2] = "unknown";
		// An expiry of 0 is in the past, so getAccessToken tries a renewal with the unknown
		// refresh token. The refusal leaves the stored access token returned and unchanged.
		renewed[3] = "0";
		new TokenPreferenceStore(prefs("im_auth")).setEntries(renewed);
		assertEquals(renewed[0], AppUtils.getAccessToken(activity, false));
		assertEquals(renewed[0], tokens()[0]);
	}

	@Test
	public void code12LeadsThroughReconnectToANewSignIn() throws Exception {
		actv5 activity = start("dan@example.org");
		signIn(new Intent());
		Application app = RuntimeEnvironment.getApplication();
		actv5.session = XmppClientTest.signIn("dan@example.org", tokens()[0], null);

		Message lost = new Message();
		lost.what = 12;
		// Called directly on the handler, so its effects can be checked at once without idling.
		activity.handler.handleMessage(lost);
		assertNull(actv5.session);
		assertNull(RosterList.instance);
		Intent again = shadowOf(activity).getNextStartedActivity();
		assertEquals(actv5.class.getName(), again.getComponent().getClassName());
		assertTrue(again.getBooleanExtra("reconnect", false));

		// The start screen signs in again at once, the licence check first ...
		actv5 restarted = Robolectric.buildActivity(actv5.class, again).setup().get();
		// With "reconnect" set, the progress dialog is up right after setup, without any button
		// press.
		assertTrue(restarted.progressDialog.isShowing());
		// ... and behind it the stored tokens sign in without the sign-in screen.
		licensed(restarted);
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(MainTabActv.class.getName(),
				shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theServiceNotifiesAChatOnlyWhileNoChatScreenIsInFront() {
		myservice service = Robolectric.buildService(myservice.class).create().get();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		String[] chat = { "eve@example.org", null, "hello" };
		// While busy is set, a chat message (what 5, with the sender's address, a null and the
		// text) posts no notification under the sender's address as tag with id 5.
		service.setBusy(true);
		service.connectHandler.handleMessage(Message.obtain(null, 5, chat));
		assertNull(shadowOf(manager).getNotification("eve@example.org", 5));

		service.setBusy(false);
		service.connectHandler.handleMessage(Message.obtain(null, 5, chat));
		Notification shown = shadowOf(manager).getNotification("eve@example.org", 5);
		// The chat notification's content intent carries the sender's address as its data.
		assertEquals("eve@example.org", shadowOf(shown.contentIntent).getSavedIntent().getDataString());

		// A contact request and a location request, under the ids their dialogs cancel.
		service.connectHandler.handleMessage(Message.obtain(null, 7, "eve@example.org"));
		service.connectHandler.handleMessage(Message.obtain(null, 8, "eve@example.org"));
		Notification join = shadowOf(manager).getNotification("eve@example.org", 0x378);
		assertNotNull(shadowOf(manager).getNotification("eve@example.org", 777));

		// Tapped, the contact request opens the home screen, which asks it again.
		Robolectric.buildActivity(MainTabActv.class, shadowOf(join.contentIntent).getSavedIntent()).setup();
		// Idling lets the home screen handle the intent it was opened with, after which the latest
		// alert asks about the sender.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("eve@example.org"));
	}
}
