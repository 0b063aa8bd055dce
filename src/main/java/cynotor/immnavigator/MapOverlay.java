/*
 * Draws MapViewIM's overlay. Each draw call first makes sure the switch button is attached at the
 * lower right of the map. Then, on the non-shadow pass only, it draws the user's own marker with a
 * label. Once a contact fix exists, it also draws the contact's marker with either the contact's
 * name or photo and name above it. Positions come from the activity's myPoint and friendPoint,
 * which MapMessageHandler updates before invalidating the map. The pin bitmaps are decoded and
 * recycled within each draw call and are not cached between frames.
 */
package cynotor.immnavigator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public final class MapOverlay extends Overlay {
    final MapViewIM activity;
    Paint fillPaint;
    Paint strokePaint;
    /**
     * Reused to receive the contact's pixel position, so no new Point is made per frame.
     */
    Point point;
    
    public MapOverlay(MapViewIM activity) {
        super();
        this.activity = activity;
        fillPaint = new Paint();
        strokePaint = new Paint();
        point = new Point();
        fillPaint.setARGB(80, 0, 0, 220);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(3F);
        strokePaint.setARGB(180, 0, 0, 220);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    @Override
    public final void draw(Canvas canvas, MapView mapview, boolean shadow) {
        super.draw(canvas, mapview, shadow);
        // Places the switch button in the lower right corner, again whenever the map height changes
        if (!activity.switchButtonAdded || activity.lastMapHeight != activity.mapView.getHeight()) {
            if (activity.switchButton != null) {
                activity.mapView.removeView(activity.switchButton);
            } else {
                // Created only on the first pass, when no button exists yet.
                activity.switchButton = new Button(activity.getApplicationContext());
                activity.switchButton.setId(R.id.Login);
                activity.switchButton.setBackgroundResource(R.drawable.switch72n);
                activity.switchButton.setOnClickListener(activity.switchClickListener);
            }
            float density = activity.getResources().getDisplayMetrics().density;
            // 32x32 scaled units placed 37 units in from the right and bottom edges, which leaves
            // a 5-unit margin. With Gravity.TOP, y is the top edge of the button.
            MapView.LayoutParams params = new MapView.LayoutParams(AppUtils.scaleRound(32, activity.scale),
                    AppUtils.scaleRound(32, activity.scale),
                    activity.mapView.getWidth() - AppUtils.scaleRound(37, activity.scale),
                    activity.mapView.getHeight() - AppUtils.scaleRound(37, activity.scale), Gravity.TOP);
            activity.mapView.addView(activity.switchButton, params);
            activity.switchButtonAdded = true;
            activity.lastMapHeight = activity.mapView.getHeight();
        }
        // Markers are drawn only on the non-shadow pass; the overlay framework calls draw once
        // with shadow true and once with shadow false.
        if (!shadow) {
            // Own position marker
            if (activity.myPoint != null) {
                Matrix matrix = new Matrix();
                // The pin image is halved, then stretched into a 14 by 32 scaled-unit rectangle
                // whose bottom edge is centered on the location pixel.
                matrix.postScale(0.5F, 0.5F);
                Point myPixel = mapview.getProjection().toPixels(activity.myPoint, null);
                Rect rect = new Rect(myPixel.x - AppUtils.scaleRound(7, activity.scale),
                        myPixel.y - AppUtils.scaleRound(32, activity.scale),
                        myPixel.x + AppUtils.scaleRound(7, activity.scale), myPixel.y);
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.people_me);
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                        true);
                canvas.drawBitmap(scaledBitmap, null, rect, null);
                // Both bitmaps are recycled right after drawing, since they are decoded again
                // every frame.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (!scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }
                Paint textPaint = new Paint();
                textPaint.setColor(-5636096);
                textPaint.setTextSize(AppUtils.scaleRound(14, activity.scale));
                textPaint.setAntiAlias(true);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                // The label's baseline is 40 units above the point, 8 above the pin's top, and it
                // starts at the pin's left edge.
                canvas.drawText(activity.getResources().getString(R.string.ALIAS_ME),
                        myPixel.x - AppUtils.scaleRound(7, activity.scale),
                        myPixel.y - AppUtils.scaleRound(40, activity.scale), textPaint);
            }
            // Contact position marker, with avatar and name above it
            if (activity.friendPoint.getLatitudeE6() != 0 || activity.friendPoint.getLongitudeE6() != 0) {
                mapview.getProjection().toPixels(activity.friendPoint, point);
                Paint textPaint = new Paint();
                Rect rect = new Rect(point.x - AppUtils.scaleRound(7, activity.scale),
                        point.y - AppUtils.scaleRound(32, activity.scale),
                        point.x + AppUtils.scaleRound(7, activity.scale), point.y);
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.people);
                Matrix matrix = new Matrix();
                matrix.postScale(0.5F, 0.5F);
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                        true);
                canvas.drawBitmap(scaledBitmap, null, rect, null);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (!scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }
                Contact contact = actv5.rosterMap.get(activity.contactJid);
                // The contact's address value is treated as a Base64 photo; without one, only the
                // name is drawn, 55 units above the point.
                String photo = contact.getAddress();
                if (photo == null) {
                    Paint outlinePaint = new Paint();
                    outlinePaint.setARGB(255, 50, 50, 50);
                    outlinePaint.setTextSize(AppUtils.scaleRound(14, activity.scale));
                    outlinePaint.setAntiAlias(true);
                    outlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    outlinePaint.setStyle(Paint.Style.STROKE);
                    outlinePaint.setStrokeWidth(2.0F);
                    textPaint.setColor(-14450765);
                    textPaint.setTextSize(AppUtils.scaleRound(14, activity.scale));
                    textPaint.setAntiAlias(true);
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    String name = contact.getName();
                    // Ceiling-summing the glyph widths gives an integer bitmap width that does not
                    // clip the text. An empty name gives width 0, drawn as a 1-pixel blank bitmap
                    // since Bitmap.createBitmap rejects a zero width.
                    float[] widths = new float[name.length()];
                    textPaint.getTextWidths(name, widths);
                    int textWidth = 0;
                    for (int k = 0; k < widths.length; k++) {
                        textWidth = (int) (textWidth + Math.ceil(widths[k]));
                    }
                    // For example, glyph widths 7.2 and 6.5 ceil to 8 + 7 = 15, so with the point
                    // at x 100 the text bitmap spans 93 to 108 (15 / 2 truncates to 7).
                    int left = point.x - textWidth / 2;
                    Bitmap textBitmap = Bitmap.createBitmap(Math.max(textWidth, 1), AppUtils.scaleRound(16, activity.scale),
                            Bitmap.Config.ARGB_8888);
                    Canvas textCanvas = new Canvas(textBitmap);
                    // The name is rendered into its own bitmap, with the baseline 14 units down in
                    // a 16-unit-tall bitmap, leaving 2 units below the baseline, and that bitmap
                    // is then copied onto the map canvas.
                    textCanvas.drawText(name, 0.0F, AppUtils.scaleRound(14, activity.scale), textPaint);
                    textCanvas.save(Canvas.ALL_SAVE_FLAG);
                    textCanvas.restore();
                    canvas.drawBitmap(textBitmap, null,
                            new Rect(left, point.y - AppUtils.scaleRound(55, activity.scale),
                            textBitmap.getWidth() + left,
                            point.y - AppUtils.scaleRound(55, activity.scale) + textBitmap.getHeight()), null);
                    if (!textBitmap.isRecycled()) {
                        textBitmap.recycle();
                    }
                    // Returns so that the photo branch below is not attempted.
                    return;
                }
                try {
                    byte[] photoBytes = Base64.decode(photo.toCharArray());
                    Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                    Matrix photoMatrix = new Matrix();
                    // The photo is scaled to 32 pixels tall and keeps its aspect ratio: a 48 by 64
                    // photo gives factor 0.5 and a 24 by 32 scaled photo.
                    float factor = 32.0F / photoBitmap.getHeight();
                    photoMatrix.postScale(factor, factor);
                    Bitmap scaledPhoto = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
                            photoBitmap.getHeight(), photoMatrix, true);
                    // The unscaled photo is drawn into a rectangle the size of the scaled one,
                    // centered on the point with its bottom 35 units above it; scaledPhoto
                    // supplies only the dimensions.
                    canvas.drawBitmap(photoBitmap, null,
                            new Rect(point.x - scaledPhoto.getWidth() / 2,
                            point.y - AppUtils.scaleRound(35, activity.scale) - scaledPhoto.getHeight(),
                            point.x + scaledPhoto.getWidth() / 2, point.y - AppUtils.scaleRound(35, activity.scale)),
                            null);
                    if (!photoBitmap.isRecycled()) {
                        photoBitmap.recycle();
                    }
                    if (!scaledPhoto.isRecycled()) {
                        scaledPhoto.recycle();
                    }
                    textPaint.setColor(-14450765);
                    textPaint.setTextSize(AppUtils.scaleRound(14, activity.scale));
                    textPaint.setAntiAlias(true);
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    String name = contact.getName();
                    float[] widths = new float[name.length()];
                    textPaint.getTextWidths(name, widths);
                    int textWidth = 0;
                    for (int k = 0; k < widths.length; k++) {
                        textWidth = (int) (textWidth + Math.ceil(widths[k]));
                    }
                    int left = point.x - textWidth / 2;
                    Bitmap textBitmap = Bitmap.createBitmap(textWidth, AppUtils.scaleRound(16, activity.scale),
                            Bitmap.Config.ARGB_8888);
                    Canvas textCanvas = new Canvas(textBitmap);
                    textCanvas.drawText(name, 0.0F, AppUtils.scaleRound(14, activity.scale), textPaint);
                    textCanvas.save(Canvas.ALL_SAVE_FLAG);
                    textCanvas.restore();
                    // The name sits above the photo, with its top 55 units plus the scaled photo
                    // height above the point.
                    canvas.drawBitmap(textBitmap, null,
                            new Rect(left, point.y - AppUtils.scaleRound(55, activity.scale) - scaledPhoto.getHeight(),
                            textBitmap.getWidth() + left,
                            point.y - AppUtils.scaleRound(55, activity.scale) - scaledPhoto.getHeight()
                            + textBitmap.getHeight()), null);
                    if (!textBitmap.isRecycled()) {
                        textBitmap.recycle();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
