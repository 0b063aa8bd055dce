/*
 * Drives the home screen's place list under Robolectric: adding, refusing, showing, editing,
 * sharing and deleting a place, and saving a place that arrives as a handler message. Before each
 * test, a static session writing into an in-memory buffer and a last known GPS position are
 * installed, MainTabActv is built, and the PlaceListFragment is taken from its pager. After each
 * test, the statics the tests set are cleared. Helpers read the user database with raw SQL and
 * open the add dialog or a row's item menu the way a user would.
 */
package cynotor.immnavigator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainTabActv host;
	private PlaceListFragment places;

	/**
	 * Compresses a blank 480x640 bitmap to JPEG at quality 70. The resulting bytes are compared
	 * byte for byte after they pass through the database, the list and other screens.
	 */
	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 70, out);
		return out.toByteArray();
	}

	/**
	 * Collects column 0 of each result row as a string through its own helper database. It closes
	 * the cursor and the database before returning, and no rows give an empty list.
	 */
	static List<String> rows(Context c, String sql) {
		SQLiteDatabase db = new ImmUserDbHelper(c).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		List<String> rows = new java.util.ArrayList<String>();
		while (cursor.moveToNext())
			rows.add(cursor.getString(0));
		cursor.close();
		db.close();
		return rows;
	}

	@Before
	public void placeList() {
		// The place code reads this static session. Its TLS output is swapped for a byte buffer,
		// so whatever the session writes lands in memory.
		actv5.session = new XmppClient("me@example.com", "token", null);
		actv5.session.setContext(app);
		actv5.session.tlsOutput = new ByteArrayOutputStream();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, MapScreensTest.fix(48.85, 2.35));
		host = Robolectric.buildActivity(MainTabActv.class).setup().get();
		places = (PlaceListFragment) page(1);
	}

	/** The home screen's page, made by its pager once in front */
	private Fragment page(int position) {
		host.viewPager.setCurrentItem(position);
		ShadowLooper.idleMainLooper();
		// Idling the main looper first lets the pager commit the fragment transaction scheduled by
		// setCurrentItem. The tag follows FragmentPagerAdapter's scheme: "android:switcher:", then
		// the pager id, then the position. A page not yet made gives null.
		return host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	@After
	public void signOut() {
		// Tests set these statics and the code under test reads them. Clearing them keeps one
		// test's session, tracker, roster and staged photo out of the next.
		actv5.session = null;
		actv5.gpsTracker = null;
		RosterList.reset();
		PlaceListFragment.photoBytes = null;
	}

	/**
	 * Opens the add dialog as the menu would, hands it any staged photo as a camera result, types
	 * the name and presses add. The dialog is returned so callers can see whether it stayed open
	 * and what it says.
	 */
	private AlertDialog addDialog(String name) {
		places.onOptionsItemSelected(new ActionMenuItem(host, 0, R.id.action_placeadd, 0, 0, "add"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (PlaceListFragment.photoBytes != null)
			places.onActivityResult(0, 0, new Intent().putExtra("photo", PlaceListFragment.photoBytes));
		ShadowLooper.idleMainLooper();
		((EditText) dialog.findViewById(R.id.PlaceNameEdit)).setText(name);
		dialog.findViewById(R.id.add).performClick();
		return dialog;
	}

	/**
	 * Clicks the first row of the list and picks the given item from the menu it opens. Below, 0
	 * shows the place on the map, 1 edits it, 3 shares it and 4 deletes it.
	 */
	private AlertDialog placeMenu(int item) {
		places.placeList.performItemClick(null, 0, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		return menu;
	}

	@Test
	public void addEditShowAndDeleteAPlace() {
		// the camera cancelled: the media entry made for it is removed
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		actv5.session.initLocation(app);
		places.onOptionsItemSelected(new ActionMenuItem(host, 0, R.id.action_placeadd, 0, 0, "add"));
		ShadowDialog.getLatestDialog().findViewById(R.id.CameraButton).performClick();
		places.onActivityResult(34567, Activity.RESULT_CANCELED, null);
		// The deleted URIs must equal a one-element list, so the cancelled result under request
		// code 34567 removes exactly that entry and nothing else.
		assertEquals(Collections.singletonList(PlaceListFragment.photoUri), shadowOf(host.getContentResolver()).getDeletedUris());

		// no name: refused
		assertTrue(addDialog("").isShowing());
		assertEquals(0, rows(app, "SELECT name FROM MyPlace").size());

		// with a name and a 480x640 photo: the buttons show; stored, and the photo comes back through the list's codec
		byte[] photo = jpeg();
		PlaceListFragment.photoBytes = photo;
		assertTrue(addDialog("Cafe").findViewById(R.id.add).getHeight() > 0);
		assertEquals("[Cafe]", rows(app, "SELECT name FROM MyPlace").toString());
		Map item = (Map) places.placeAdapter.getItem(0);
		// The list item holds the photo as a Base64 string, and decoding it must give back the
		// exact bytes that went in.
		assertArrayEquals(photo, Base64.decode(((String) item.get("icon")).toCharArray()));

		// the same name again: refused with a message
		AlertDialog again = addDialog("Cafe");
		assertEquals(host.getString(R.string.MYPLACE_DUPLICATE), ((TextView) again.findViewById(R.id.checkprompt)).getText().toString());
		assertEquals(1, rows(app, "SELECT name FROM MyPlace").size());

		// show on the map: PlaceMap gets the place, photo included
		placeMenu(0);
		Intent show = shadowOf(host).getNextStartedActivity();
		// Idling after the build lets layout run, so the map view has a height and the fields show
		// the place passed in the intent.
		PlaceMap map = Robolectric.buildActivity(PlaceMap.class, show).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(map.findViewById(R.id.myMapView1).getHeight() > 0);
		assertEquals("Cafe", ((TextView) map.findViewById(R.id.PlaceName)).getText().toString());
		assertArrayEquals(photo, map.photoBytes);

		// edit: name, address and phone saved on the same row
		placeMenu(1);
		PlaceEditActv edit = Robolectric.buildActivity(PlaceEditActv.class, shadowOf(host).getNextStartedActivity()).setup().get();
		edit.nameEdit.setText("Cafe Nord");
		edit.addressEdit.setText("1 Rue du Nord");
		edit.findViewById(R.id.Save).performClick();
		// Joining name and address with '|' gives one string per row. A single element shows the
		// edit updated the existing row rather than adding another.
		assertEquals("[Cafe Nord|1 Rue du Nord]", rows(app, "SELECT name||'|'||address FROM MyPlace").toString());

		// delete after the confirmation
		places.placeCursor.requery();
		placeMenu(4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, rows(app, "SELECT name FROM MyPlace").size());
		assertNull(places.placeAdapter.getItem(0));
	}

	@Test
	public void theShareCardCarriesTheStaticMap() throws Exception {
		stubs.server.Main.start();
		addDialog("Dock");
		// the platform's refusal of the network on the main thread
		ProxySelector jdk = ProxySelector.getDefault();
		// This selector throws NetworkOnMainThreadException when a connection asks for a proxy
		// from the main looper's thread, and otherwise defers to the JDK's selector. The share
		// therefore passes only if its network work runs off the main thread.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Looper.myLooper() == Looper.getMainLooper())
					throw new NetworkOnMainThreadException();
				return jdk.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			placeMenu(3);
			// Polls for up to about 30 seconds, idling the main looper each round, until a started
			// activity is queued.
			StartTest.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		} finally {
			// Restoring the JDK selector in finally keeps the throwing one out of later tests,
			// even when the wait fails.
			ProxySelector.setDefault(jdk);
		}
		Intent chooser = shadowOf(host).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		// The chooser wraps the share intent in EXTRA_INTENT. The stream URI's path is read as a
		// local file, and the card decoded from it must measure 340x532.
		File card = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		Bitmap png = BitmapFactory.decodeFile(card.getPath());
		assertEquals(340, png.getWidth());
		assertEquals(532, png.getHeight());
		// the static map's ground, drawn below the name and coordinates
		assertEquals(0xfff2efe9, png.getPixel(15, 171));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Dock\n"));
	}

	@Test
	public void aReceivedPlaceIsSavedOnceAndNotified() {
		Contact sender = new Contact();
		sender.setName("Ann");
		actv5.rosterMap.put("ann@example.com", sender);
		PlaceData pd = new PlaceData();
		pd.setName("Harbour");
		pd.setLatitude(43.29);
		pd.setLongitude(5.37);
		// The photo travels as a Base64 string of JPEG bytes. The query below requires it to be
		// stored as non-null.
		pd.setPhoto(new String(Base64.encode(jpeg())));
		// the place search, opened from the location page's first search button
		((ViewGroup) page(2).getView().findViewById(R.id.PlaceButtons)).getChildAt(0).performClick();
		ActivityController<PlaceActivity> screen = Robolectric.buildActivity(PlaceActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		PlaceActivity search = screen.get();
		// a dialog over the search and gone again: the background lock is held once, as before
		int held = ReflectionHelpers.<Integer>getStaticField(myservice.class, "lockCount");
		screen.pause().resume();
		assertEquals(held, (int) ReflectionHelpers.<Integer>getStaticField(myservice.class, "lockCount"));
		// The same message, what 20 carrying the sender's address and the place, is sent twice.
		// The single row and single notification below show a repeat is neither saved nor notified
		// again.
		for (int i = 0; i < 2; i++)
			search.handler.obtainMessage(20, new Object[] { "ann@example.com", pd }).sendToTarget();
		ShadowLooper.idleMainLooper();

		assertEquals("[Harbour]", rows(app, "SELECT name FROM MyPlace WHERE photo IS NOT NULL").toString());
		List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notes.size());
		// The notification's content intent opens PlaceMap in the app's package, with the place
		// serialized under the extra "place".
		Intent open = shadowOf(notes.get(0).contentIntent).getSavedIntent();
		assertEquals("cynotor.sn.immnavigator", open.getComponent().getPackageName());
		assertEquals(PlaceMap.class.getName(), open.getComponent().getClassName());
		assertEquals("Harbour", ((PlaceData) open.getSerializableExtra("place")).getName());
	}
}
