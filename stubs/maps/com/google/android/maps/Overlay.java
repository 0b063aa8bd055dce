/*
 * Stand-in for the maps add-on's Overlay (com.google.android.maps): something drawn over a
 * MapView. The MapView draws every overlay twice per frame (shadow pass, then normal pass) and
 * offers each tap to the overlays from the top down.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public Overlay() {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the tap was taken, which stops it reaching the overlays below. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
