/*
 * Draws group members' markers onto a map overlay during the non-shadow draw pass. If the group
 * map has its own location set, it draws a "me" pin with a fixed label. It then walks the member
 * ids, projecting each stored GeoPoint to screen pixels and drawing a pin plus either a
 * Base64-decoded picture with the name above it, or just the name. The self member is drawn last.
 * Bitmaps are decoded from resources on every draw call and recycled right after drawing. All data
 * is read from the GroupMapView and the roster map, and the shared scratchPoint is overwritten for
 * each member.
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
import android.graphics.drawable.BitmapDrawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public final class MemberMarkerOverlay extends Overlay {

	/**
	 * Source of every value the drawing reads: myLocation, memberIds, locations, selfId, density
	 * and resources.
	 */
	final GroupMapView groupMap;
	
	Paint fillPaint = new Paint();
	Paint strokePaint = new Paint();
	
	/**
	 * Reused for each member's projection so the loop does not allocate a Point per marker; its
	 * contents only hold for the member currently being drawn.
	 */
	Point scratchPoint = new Point();
	
	public MemberMarkerOverlay(GroupMapView groupMapParam) {
		super();
		
		this.groupMap = groupMapParam;
		
		// Translucent blue at alpha 80 of 255; strokePaint below uses the same blue at alpha 180
		// with a 3-pixel anti-aliased stroke.
		fillPaint.setARGB(80, 0, 0, 220);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		strokePaint.setStrokeWidth(3);
		strokePaint.setARGB(180, 0, 0, 220);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
	}
	
	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Pass through first
		super.draw(canvas, mapView, shadow);
		
		final Bitmap personBmp1 = BitmapFactory.decodeResource(groupMap.getApplicationContext().getResources(), R.drawable.avatar);
		
		// Overlay.draw is called once with shadow true and once with false; all markers are drawn
		// only in the false pass, so nothing is painted twice.
		if(shadow == false) {
			if(groupMap.myLocation != null){
				
				Matrix matrix = new Matrix();
				// The pin resource is halved before drawing, then stretched again into rect, so
				// its final size comes from rect, not from the resource.
				matrix.postScale(0.5f, 0.5f);
				// Passing null makes the projection allocate a new Point rather than reusing
				// scratchPoint.
				Point result = mapView.getProjection().toPixels(groupMap.myLocation, null);
				// The box has its bottom centre on the projected point: scaleRound(7) on each side
				// and scaleRound(32) upward, so the pin tip marks the location.
				Rect rect = new Rect(result.x-AppUtils.scaleRound(7,groupMap.density), result.y-AppUtils.scaleRound(32,groupMap.density), result.x+AppUtils.scaleRound(7,groupMap.density), result.y);
				Bitmap myPinBmp = BitmapFactory.decodeResource(groupMap.getResources(), R.drawable.people_me);
				Bitmap scaledBmp = Bitmap.createBitmap(myPinBmp,0,0,myPinBmp.getWidth(),myPinBmp.getHeight(),matrix,true);		
				canvas.drawBitmap(scaledBmp, null, rect, null);
					
				// Bitmaps are decoded fresh on every draw, so recycling right away frees their
				// pixel memory instead of waiting for collection.
				if(!scaledBmp.isRecycled()){
					scaledBmp.recycle();
				};
				if(!myPinBmp.isRecycled()) {
					myPinBmp.recycle();
				}				
				
				Paint circlePaint = new Paint();
				circlePaint.setColor(0xFFAA0000);
				circlePaint.setTextSize(AppUtils.scaleRound(14,groupMap.density));
				circlePaint.setAntiAlias(true);
				circlePaint.setTypeface(Typeface.DEFAULT_BOLD);
				String aliasString = groupMap.getResources().getString(R.string.ALIAS_ME);
				float[] widths = new float[aliasString.length()];
				circlePaint.getTextWidths(aliasString, widths);
				int textWidth = 0;
				// Each glyph width is rounded up before summing. For example, widths 7.2 and 8.1
				// give 8 + 9 = 17, so the text starts at x - 8 (integer division) and is roughly
				// centred.
				for(int i = 0; i < widths.length; i++ ) {
					textWidth += Math.ceil(widths[i]);
				}
				// The baseline sits scaleRound(40) above the point, clearing the 32-unit pin.
				canvas.drawText(aliasString, (result.x - textWidth / 2) , result.y-AppUtils.scaleRound(40,groupMap.density), circlePaint);
			}
			
			GeoPoint memberGeoPoint;
			Contact member;
			// Members are drawn in memberIds order, skipping any with no entry in locations;
			// the self id is skipped here and drawn after the loop, so its marker always lands on
			// top.
			for (String name : groupMap.memberIds) {
				memberGeoPoint = groupMap.locations.get(name);
				if(memberGeoPoint != null){
					mapView.getProjection().toPixels(memberGeoPoint, scratchPoint);
					
					Paint circlePaint = new Paint();
					
					Rect rect = new Rect(scratchPoint.x-AppUtils.scaleRound(7,groupMap.density), scratchPoint.y-AppUtils.scaleRound(32,groupMap.density), scratchPoint.x+AppUtils.scaleRound(7,groupMap.density), scratchPoint.y);
					// selfId.equals is called for every member that has a location, so selfId must
					// be non-null whenever locations has entries.
					if(!groupMap.selfId.equals(name)) {
					
						Bitmap bmp = BitmapFactory.decodeResource(groupMap.getResources(), R.drawable.people_temp);
						Matrix matrix = new Matrix();
						matrix.postScale(0.5f, 0.5f);
						Bitmap scaledBmp = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);			
						new BitmapDrawable(scaledBmp);
						canvas.drawBitmap(scaledBmp, null, rect, null);
						
						if(!scaledBmp.isRecycled()){
							scaledBmp.recycle();
						}
						if(!bmp.isRecycled()) {
							bmp.recycle();
						}
						
					
					// Assumes every id with a location also has a roster entry, since getAddress
					// is called on the result without a check.
					member = actv5.rosterMap.get(name);	// The member whose marker is at this location
					String memberAddress = member.getAddress();
					// A non-null address string is treated as a Base64-encoded image; a null
					// address falls to the name-only branch below.
					if(memberAddress != null) {
						// Any exception while decoding or drawing, such as decodeByteArray
						// returning null and getHeight then throwing, is printed, and this
						// member's image and label are skipped; the loop carries on with the next
						// member.
						try {
							final byte[] res = Base64.decode(memberAddress.toCharArray());
							final Bitmap userimage_sm = BitmapFactory.decodeByteArray(res, 0, res.length);
							Matrix matrix2 = new Matrix();
							// Scales to 32 pixels tall. A 64-pixel-high image gives scale 0.5 and
							// a 32-pixel-high copy.
							float scale = 32f/userimage_sm.getHeight();
							matrix2.postScale(scale, scale);
							Bitmap userimage_sm_scaled = Bitmap.createBitmap(userimage_sm,0,0,userimage_sm.getWidth(),userimage_sm.getHeight(),matrix2,true);
							// The rect is sized from the scaled copy and sits scaleRound(35) above
							// the point, just over the pin. The unscaled image is then stretched
							// into it.
							Rect userImageRect = new Rect( scratchPoint.x - (userimage_sm_scaled.getWidth()/2), scratchPoint.y-AppUtils.scaleRound(35,groupMap.density)-userimage_sm_scaled.getHeight(), scratchPoint.x + (userimage_sm_scaled.getWidth()/2), scratchPoint.y-AppUtils.scaleRound(35,groupMap.density));
							canvas.drawBitmap(userimage_sm,null,userImageRect,null);
							if(!userimage_sm.isRecycled()){
								userimage_sm.recycle();
							};
							if(!userimage_sm_scaled.isRecycled()) {
								userimage_sm_scaled.recycle();
							}
							
							// name label above the image
							circlePaint.setColor(0xFF237FB3);
							circlePaint.setTextSize(AppUtils.scaleRound(14,groupMap.density));
							circlePaint.setAntiAlias(true);
							circlePaint.setTypeface(Typeface.DEFAULT_BOLD);
							String aliasString1 = member.getName();
							float[] widths1 = new float[aliasString1.length()];
							circlePaint.getTextWidths(aliasString1, widths1);
							int textWidth1 = 0;
							for(int i = 0; i < widths1.length; i++ ) {
								textWidth1 += Math.ceil(widths1[i]);
							}
							int startPoint = (scratchPoint.x - textWidth1 / 2);
							// The name is first rendered into its own bitmap, textWidth1 wide and
							// scaleRound(16) tall, with the baseline at scaleRound(14). That
							// bitmap is then copied onto the map.
							Bitmap b = Bitmap.createBitmap(textWidth1, AppUtils.scaleRound(16,groupMap.density), Bitmap.Config.ARGB_8888);
							Canvas c = new Canvas(b);
							c.drawText(aliasString1, 0 , AppUtils.scaleRound(14,groupMap.density), circlePaint);
							c.save(Canvas.ALL_SAVE_FLAG);
							c.restore();						
							// The label's top is scaleRound(55) plus the image height above the
							// point, placing it over the picture, whose top is scaleRound(35) plus
							// the image height.
							canvas.drawBitmap(b, null, new Rect(startPoint,scratchPoint.y-AppUtils.scaleRound(55,groupMap.density)-userimage_sm_scaled.getHeight(),startPoint+b.getWidth(),scratchPoint.y-AppUtils.scaleRound(55,groupMap.density)-userimage_sm_scaled.getHeight()+b.getHeight()), null);
							
							if(!b.isRecycled()){
								b.recycle();
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
					else {
						
						Paint outlinePaint  = new Paint();
						outlinePaint.setARGB(255, 50,50,50);
						outlinePaint.setTextSize(AppUtils.scaleRound(14,groupMap.density));
						outlinePaint.setAntiAlias(true);
						outlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
						outlinePaint.setStyle(Paint.Style.STROKE);
						outlinePaint.setStrokeWidth(2);
						
						circlePaint.setColor(0xFF237FB3);
						circlePaint.setTextSize(AppUtils.scaleRound(14,groupMap.density));
						circlePaint.setAntiAlias(true);
						circlePaint.setTypeface(Typeface.DEFAULT_BOLD);
						String aliasString = member.getName();
						float[] widths = new float[aliasString.length()];
						circlePaint.getTextWidths(aliasString, widths);
						int textWidth = 0;
						for(int i = 0; i < widths.length; i++ ) {
							textWidth += Math.ceil(widths[i]);
						}
						int startPoint = (scratchPoint.x - textWidth / 2);
						// Math.max keeps the width at least 1 for an empty name, because
						// Bitmap.createBitmap throws for a zero width.
						Bitmap b = Bitmap.createBitmap(Math.max(textWidth, 1), AppUtils.scaleRound(16,groupMap.density), Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(b);
						c.drawText(aliasString, 0 , AppUtils.scaleRound(14,groupMap.density), circlePaint);
						c.save(Canvas.ALL_SAVE_FLAG);
						c.restore();						
						// With no picture, the label goes a fixed scaleRound(55) above the point,
						// just over the pin.
						canvas.drawBitmap(b, null, new Rect(startPoint,scratchPoint.y-AppUtils.scaleRound(55,groupMap.density),startPoint+b.getWidth(),scratchPoint.y-AppUtils.scaleRound(55,groupMap.density)+b.getHeight()), null);
						
						if(!b.isRecycled()){
							b.recycle();
						}
					}
					}
				}
			}
			
			// The self marker is drawn after every other member, so it overlaps them. It uses the
			// people pin rather than people_temp.
			memberGeoPoint = groupMap.locations.get(groupMap.selfId);
			if(memberGeoPoint != null){
				
				mapView.getProjection().toPixels(memberGeoPoint, scratchPoint);
				
				Paint circlePaint = new Paint();
				
				Rect rect = new Rect(scratchPoint.x-AppUtils.scaleRound(7,groupMap.density), scratchPoint.y-AppUtils.scaleRound(32,groupMap.density), scratchPoint.x+AppUtils.scaleRound(7,groupMap.density), scratchPoint.y);
				Bitmap selfPinBmp = BitmapFactory.decodeResource(groupMap.getResources(), R.drawable.people);
				Matrix matrix2 = new Matrix();
				matrix2.postScale(0.5f, 0.5f);
				Bitmap scaledBmp = Bitmap.createBitmap(selfPinBmp,0,0,selfPinBmp.getWidth(),selfPinBmp.getHeight(),matrix2,true);			
				new BitmapDrawable(scaledBmp);
				canvas.drawBitmap(scaledBmp, null, rect, null);
				
				if(!scaledBmp.isRecycled()){
					scaledBmp.recycle();
				}
				if(!selfPinBmp.isRecycled()) {
					selfPinBmp.recycle();
				}				
				
				// Same roster lookup as in the loop; selfId must have a roster entry whenever it
				// has a location.
				member = actv5.rosterMap.get(groupMap.selfId);	// The member whose marker is at this location
				String memberAddress = member.getAddress();
				if(memberAddress != null) {
					try {
						final byte[] res = Base64.decode(memberAddress.toCharArray());
						final Bitmap userimage_sm = BitmapFactory.decodeByteArray(res, 0, res.length);
						Matrix matrix3 = new Matrix();
						// As in the loop, the picture is normalised to 32 pixels tall; a 96-pixel
						// image gives scale 1/3.
						float scale = 32f/userimage_sm.getHeight();
						matrix3.postScale(scale, scale);
						Bitmap userimage_sm_scaled = Bitmap.createBitmap(userimage_sm,0,0,userimage_sm.getWidth(),userimage_sm.getHeight(),matrix3,true);
						Rect userImageRect = new Rect( scratchPoint.x - (userimage_sm_scaled.getWidth()/2), scratchPoint.y-AppUtils.scaleRound(35,groupMap.density)-userimage_sm_scaled.getHeight(), scratchPoint.x + (userimage_sm_scaled.getWidth()/2), scratchPoint.y-AppUtils.scaleRound(35,groupMap.density));
						canvas.drawBitmap(userimage_sm,null,userImageRect,null);
						if(!userimage_sm.isRecycled()){
							userimage_sm.recycle();
						};
						if(!userimage_sm_scaled.isRecycled()) {
							userimage_sm_scaled.recycle();
						}
						
						// name label above the image
						circlePaint.setColor(0xFF237FB3);
						circlePaint.setTextSize(AppUtils.scaleRound(14,groupMap.density));
						circlePaint.setAntiAlias(true);
						circlePaint.setTypeface(Typeface.DEFAULT_BOLD);
						String aliasString1 = member.getName();
						float[] widths1 = new float[aliasString1.length()];
						circlePaint.getTextWidths(aliasString1, widths1);
						int textWidth1 = 0;
						for(int i = 0; i < widths1.length; i++ ) {
							textWidth1 += Math.ceil(widths1[i]);
						}
						int labelStartX = (scratchPoint.x - textWidth1 / 2);
						Bitmap labelBmp = Bitmap.createBitmap(textWidth1, AppUtils.scaleRound(16,groupMap.density), Bitmap.Config.ARGB_8888);
						Canvas labelCanvas = new Canvas(labelBmp);
						labelCanvas.drawText(aliasString1, 0 , AppUtils.scaleRound(14,groupMap.density), circlePaint);
						labelCanvas.save(Canvas.ALL_SAVE_FLAG);
						labelCanvas.restore();						
						// Mirrors the member label placement: the top is scaleRound(55) plus the
						// scaled image height above the point.
						canvas.drawBitmap(labelBmp, null, new Rect(labelStartX,scratchPoint.y-AppUtils.scaleRound(55,groupMap.density)-userimage_sm_scaled.getHeight(),labelStartX+labelBmp.getWidth(),scratchPoint.y-AppUtils.scaleRound(55,groupMap.density)-userimage_sm_scaled.getHeight()+labelBmp.getHeight()), null);
						
						if(!labelBmp.isRecycled()){
							labelBmp.recycle();
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				else {
					
					Paint outlinePaint  = new Paint();
					outlinePaint.setARGB(255, 50,50,50);
					outlinePaint.setTextSize(AppUtils.scaleRound(14,groupMap.density));
					outlinePaint.setAntiAlias(true);
					outlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
					outlinePaint.setStyle(Paint.Style.STROKE);
					outlinePaint.setStrokeWidth(2);
					
					circlePaint.setColor(0xFF237FB3);
					circlePaint.setTextSize(AppUtils.scaleRound(14,groupMap.density));
					circlePaint.setAntiAlias(true);
					circlePaint.setTypeface(Typeface.DEFAULT_BOLD);
					String aliasString = member.getName();
					float[] widths = new float[aliasString.length()];
					circlePaint.getTextWidths(aliasString, widths);
					int textWidth = 0;
					for(int i = 0; i < widths.length; i++ ) {
						textWidth += Math.ceil(widths[i]);
					}
					int startPoint = (scratchPoint.x - textWidth / 2);
					// The width is kept at least 1, as in the loop, so an empty self name still
					// yields a valid bitmap.
					Bitmap b = Bitmap.createBitmap(Math.max(textWidth, 1), AppUtils.scaleRound(16,groupMap.density), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(b);
					c.drawText(aliasString, 0 , AppUtils.scaleRound(14,groupMap.density), circlePaint);
					c.save(Canvas.ALL_SAVE_FLAG);
					c.restore();						
					// With no picture, the self label sits scaleRound(55) above the point, the
					// same offset used for other members without images.
					canvas.drawBitmap(b, null, new Rect(startPoint,scratchPoint.y-AppUtils.scaleRound(55,groupMap.density),startPoint+b.getWidth(),scratchPoint.y-AppUtils.scaleRound(55,groupMap.density)+b.getHeight()), null);
					
					if(!b.isRecycled()){
						b.recycle();
					}
				}
			}
	    }
	}
}
