package cynotor.immnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarkerOverlayTest {

	private static void tap(MapView map, int x, int y) {
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Markers stand with their bottom centre on their point; a tap on one toasts its title and focuses it. */
	@Test
	public void tapOnAMarkerShowsItsTitleAndFocusesIt() {
		Context context = RuntimeEnvironment.getApplication();
		MapView map = new MapView(context, null);
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
		GeoPoint centre = new GeoPoint(25033900, 121564500);
		map.getController().setZoom(17);
		map.getController().setCenter(centre);

		MarkerOverlay overlay = new MarkerOverlay(context);
		final List<OverlayItem> focused = new ArrayList<OverlayItem>();
		overlay.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {
			public void onFocusChanged(ItemizedOverlay o, OverlayItem newFocus) {
				focused.add(newFocus);
			}
		});
		map.getOverlays().add(overlay);
		overlay.addItem(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888)),
				centre, "start");
		// a second marker 200 px east at zoom 17: 200 / (256 << 17) of 360 degrees
		GeoPoint east = new GeoPoint(25033900, 121564500 + (int) Math.round(200 * 360E6 / (256 << 17)));
		overlay.addItem(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888)),
				east, "end");
		assertEquals(2, overlay.size());

		tap(map, 240, 390);	// just above the first point, inside its marker
		assertEquals("start", ShadowToast.getTextOfLatestToast());
		assertSame(focused.get(0), overlay.getFocus());
		assertEquals(0, overlay.getLastFocusedIndex());

		tap(map, 445, 370);
		assertEquals("end", ShadowToast.getTextOfLatestToast());
		assertEquals(1, overlay.getLastFocusedIndex());

		// below a point is outside its marker: no toast, the focus stays
		ShadowToast.reset();
		tap(map, 240, 420);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(2, focused.size());

		overlay.focusItem(0);
		assertEquals(3, focused.size());
		assertEquals(0, overlay.getLastFocusedIndex());
	}
}
