/*
 * Each non-shadow draw pass reprojects the fixed geographic ends through the map's current
 * projection, so the line keeps its place as the map pans or zooms.
 */
package cynotor.immnavigator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * One segment of a route, drawn as a line between its two projected ends in its colour.
 */
public final class PathOverlay extends Overlay {
	private final GeoPoint from;
	private final GeoPoint to;
	private final Paint paint = new Paint();

	public PathOverlay(GeoPoint from, GeoPoint to, int color) {
		this.from = from;
		this.to = to;
		paint.setColor(color);
		paint.setAntiAlias(true);
		// The width of 5 is in canvas pixels and is not scaled by screen density.
		paint.setStrokeWidth(5);
	}

	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// The map draws each overlay twice, first with shadow set, so skipping that pass draws the
		// line only once.
		if (!shadow) {
			Projection projection = mapView.getProjection();
			Point a = projection.toPixels(from, null);
			Point b = projection.toPixels(to, null);
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
