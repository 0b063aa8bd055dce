/*
 * Stand-in for the maps add-on's OverlayItem (com.google.android.maps): one marker of an
 * ItemizedOverlay, with its point, title, snippet and marker drawable.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	final GeoPoint point;
	final String title;
	final String snippet;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public String getSnippet() {
		return snippet;
	}
}
