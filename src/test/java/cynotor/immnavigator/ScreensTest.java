package cynotor.immnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	private static String text(ListAdapter adapter, int pos, ViewGroup parent, int id) {
		return ((TextView) adapter.getView(pos, null, parent).findViewById(id)).getText().toString();
	}

	/** The phone book: two Google mail addresses, none super-primary; only Ann has a name and a photo row. */
	public static final class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			if (cols[0].equals(ContactsContract.Data._ID) && !where.contains(Email.IS_SUPER_PRIMARY)) {
				c.addRow(new Object[] { 1, "7", "ann@gmail.com" });
				c.addRow(new Object[] { 2, "8", "bob@googlemail.com" });
			} else if (cols[0].equals(StructuredName.DISPLAY_NAME) && args[0].equals("7"))
				c.addRow(new Object[] { "Ann Lee" });
			else if (cols[0].equals(Photo.PHOTO) && args[0].equals("7"))
				c.addRow(new Object[] { PlacesTest.jpeg() });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String w, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
	}

	@Test
	public void contactSelectFallsBackToAllGoogleAddressesWithTheirNames() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ContactSelectActv act = Robolectric.buildActivity(ContactSelectActv.class).setup().get();
		ListAdapter rows = act.contactList.getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("Ann Lee", text(rows, 0, act.contactList, R.id.Email));
		assertEquals("ann@gmail.com", text(rows, 0, act.contactList, R.id.DisplayName));
		assertEquals("bob", text(rows, 1, act.contactList, R.id.Email));
		assertEquals("bob@googlemail.com", text(rows, 1, act.contactList, R.id.DisplayName));
		// Ann's row, recycled for Bob, who has no photo, keeps none of Ann's
		View row = rows.getView(0, null, act.contactList);
		assertNotNull(((ImageView) row.findViewById(R.id.ImageView01)).getDrawable());
		assertNull(((ImageView) rows.getView(1, row, act.contactList).findViewById(R.id.ImageView01)).getDrawable());
	}

	@Test
	public void photoPreviewShowsTheImageBytes() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Intent intent = new Intent().putExtra("imagebuffer", png.toByteArray());
		PhotoPreviewActv act = Robolectric.buildActivity(PhotoPreviewActv.class, intent).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) act.findViewById(R.id.PhotoView)).getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertEquals(20, shown.getHeight());
	}

	@Test
	public void fileExplorerListsFoldersAndImagesOfTheCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		new File(root, "Pics").mkdirs();
		new File(root, "a.png").createNewFile();
		new File(root, "notes.txt").createNewFile();
		FileExplorerList act = Robolectric.buildActivity(FileExplorerList.class).setup().get();
		Map<String, Object> icons = new TreeMap<String, Object>();
		for (int i = 0; i < act.adapter.getCount(); i++)
			icons.put(text(act.adapter, i, act.listView, R.id.FileName01), ((Map) act.entries.get(i)).get("icon"));
		assertEquals("{Pics=" + R.drawable.folder + ", a.png=" + R.drawable.pnglogo + "}", icons.toString());

		// a folder that cannot be listed (here: gone since) opens empty, with the way back
		new File(root, "Pics").delete();
		act.listView.performItemClick(null, ContactsAvatarTest.rowOf(act, "Pics"), 0);
		assertEquals(1, act.listView.getCount());
		assertEquals("..", ((Map) act.entries.get(0)).get("name"));
		// and so does a storage root that cannot be listed
		ShadowEnvironment.setExternalStorageDirectory(new File(root, "gone").toPath());
		assertEquals(0, Robolectric.buildActivity(FileExplorerList.class).setup().get().adapter.getCount());
	}

	@Test
	public void placeListShowsEachLabelAndItsValue() {
		PlaceCollection places = new PlaceCollection();
		for (String[] kv : new String[][] { { "Cafe", "12 Main St" }, { "Park", null } }) {
			LabelPair pair = new LabelPair();
			ReflectionHelpers.setField(pair, "key", kv[0]);
			ReflectionHelpers.setField(pair, "value", kv[1]);
			places.getPlaces().add(pair);
		}
		PlaceList act = Robolectric.buildActivity(PlaceList.class, new Intent().putExtra("place", places)).setup().get();
		assertEquals(2, act.adapter.getCount());
		assertEquals("Cafe\n12 Main St", text(act.adapter, 0, act.listView, R.id.textname));
		assertEquals("Park", text(act.adapter, 1, act.listView, R.id.textname));
	}

	@Test
	public void placePageSearchesTheGivenWordAroundTheLastFix() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, MapScreensTest.fix(51.5, -0.12));
		XmppClient.locationMode = 0;
		Intent intent = new Intent().putExtra("place", "Joe's bar");
		PlaceActivity act = Robolectric.buildActivity(PlaceActivity.class, intent).setup().get();
		String page = shadowOf(act.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("LatLng(51.5,-0.12)"));
		assertTrue(page.contains("'Joe\\u0027s bar'"));

		// without a fix allowed, an alert shows and no page loads
		XmppClient.locationMode = 2;
		act = Robolectric.buildActivity(PlaceActivity.class, intent).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, shadowOf(act.webView).getLastLoadDataWithBaseURL());
		XmppClient.locationMode = -1;
	}

	@Test
	public void theHomeScreensTipsItemShowsItsPageAndCloses() {
		MainTabActv activity = HomeScreenTest.open();
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.action_tips, 0, 0, "tips"));
		TipDialog dialog = (TipDialog) ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		ShadowWebView web = shadowOf(find(root, WebView.class));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>Tips</h3>"));

		// a link to the web opens outside and closes the tip
		web.getWebViewClient().onPageStarted(find(root, WebView.class), "http://example.com/", null);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertFalse(dialog.isShowing());

		dialog.show();
		find(root, ImageView.class).performClick();
		assertFalse(dialog.isShowing());
	}
}
