/*
 * Robolectric tests of the contact map tab, the group map, the directions screen and MyMap's
 * address lookup. setUp signs in as ME, puts BOB and ANN into actv5.rosterMap with the AVATAR
 * image, and gives the GPS provider a last fix at 25.0, 121.5, which becomes my point when a
 * screen starts. broadcast copies the session's events on messageEventAction: code 1 carries my
 * Location and code 2 a member's LocationData. assertCentredOn checks a point through the map's
 * projection. signOut clears the session and XmppClient.lastFix, which are static.
 */
package cynotor.immnavigator;

import static cynotor.immnavigator.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
	static final String ME = "me@example.com", BOB = "bob@example.com", ANN = "ann@example.com";
	/** a 1x1 PNG, the members' avatar */
	static final String AVATAR = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

	@After
	public void signOut() {
		actv5.session = null;
		XmppClient.lastFix = null;
	}

	@Before
	public void setUp() {
		ContactStatus me = new ContactStatus();
		me.setJid(ME);
		me.setTimeout(60000);
		actv5.userInfo = me;
		actv5.rosterMap.clear();
		for (String jid : new String[] { BOB, ANN }) {
			Contact contact = new Contact();
			contact.setName(jid.substring(0, 3));
			contact.setAddress(AVATAR);
			actv5.rosterMap.put(jid, contact);
		}
		XmppClient.locationMode = -1;
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// This last-known fix is the 25.0, 121.5 that the screens below show as my point when they
		// start.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(25.0, 121.5));
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Converts degrees to the microdegree ints GeoPoint uses; the cast truncates toward zero, so
	 * 25.0 becomes 25000000.
	 */
	static GeoPoint point(double lat, double lng) {
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	/** A session event as the session broadcasts it. */
	static void broadcast(int what, Object obj) {
		Message m = new Message();
		m.what = what;
		Bundle data = new Bundle();
		// A Location fix goes in as a Parcelable. Anything else must be Serializable, or the cast
		// throws ClassCastException.
		if (obj instanceof Parcelable) {
			data.putParcelable("data", (Parcelable) obj);
		} else {
			data.putSerializable("data", (Serializable) obj);
		}
		m.setData(data);
		app().sendBroadcast(new Intent(messageEventReceiver.messageEventAction).putExtra("MessageEvent", m));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A point is centred when its pixel equals half the view's width and height, rounded. For
	 * example, a width of 320 gives an x of 160.
	 */
	static void assertCentredOn(MapView map, GeoPoint p) {
		Point px = map.getProjection().toPixels(p, null);
		assertEquals(Math.round(map.getWidth() / 2.0), px.x);
		assertEquals(Math.round(map.getHeight() / 2.0), px.y);
	}

	static void draw(MapView map) {
		// Drawing onto an offscreen bitmap the size of the map runs the overlays' drawing code.
		// The idle then runs whatever that drawing posted.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}

	/** With no session a message is not cached as sent: it stays, and the user is told. */
	static void assertNotSent(TalkMapActivity screen, String to) {
		// The check passes when the text stays in the input, no status is cached for the
		// recipient, and the toast is PROMPT_NETWORKERROR.
		screen.messageInput.setText("here");
		screen.sendButton.performClick();
		assertEquals("here", screen.messageInput.getText().toString());
		assertNull(actv5.statusMap.get(to));
		assertEquals(screen.getString(R.string.PROMPT_NETWORKERROR), ShadowToast.getTextOfLatestToast());
	}

	/** The map tab of the contact map screen, in front */
	static MapViewIM mapTab(MapTabActv tabs, Intent intent) {
		ActivityController<MapViewIM> controller = Robolectric.buildActivity(MapViewIM.class, intent);
		// The parent is set before setup, so the tab's onCreate already sees tabs as its parent.
		shadowOf(controller.get()).setParent(tabs);
		controller.setup();
		// Making the tab the current activity lets the tab host route to it, as it does when the
		// map tab is in front.
		shadowOf(tabs).setCurrentActivity(controller.get());
		tabs.getTabHost().setCurrentTab(0);
		return controller.get();
	}

	/** The contact map shows my fix and the contact's, follows the contact and, by the switch, me. */
	@Test
	public void contactMapShowsBothFixesAndFollowsTheSwitch() {
		Intent intent = new Intent().setData(Uri.parse(BOB));
		MapTabActv tabs = Robolectric.buildActivity(MapTabActv.class, intent).setup().get();
		MapViewIM screen = mapTab(tabs, intent);
		idle();
		// The screen in front registers its handler as MapTabActv.mapHandler.
		assertSame(screen.handler, MapTabActv.mapHandler);
		MapView map = screen.mapView;
		assertEquals(point(25.0, 121.5).getLatitudeE6(), screen.myPoint.getLatitudeE6());

		// Code 1 moves my point. Code 2 for BOB zooms the map to 17 and centres it on him.
		broadcast(1, fix(25.01, 121.51));
		broadcast(2, new LocationData(BOB, "25.04", "121.56"));
		assertEquals(25010000, screen.myPoint.getLatitudeE6());
		assertEquals(17, map.getZoomLevel());
		assertCentredOn(map, point(25.04, 121.56));
		assertEquals(BOB, tabs.locationData.getJid());

		// another member's location moves nothing
		broadcast(2, new LocationData(ANN, "24.0", "120.0"));
		assertCentredOn(map, point(25.04, 121.56));
		// the contact's next location moves its marker and the map with it
		broadcast(2, new LocationData(BOB, "25.05", "121.57"));
		assertEquals(25050000, screen.friendPoint.getLatitudeE6());
		assertCentredOn(map, point(25.05, 121.57));

		// After the draw, the switch button is a child of the map.
		draw(map);
		assertSame(map, screen.switchButton.getParent());
		// The switch sets followMe and centres on my latest fix, and further fixes keep the map on
		// me. A second click returns the centre to BOB's marker.
		screen.switchButton.performClick();
		assertTrue(screen.followMe);
		assertCentredOn(map, point(25.01, 121.51));
		broadcast(1, fix(25.02, 121.52));
		assertCentredOn(map, point(25.02, 121.52));
		screen.switchButton.performClick();
		assertFalse(screen.followMe);
		assertCentredOn(map, point(25.05, 121.57));

		assertNotSent(screen, BOB);
	}

	/** The group map lists me and the members; Prev, Next and the spinner centre on each. */
	@Test
	public void groupMapListsTheMembersAndCentresOnEach() {
		Intent intent = new Intent().putExtra("grouplist", new HashSet<String>(Arrays.asList(BOB, ANN)));
		GroupMapView screen = Robolectric.buildActivity(GroupMapView.class, intent).setup().get();
		idle();
		Spinner spinner = screen.memberSpinner;
		// The spinner lists me first and then the two members. The members come from a HashSet, so
		// their order is read back from the spinner rather than assumed.
		assertEquals(3, spinner.getCount());
		assertEquals(ME, ((HashMap) spinner.getItemAtPosition(0)).get("jid"));
		String first = (String) ((HashMap) spinner.getItemAtPosition(1)).get("jid");
		String second = (String) ((HashMap) spinner.getItemAtPosition(2)).get("jid");
		// The nickname is the contact's name, which setUp made from the first three characters of
		// the jid.
		assertEquals(first.substring(0, 3), ((HashMap) spinner.getItemAtPosition(1)).get("nickname"));

		broadcast(2, new LocationData(BOB, "25.04", "121.56"));
		broadcast(2, new LocationData(ANN, "25.10", "121.60"));
		// eve is not in the group, so her location is ignored and two locations remain.
		broadcast(2, new LocationData("eve@example.com", "1", "1"));
		assertEquals(2, screen.locations.size());
		GeoPoint firstPoint = screen.locations.get(first), secondPoint = screen.locations.get(second);

		// Prev is off at my entry, position 0. Next steps through the members and turns itself off
		// at the last one. Selecting position 0 again centres on my 25.0, 121.5 fix.
		assertFalse(screen.prevButton.isEnabled());
		screen.nextButton.performClick();
		idle();
		assertCentredOn(screen.mapView, firstPoint);
		screen.nextButton.performClick();
		idle();
		assertCentredOn(screen.mapView, secondPoint);
		assertFalse(screen.nextButton.isEnabled());
		screen.prevButton.performClick();
		idle();
		assertCentredOn(screen.mapView, firstPoint);
		spinner.setSelection(0);
		idle();
		assertCentredOn(screen.mapView, point(25.0, 121.5));
		assertFalse(screen.prevButton.isEnabled());

		assertNotSent(screen, screen.selectedJid);

		// two members in a row with no location, then me: the zoom from before them comes back
		screen.locations.clear();
		screen.mapView.getController().setZoom(15);
		// Selecting 1 and then 2 finds no locations, and then 0 is selected.
		for (int position : new int[] { 1, 2, 0 }) {
			spinner.setSelection(position);
			idle();
		}
		assertEquals(15, screen.mapView.getZoomLevel());

		// a member and I, with no avatar and an empty name, are drawn
		for (String jid : new String[] { ANN, ME }) {
			Contact member = new Contact();
			member.setName("");
			actv5.rosterMap.put(jid, member);
			screen.locations.put(jid, point(25.1, 121.6));
		}
		draw(screen.mapView);
	}

	static void tap(MapView map, GeoPoint p) {
		Point px = map.getProjection().toPixels(p, null);
		// The finger goes down and up 10 ms apart, two pixels above the step's pixel.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px.x, px.y - 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, px.x, px.y - 2, 0));
		idle();
	}

	/** Places keep latitude and longitude swapped. */
	static GeoPoint stepPoint(Place p) {
		// The place's longitude becomes the point's latitude: a step whose getLongitude is 25.0
		// gives a latitudeE6 of 25000000.
		return new GeoPoint((int) (p.getLongitude() * 1E6), (int) (p.getLatitude() * 1E6));
	}

	/**
	 * Directions to the contact come from the directions service as a list of steps; a tap on a
	 * step, in the list or on the map, centres the map on it. The route button asks a new route,
	 * which starts at its first step; my fixes, paused for a route (or one that fails for want of my
	 * fix), reach my marker again, and after the follow switch too.
	 */
	@Test
	public void directionsListTheStepsAndATapCentresOnOne() throws Exception {
		stubs.server.Main.start();
		actv5.session = new XmppClient(ME, "token", null);
		actv5.session.setContext(app());
		// The session's location updates are started here, so that the simulated fixes below reach
		// XmppClient.lastFix.
		actv5.session.initLocation(app());
		Intent intent = new Intent().setData(Uri.parse(BOB));
		MapTabActv tabs = Robolectric.buildActivity(MapTabActv.class, intent).setup().get();
		ActivityController<DirectionActivity> controller = Robolectric.buildActivity(DirectionActivity.class, intent);
		DirectionActivity screen = controller.get();
		// The parent is set before setup, as in mapTab.
		shadowOf(screen).setParent(tabs);
		controller.setup();
		assertSame(screen.handler, MapTabActv.mapHandler);

		// Before my first fix the route fails, and the next fix still reaches the session.
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With no last-known fix, BOB's location starts a route that fails with
		// PROMPT_LOCERROR_YOU.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		broadcast(2, new LocationData(BOB, "25.04", "121.56"));
		assertEquals(screen.getString(R.string.PROMPT_LOCERROR_YOU), shadowOf(awaitAlert(null)).getMessage());
		shadowOf(lm).simulateLocation(fix(25.0, 121.5));
		idle();
		assertEquals(25.0, XmppClient.lastFix.getLatitude(), 0);

		screen.findViewById(R.id.myButton1).performClick();
		// The route comes back off the main thread, so the test waits until DirectionList has been
		// started with it.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent started = shadowOf(screen).getNextStartedActivity();
		RouteData route = (RouteData) started.getSerializableExtra("direction");
		int n = route.getPlaces().size();
		assertTrue(n >= 2);
		int held = ReflectionHelpers.getStaticField(myservice.class, "lockCount");
		ActivityController<DirectionList> shown = Robolectric.buildActivity(DirectionList.class, started).setup();
		shown.pause().resume();	// covered for a moment: still held once
		// The open step list adds exactly one hold to lockCount, and the pause and resume leave
		// that at one.
		assertEquals(held + 1, (int) ReflectionHelpers.getStaticField(myservice.class, "lockCount"));
		DirectionList list = shown.get();
		assertEquals(n, list.listView.getCount());
		// The list shows one row per step, with the steps' names in route order.
		assertEquals(route.getPlaces().get(0).getName(), list.listView.getItemAtPosition(0));

		// Selecting the last step moves selectedIndex to n - 1, centres the map on that step and
		// turns Next off.
		shadowOf(list.listView).performItemClick(n - 1);
		idle();
		assertEquals(n - 1, screen.selectedIndex);
		assertCentredOn(screen.mapView, stepPoint(route.getPlaces().get(n - 1)));
		assertFalse(screen.nextButton.isEnabled());

		// A tap on the map at step 0 selects that step and turns Prev off.
		tap(screen.mapView, stepPoint(route.getPlaces().get(0)));
		assertEquals(0, screen.selectedIndex);
		assertCentredOn(screen.mapView, stepPoint(route.getPlaces().get(0)));
		assertFalse(screen.prevButton.isEnabled());

		// Message 22 must not be left queued after Next.
		screen.nextButton.performClick();
		assertFalse("Next queues no focus of its own", screen.handler.hasMessages(22));
		// The new route starts again at step 0, with Prev off and Next on.
		screen.findViewById(R.id.myButton1).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(0, screen.selectedIndex);
		assertFalse(screen.prevButton.isEnabled());
		assertTrue(screen.nextButton.isEnabled());
		assertCentredOn(screen.mapView, stepPoint(route.getPlaces().get(0)));

		MapViewIM mapTab = mapTab(tabs, intent);
		// A fix on the map tab moves my point again after the route requests.
		shadowOf(lm).simulateLocation(fix(25.03, 121.53));
		idle();
		assertEquals(25030000, mapTab.myPoint.getLatitudeE6());
		// the follow switch's one fix leaves the updates going
		draw(mapTab.mapView);
		mapTab.switchButton.performClick();
		// The loop sends two fixes, at latitudes 25.04 and 25.05. After each one, my point must
		// follow.
		for (int i = 1; i <= 2; i++) {
			Location next = fix(25.03 + i / 100.0, 121.53);
			next.setElapsedRealtimeNanos(i * 60000000000L);	// a minute apart, as the frequency asks
			shadowOf(lm).simulateLocation(next);
			idle();
			assertEquals((int) (next.getLatitude() * 1E6), mapTab.myPoint.getLatitudeE6());
		}
	}

	static AlertDialog awaitAlert(AlertDialog previous) throws Exception {
		// ProgressDialog extends AlertDialog, so a progress dialog shown during the lookup would
		// otherwise be taken for the result. An alert counts only when it differs from previous.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** MyMap's find reports the address of the shown point, or why there is none. */
	@Test
	public void findReportsTheAddressOrItsErrorCode() throws Exception {
		PlaceData place = new PlaceData();
		place.setName("Office");
		place.setLatitude(25.0339);
		place.setLongitude(121.5645);
		MyMap screen = Robolectric.buildActivity(MyMap.class, new Intent().putExtra("place", place)).setup().get();
		android.view.View find = screen.findViewById(R.id.findbtn);
		// The click listener is read from the button's shadow, so the test can reach its geocoder.
		FindClickListener listener = (FindClickListener) shadowOf(find).getOnClickListener();

		find.performClick();	// no address known there
		AlertDialog alert = awaitAlert(null);
		assertEquals(screen.getString(R.string.ADDRESS_ERROR1), shadowOf(alert).getMessage());

		Address address = new Address(Locale.US);
		address.setAddressLine(0, "7 Xinyi Rd, Taipei");
		// The geocoder's shadow returns this address from now on, so the next find shows it under
		// PE_ADDRESS.
		shadowOf(listener.geocoder).setFromLocation(Arrays.asList(address));
		find.performClick();
		alert = awaitAlert(alert);
		assertEquals(screen.getString(R.string.PE_ADDRESS), shadowOf(alert).getTitle());
		assertEquals("7 Xinyi Rd, Taipei", shadowOf(alert).getMessage());

		// Geocoder throws IllegalArgumentException for a latitude outside -90 to 90, and the
		// screen reports that as ADDRESS_ERROR2.
		screen.latitude = 95.0;	// the geocoder refuses it
		find.performClick();
		alert = awaitAlert(alert);
		assertEquals(screen.getString(R.string.ADDRESS_ERROR2), shadowOf(alert).getMessage());
	}
}
