/*
 * Stand-in for the maps add-on's ItemizedOverlay (com.google.android.maps): an overlay of markers
 * taken from createItem/size by populate(). Each item's marker (or the default marker) is drawn
 * with its bounds around the item's projected point, the focused item last; a tap inside a marker
 * moves the focus there, tells the focus listener and reaches onTap(int).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public static interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final Drawable defaultMarker;
	private volatile List<Item> items = new ArrayList<Item>();
	private Item focus;
	private int lastFocusedIndex = -1;
	private boolean drawFocusedItem = true;
	private OnFocusChangeListener focusListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds so that the drawable's bottom centre sits on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		int n = size();
		List<Item> list = new ArrayList<Item>(n);
		for (int i = 0; i < n; i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	protected void setLastFocusedIndex(int i) {
		lastFocusedIndex = i;
	}

	public int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	public void setFocus(Item item) {
		if (item == focus) {
			return;
		}
		focus = item;
		if (item != null) {
			lastFocusedIndex = items.indexOf(item);
		}
		if (focusListener != null) {
			focusListener.onFocusChanged(this, item);
		}
	}

	public void setDrawFocusedItem(boolean drawFocusedItem) {
		this.drawFocusedItem = drawFocusedItem;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		focusListener = listener;
	}

	/** Called with the index of a tapped marker; returns true when the tap was taken. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		List<Item> list = items;
		Item focused = focus;
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (Item item : list) {
			if (item != focused || !drawFocusedItem) {
				drawMarker(canvas, projection, item, p);
			}
		}
		if (focused != null && drawFocusedItem && list.contains(focused)) {
			drawMarker(canvas, projection, focused, p);
		}
	}

	private void drawMarker(Canvas canvas, Projection projection, Item item, Point p) {
		Drawable marker = markerOf(item);
		if (marker == null) {
			return;
		}
		projection.toPixels(item.point, p);
		canvas.save();
		canvas.translate(p.x, p.y);
		marker.draw(canvas);
		canvas.restore();
	}

	private Drawable markerOf(Item item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	/** Hit-tests the markers from the top: the focused one (drawn last), then the last added. */
	@Override
	public boolean onTap(GeoPoint g, MapView mapView) {
		List<Item> list = items;
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(g, null);
		int hit = -1;
		if (focus != null && drawFocusedItem && isHit(projection, focus, tap)) {
			hit = list.indexOf(focus);
		}
		for (int i = list.size() - 1; hit < 0 && i >= 0; i--) {
			if (isHit(projection, list.get(i), tap)) {
				hit = i;
			}
		}
		if (hit < 0) {
			return false;
		}
		setFocus(list.get(hit));
		return onTap(hit);
	}

	private boolean isHit(Projection projection, Item item, Point tap) {
		Drawable marker = markerOf(item);
		if (marker == null) {
			return false;
		}
		Point p = projection.toPixels(item.point, null);
		return marker.getBounds().contains(tap.x - p.x, tap.y - p.y);
	}
}
