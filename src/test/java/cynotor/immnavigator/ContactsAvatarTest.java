/*
 * Robolectric tests that drive the mail notification list, the invite picker, the avatar screen by
 * both its gallery and its file-browser paths, and the access list, all against a real
 * ImmUserDbHelper database. Every test runs signed in as the user that signedIn sets up, and
 * signOut clears the static state in actv5 and RosterList so that nothing carries into the next
 * test. The avatar tests point actv5.session's tlsOutput at an in-memory stream, and
 * assertPublished then reads what the session wrote there. count opens a helper of its own for
 * each query, so it sees whatever the screens have committed.
 */
package cynotor.immnavigator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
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
public class ContactsAvatarTest {
	/**
	 * The application Robolectric builds for this test, used for strings, the database helper and
	 * the session's context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The phone book (e-mail rows; no name or photo rows) and the media store (one picture). */
	public static final class Provider extends ContentProvider {
		/**
		 * This is the path the media query returns. It is static because Robolectric creates the
		 * provider itself, so the test sets the field before registering the provider.
		 */
		static String picture;

		/**
		 * A query on the media authority always gets one row holding picture, whatever it asks
		 * for. Any other query with a three-column projection gets three rows whose third values
		 * are the addresses; every other projection gets an empty cursor.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are the caller's projection, and addRow needs exactly as many
			// values as there are columns, so a media query must ask for one column.
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.getAuthority().equals("media"))
				c.addRow(new Object[] { picture });
			else if (projection.length == 3) {
				c.addRow(new Object[] { 1, 11, "ann@example.com" });
				c.addRow(new Object[] { 2, 12, "bob@example.com" });
				c.addRow(new Object[] { 3, 13, "cy@example.com" });
			}
			return c;
		}

		/**
		 * Returning true lets Robolectric's setupContentProvider finish registering the provider.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The 7 given here is the userid that the rows written through the screens are checked against
	 * below, for example in the notifylist query.
	 */
	@Before
	public void signedIn() {
		actv5.userInfo = new ContactStatus();
		actv5.userInfo.setGrant(7);
	}

	/**
	 * actv5 and RosterList hold static state that outlives a single test, so each is reset here.
	 * Without this a later test would start with this test's session, avatars or roster rows.
	 */
	@After
	public void signOut() {
		actv5.userInfo = null;
		actv5.session = null;
		actv5.avatarMap.clear();
		RosterList.reset();
	}

	/**
	 * Binds args into sql and returns the number of rows. For example, after the same address has
	 * been added twice, the notifylist query returns 1.
	 */
	static int count(String sql, String... args) {
		SQLiteDatabase db = new ImmUserDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void mailNotificationListAddsRefusesADuplicateAndDeletes() {
		ActivityController<CclActivity> screen = Robolectric.buildActivity(CclActivity.class).setup();
		CclActivity list = screen.get();
		// The same address is entered twice. Both dialogs must close, but the second add must not
		// write a second row.
		for (int i = 0; i < 2; i++) {
			list.findViewById(R.id.addmailbtn).performClick();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.ivdlgedit)).setText("ann@example.com");
			dialog.findViewById(R.id.add).performClick();
			assertFalse(dialog.isShowing());
		}
		assertEquals(1, count("SELECT jid FROM notifylist WHERE userid=? AND jid=?", "7", "ann@example.com"));
		assertEquals(1, list.myList.size());

		ListView view = (ListView) list.findViewById(R.id.cclistview01);
		// A click on the only row deletes it from both the table and myList.
		view.performItemClick(null, 0, 0);
		assertEquals(0, count("SELECT jid FROM notifylist"));
		assertEquals(0, list.myList.size());

		// covered for a while by a dialog-style screen, and back: still one hold of the lock
		int held = ReflectionHelpers.getStaticField(myservice.class, "lockCount");
		screen.pause().resume();
		assertEquals(held, (int) ReflectionHelpers.getStaticField(myservice.class, "lockCount"));
	}

	@Test
	public void invitePickerSendsToTheCheckedAddresses() {
		// The picker's contact query reaches Provider under the contacts authority and reads its
		// three e-mail rows.
		Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
		// from the home screen's menu
		MainTabActv home = Robolectric.buildActivity(MainTabActv.class).setup().get();
		// A hand-built menu item carrying R.id.action_invite selects the invite action without
		// inflating the menu.
		home.onOptionsItemSelected(new ActionMenuItem(home, 0, R.id.action_invite, 0, 0, "invite"));
		// The picker is built from the intent the home screen started, so it receives that
		// intent's extras.
		ContactCheckSelectActv picker = Robolectric.buildActivity(ContactCheckSelectActv.class, shadowOf(home).getNextStartedActivity()).setup().get();

		// nothing checked: refused
		picker.findViewById(R.id.sendbtn).performClick();
		assertEquals(app.getString(R.string.ALERT_EMPTYSELECT), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(picker).getNextStartedActivity());

		// rows 0 and 2 checked, row 0 unchecked and checked again
		ListView list = picker.contactList;
		// populateItems makes the list create its row views, so getChildAt returns a view for each
		// row.
		shadowOf(list).populateItems();
		// Each click flips its row. Row 0 goes on, row 2 goes on, row 0 goes off and then on
		// again, which leaves ann's and cy's rows checked.
		for (int row : new int[] { 0, 2, 0, 0 })
			list.performItemClick(list.getChildAt(row), row, 0);
		picker.findViewById(R.id.sendbtn).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT. The recipients are sorted
		// first because their order is not part of the check.
		Intent mail = shadowOf(picker).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String[] to = mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
		Arrays.sort(to);
		assertArrayEquals(new String[] { "ann@example.com", "cy@example.com" }, to);
		assertTrue(picker.isFinishing());
	}

	/**
	 * Creates folder if it is missing and writes PlacesTest.jpeg()'s bytes into folder/name,
	 * returning that file.
	 */
	static File picture(File folder, String name) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(PlacesTest.jpeg());
		out.close();
		return file;
	}

	/** The signed-in account's row and a session whose output the test reads */
	private ByteArrayOutputStream account() {
		// The Account row uses the same userid 7 that signedIn set.
		SQLiteDatabase db = new ImmUserDbHelper(app).getWritableDatabase();
		db.execSQL("INSERT INTO Account (userid, jid) VALUES (?, ?)", new Object[] { 7, "me@example.com" });
		db.close();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		actv5.session = new XmppClient("me@example.com", "token", null);
		actv5.session.setContext(app);
		// Everything the session writes lands in stream, where assertPublished looks for the
		// vCard.
		actv5.session.tlsOutput = stream;
		return stream;
	}

	/**
	 * The check passes when exactly one account has an avatar and the session's output carries the
	 * upper-case hex SHA-1 of the bytes in photo and the Base64 of the bytes in BINVAL. It waits
	 * for the hash because the write may come later than the click.
	 */
	private static void assertPublished(byte[] avatar, ByteArrayOutputStream stream) throws Exception {
		assertEquals(1, count("SELECT userid FROM Account WHERE avatar IS NOT NULL"));
		String hash = XmppClient.toHex(MessageDigest.getInstance("SHA-1").digest(avatar));
		StartTest.waitFor(() -> stream.toString("UTF-8").contains("<photo>" + hash + "</photo>"));
		assertTrue(stream.toString("UTF-8").contains("<BINVAL>" + new String(Base64.encode(avatar)) + "</BINVAL>"));
	}

	@Test
	public void anAvatarSetFromAPictureIsStoredAndPublished() throws Exception {
		Provider.picture = picture(app.getCacheDir(), "pic.jpg").getPath();
		Robolectric.setupContentProvider(Provider.class, "media");
		ByteArrayOutputStream stream = account();

		AvatarActv avatar = Robolectric.buildActivity(AvatarActv.class).setup().get();
		avatar.findViewById(R.id.Photo).performClick();
		Intent pick = shadowOf(avatar).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result imitates a gallery returning a content URI under the media authority, so the
		// screen's lookup reaches Provider and reads the JPEG path.
		shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		// photoData is read before Set, because it is the picture the screen loaded from that
		// file.
		byte[] picture = AvatarActv.photoData;
		avatar.findViewById(R.id.Set).performClick();

		assertArrayEquals(picture, actv5.userInfo.getAvatar());
		assertPublished(picture, stream);
		// Set clears hasPhoto once the avatar has been stored.
		assertFalse(AvatarActv.hasPhoto);
		assertTrue(avatar.isFinishing());
	}

	@Test
	public void withoutAGalleryTheSdCardBrowserSetsTheAvatar() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		picture(Environment.getExternalStorageDirectory(), "a.jpg");
		ByteArrayOutputStream stream = account();
		AvatarActv avatar = Robolectric.buildActivity(AvatarActv.class).setup().get();
		// With checkActivities on, starting an intent that no activity resolves fails, so
		// ACTION_PICK finds no gallery and the screen opens FileExplorerList instead.
		shadowOf(app).checkActivities(true);
		avatar.findViewById(R.id.Photo).performClick();
		FileExplorerList browser = Robolectric.buildActivity(FileExplorerList.class, shadowOf(avatar).getNextStartedActivity()).setup().get();

		// The file's row is looked up by name, because the listing order of external storage is
		// not fixed.
		browser.listView.performItemClick(null, rowOf(browser, "a.jpg"), 0);
		browser.button.performClick();
		// This runs the work the browser posted to the main looper before the result is checked.
		ShadowLooper.idleMainLooper();

		assertPublished(actv5.userInfo.getAvatar(), stream);
		assertTrue(browser.isFinishing());
	}

	/**
	 * Scans entries for the first map whose "name" equals name and returns its index, or -1 when
	 * there is none.
	 */
	static int rowOf(FileExplorerList browser, String name) {
		for (int i = 0; i < browser.entries.size(); i++)
			if (name.equals(((Map) browser.entries.get(i)).get("name")))
				return i;
		return -1;
	}

	@Test
	public void accessListTogglesAGrantAndTakesUpdates() {
		actv5.avatarMap.clear();
		// false here, together with the grant 0 row, makes the member's toggle start at "No".
		actv5.avatarMap.put("ann@example.com", false);
		SQLiteDatabase db = new ImmUserDbHelper(app).getWritableDatabase();
		db.execSQL("INSERT INTO grantlist (jid, nickname, grant, userid) VALUES (?, ?, ?, ?)", new Object[] { "ann@example.com", "ann@example.com", 0, 7 });
		db.close();
		AclActivity acl = Robolectric.buildActivity(AclActivity.class).setup().get();

		// the member's toggle
		ToggleButton toggle = (ToggleButton) acl.adapter.getView(0, null, null).findViewById(R.id.toggleButton1);
		assertEquals("No", toggle.getText().toString());
		// One click writes grant 1 for ann under user 7 and sets her avatarMap entry to true.
		toggle.performClick();
		assertEquals(1, count("SELECT jid FROM grantlist WHERE userid=? AND jid=? AND grant=?", "7", "ann@example.com", "1"));
		assertTrue(actv5.avatarMap.get("ann@example.com"));

		// a grant given from a request dialog reaches the open list through code 77
		new GrantClickListener(acl, "bob@example.com").onClick(new AlertDialog.Builder(acl).create(), 0);
		ShadowLooper.idleMainLooper();
		assertEquals(2, acl.adapter.getCount());
		assertTrue(((SavedFlag) acl.adapter.getItem(1)).isEnabled());
		// and a block of a listed member changes its row
		new BlockClickListener(acl, "ann@example.com").onClick(new AlertDialog.Builder(acl).create(), 0);
		ShadowLooper.idleMainLooper();
		assertEquals(2, acl.adapter.getCount());
		assertFalse(((SavedFlag) acl.adapter.getItem(0)).isEnabled());
	}
}
