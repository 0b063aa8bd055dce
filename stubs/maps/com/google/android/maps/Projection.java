/*
 * Stand-in for the maps add-on's Projection (com.google.android.maps): converts between map
 * points and pixels of a MapView (Web-Mercator, see MapView).
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Pixel of the point on the view; a null out gets a new Point. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
