/*
 * Stand-in for the maps add-on's MapView (com.google.android.maps), which no registry serves.
 * A ViewGroup that can be inflated from a layout (no apiKey needed). It loads no tiles and uses no
 * network: it paints a plain background (another colour in satellite mode), then every overlay's
 * shadow pass, every overlay's normal pass, then its children, which it places by
 * MapView.LayoutParams. Points are projected Web-Mercator (256-pixel tiles) around the centre
 * and zoom level kept by its one MapController. A drag pans the map; a tap is offered to the
 * overlays from the top down.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {
	private static final int MAP_COLOUR = 0xFFEDE9DF;
	private static final int SATELLITE_COLOUR = 0xFF3B4A3A;
	private static final double MAX_LATITUDE = 85.05112878;

	volatile GeoPoint center = new GeoPoint(0, 0);
	volatile int zoom = MapController.MIN_ZOOM;
	private boolean satellite;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final Projection projection = new MercatorProjection();
	private ZoomControls zoomControls;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	/** A live, thread-safe list; the last overlay is drawn on top. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		postInvalidate();
	}

	/** Shows +/- buttons at the bottom centre. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new ZoomClickListener(this, 1));
			zoomControls.setOnZoomOutClickListener(new ZoomClickListener(this, -1));
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	public void displayZoomControls(boolean takeFocus) {
		if (zoomControls != null) {
			zoomControls.setVisibility(View.VISIBLE);
			if (takeFocus) {
				zoomControls.requestFocus();
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_COLOUR : MAP_COLOUR);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		measureChildren(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	/** Puts each child at its (x, y), aligned by its alignment; the zoom buttons at the bottom centre. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int x = child == zoomControls ? (r - l) / 2 : lp.x;
			int y = child == zoomControls ? b - t : lp.y;
			int left;
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				left = x - cw / 2;
				break;
			case Gravity.RIGHT:
				left = x - cw;
				break;
			default:
				left = x;
			}
			int top;
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				top = y - ch / 2;
				break;
			case Gravity.BOTTOM:
				top = y - ch;
				break;
			default:
				top = y;
			}
			child.layout(left, top, left + cw, top + ch);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, 0, 0, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				center = projection.fromPixels(Math.round(getWidth() / 2f - (x - lastX)),
						Math.round(getHeight() / 2f - (y - lastY)));
				lastX = x;
				lastY = y;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint g = projection.fromPixels(Math.round(x), Math.round(y));
				Overlay[] top = overlays.toArray(new Overlay[0]);
				for (int i = top.length - 1; i >= 0; i--) {
					if (top[i].onTap(g, this)) {
						break;
					}
				}
				invalidate();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** World pixel (x, y) of a point at the current zoom, y growing southwards. */
	private static double worldX(double longitude, double world) {
		return (longitude / 360 + 0.5) * world;
	}

	private static double worldY(double latitude, double world) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
	}

	private final class MercatorProjection implements Projection {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			GeoPoint c = center;
			double world = 256.0 * (1 << zoom);
			double dx = worldX(in.getLongitudeE6() / 1E6, world) - worldX(c.getLongitudeE6() / 1E6, world);
			// the nearer copy of the world across the date line
			if (dx > world / 2) {
				dx -= world;
			} else if (dx < -world / 2) {
				dx += world;
			}
			double dy = worldY(in.getLatitudeE6() / 1E6, world) - worldY(c.getLatitudeE6() / 1E6, world);
			out.set((int) Math.round(dx + getWidth() / 2.0), (int) Math.round(dy + getHeight() / 2.0));
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			GeoPoint c = center;
			double world = 256.0 * (1 << zoom);
			double wx = worldX(c.getLongitudeE6() / 1E6, world) + x - getWidth() / 2.0;
			double wy = worldY(c.getLatitudeE6() / 1E6, world) + y - getHeight() / 2.0;
			wx = ((wx % world) + world) % world;
			wy = Math.max(0, Math.min(world, wy));
			double longitude = (wx / world - 0.5) * 360;
			double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
			return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
		}
	}

	private static final class ZoomClickListener implements View.OnClickListener {
		final MapView owner;
		final int step;

		ZoomClickListener(MapView owner, int step) {
			this.owner = owner;
			this.step = step;
		}

		public void onClick(View v) {
			owner.controller.setZoom(owner.zoom + step);
		}
	}

	/**
	 * Places a child at pixel (x, y) of the map: alignment LEFT/RIGHT/CENTER_HORIZONTAL tells which
	 * edge of the child is at x (left by default), TOP/BOTTOM/CENTER_VERTICAL which is at y (top by
	 * default). A MATCH_PARENT size is the map's.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP = Gravity.TOP;

		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
