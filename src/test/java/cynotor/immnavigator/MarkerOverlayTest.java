/*
 * Checks under Robolectric that a tap on a marker drawn by MarkerOverlay on a laid-out MapView
 * raises a toast that carries the marker's title.
 */
package cynotor.immnavigator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarkerOverlayTest {

	/** A tap on a marker, which stands with its bottom centre on its point, toasts its title. */
	@Test
	public void tapOnAMarkerShowsItsTitle() {
		Context context = RuntimeEnvironment.getApplication();
		MapView map = new MapView(context, null);
		// Measuring and laying out at exactly 480x800 gives the map a real size, so geographic
		// points can be projected onto screen pixels for the tap.
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
		// GeoPoint takes microdegrees, so these values are 25.0339 and 121.5645 degrees. The same
		// point serves as the map centre and as the marker's anchor.
		GeoPoint centre = new GeoPoint(25033900, 121564500);
		map.getController().setZoom(17);
		map.getController().setCenter(centre);

		MarkerOverlay overlay = new MarkerOverlay(context);
		map.getOverlays().add(overlay);
		// The 20x40 drawable is anchored at its bottom centre, so it covers 10 pixels either side
		// of the point and 40 pixels above it. That is the area the tap must land in.
		overlay.addItem(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888)),
				centre, "start");

		MapScreensTest.tap(map, centre);	// just above the point, inside its marker
		assertEquals("start", ShadowToast.getTextOfLatestToast());
	}
}
