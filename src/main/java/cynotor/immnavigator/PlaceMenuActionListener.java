/*
 * Carries out the entry picked from a place's menu. Entries 0, 1 and 2 copy the place map into a
 * PlaceData and start PlaceMap, PlaceEditActv or RosterListSelector with it. Entry 4 opens a
 * delete confirmation wired to DeleteCancelListener and DeletePlaceListener. Entry 3 renders a
 * share card on a worker thread and hands the result to the fragment's uiHandler. The place map,
 * its list position and the parent's fragment are the only state, and a new listener is made for
 * each menu shown.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the chosen menu entry; item values match the order of rows built in
 * PlaceMenuItemClickListener. The share card needs the static map from the network, so entry 3
 * runs again on a thread of its own and reports through the list's handler: 40 an alert with the
 * message's string id in arg1, 41 the share chooser.
 */
final class PlaceMenuActionListener implements DialogInterface.OnClickListener, Runnable {
	/**
	 * The parent's fragment supplies resources, the activity for dialogs and intents, and
	 * uiHandler.
	 */
	final PlaceMenuItemClickListener parent;

	  /**
	   * Row map from the list; the casts below need pid as Long, longitude and latitude as Double,
	   * and name, address and phone as String or null.
	   */
	  private final Map place;
	  /**
	   * Passed to PlaceEditActv as the extra index.
	   */
	  private final int position;
	  
	  PlaceMenuActionListener(PlaceMenuItemClickListener parent, Map p, int i) {
	      this.parent = parent;
		  place = p;
		  position = i;
	  }
	  
	  /**
	   * Body of the thread started by entry 3. On that thread myLooper is not the main looper, so
	   * onClick builds the card instead of starting yet another thread, and the null dialog is
	   * never read.
	   */
	  public final void run() {
		  try {
			  onClick(null, 3);
		  } catch (IllegalStateException e) {
			  // The page left its screen while the card was built; the share is dropped.
		  }
	  }
	  

    @Override
    public final void onClick(DialogInterface dialog, int item) {
    	 switch (item) {
		  case 0:
			  	Intent intent_place = new Intent();
				PlaceData placeData = new PlaceData();
				placeData.setId((Long)place.get("pid"));
				placeData.setName((String)place.get("name"));
				placeData.setAddress((String)place.get("address"));
				placeData.setPhone((String)place.get("phone"));
				
				placeData.setLongitude((Double)place.get("longitude"));
				placeData.setLatitude((Double)place.get("latitude"));
				// icon holds either a Base64 photo string or a drawable id; only the string is a
				// photo, so an id leaves the photo unset.
				if (place.get("icon") instanceof String)
				  placeData.setPhoto((String)place.get("icon"));
				
				intent_place.putExtra("place", placeData);
				intent_place.setClassName("cynotor.sn.immnavigator", PlaceMap.class.getName());
				this.parent.fragment.startActivity(intent_place);
				
		            break;
		  case 2:
			  
				PlaceData sendPlaceData = new PlaceData();
				sendPlaceData.setId((Long)place.get("pid"));
				sendPlaceData.setName((String)place.get("name"));
				sendPlaceData.setAddress((String)place.get("address"));
				sendPlaceData.setPhone((String)place.get("phone"));
				
				sendPlaceData.setLongitude((Double)place.get("longitude"));
				sendPlaceData.setLatitude((Double)place.get("latitude"));
				if (place.get("icon") instanceof String)
				  sendPlaceData.setPhoto((String)place.get("icon"));
				
				Intent sendIntent = new Intent();
				sendIntent.setClassName("cynotor.sn.immnavigator", RosterListSelector.class.getName());
				sendIntent.putExtra("placeinfo", sendPlaceData);

				this.parent.fragment.startActivity(sendIntent);
		            break;    
		  case 1:
			  
				PlaceData editPlaceData = new PlaceData();
				editPlaceData.setId((Long)place.get("pid"));
				editPlaceData.setName((String)place.get("name"));
				editPlaceData.setAddress((String)place.get("address"));
				editPlaceData.setPhone((String)place.get("phone"));
				
				editPlaceData.setLongitude((Double)place.get("longitude"));
				editPlaceData.setLatitude((Double)place.get("latitude"));
				if (place.get("icon") instanceof String)
				  editPlaceData.setPhoto((String)place.get("icon"));
				// Clears the editor's static photo fields so it opens without a photo left from an
				// earlier edit.
				PlaceEditActv.photoData = null;
				PlaceEditActv.imageUri = null;
				Intent editIntent = new Intent();
				editIntent.setClassName("cynotor.sn.immnavigator", PlaceEditActv.class.getName());
				editIntent.putExtra("placeinfo", editPlaceData);
				editIntent.putExtra("index", position);

				this.parent.fragment.startActivity(editIntent);
		            break;    
		  case 4:
			  
			  
			  AlertDialog.Builder builder = new AlertDialog.Builder(this.parent.fragment.getActivity());
		      builder.setTitle(this.parent.fragment.getResources().getString(R.string.ALERT_ALERT));
		      builder.setMessage(this.parent.fragment.getResources().getString(R.string.MYPLACE_DELETEALERT));
		      // Cancel and back leave the place untouched; only the positive button deletes.
		      builder.setCancelable(true)
		      .setNegativeButton(this.parent.fragment.getResources().getString(R.string.ALERT_CANCEL), new DeleteCancelListener(this))
		      .setPositiveButton(this.parent.fragment.getResources().getString(R.string.MYPLACE_DELETE), new DeletePlaceListener(this, place));
		       
		      AlertDialog alert = builder.create();
		      alert.show();
		            break; 
		  // Builds a 340x532 PNG card with photo, name, coordinates and a static map, saves it,
		  // then offers it to share apps; from the UI thread it only starts its own thread.
		  case 3:
		  {
			// Network and bitmap work must stay off the main thread, so there the entry only
			// starts a thread running this same listener and returns.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new Thread(this).start();
				break;
			}
			String fileName = "place.png";
			Bitmap frame, staticMap, photoTile = null, shareImage = null;
			Bitmap photo = null;
			Canvas c;
			Paint paint;
			Rect rect;
			String path = "";
			try {
				frame = BitmapFactory.decodeResource(this.parent.fragment.getResources(), R.drawable.photoframe);
				if (place.get("icon") instanceof String) {
					// If the bytes cannot be decoded, photo is null, getHeight throws, and the
					// catch below reports the map service alert.
					byte[] photoData = Base64.decode(((String)place.get("icon")).toCharArray());
				    photo = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
				    
				    // Fits the photo into a 96x128 tile: a 300x800 photo gives 128/800=0.16, not
				    // above 96/300=0.32, so it is scaled by 0.32 and only its top 400 rows are
				    // kept, ending 96x128.
				    float photonewHeight = (128f / photo.getHeight());
					float photonewWidth = (96f / photo.getWidth());
					
					Matrix matrix2 = new Matrix();
					
					if (photonewHeight > photonewWidth){ 
						// Wide photos are scaled to 96 px high instead: 960x600 gives 0.21 > 0.1,
						// the factor becomes 96/600=0.16, and the width cap 128/0.16=800 keeps the
						// left 800 columns, ending 128x96.
						photonewHeight = (96f / photo.getHeight());
						matrix2.postScale(photonewHeight, photonewHeight);
					} else {
						matrix2.postScale(photonewWidth, photonewWidth);
					}
					
					Bitmap unscaledPhoto = photo;
					if (photonewHeight > photonewWidth)
						photo = Bitmap.createBitmap(photo, 0, 0, 
												(int)(128f / photonewHeight) > photo.getWidth() ? photo.getWidth() : (int)(128f / photonewHeight),
												photo.getHeight(),
												matrix2, true);
					else
						photo = Bitmap.createBitmap(photo, 0, 0, 
								photo.getWidth(),
								(int)(128f / photonewWidth) > photo.getHeight() ? photo.getHeight() : (int)(128f / photonewWidth),
								matrix2, true);

					// createBitmap can return its source unchanged, so the original is recycled
					// only when a new bitmap was made.
					if (!unscaledPhoto.equals(photo))
						unscaledPhoto.recycle();

					// Create the image
					photoTile = Bitmap.createBitmap(96, 128, Bitmap.Config.ARGB_8888);
					c = new Canvas(photoTile);
					c.drawColor(0xff000000);

					// Draw our image on the canvas.
					rect = new Rect(0, 0, 96, 128);
					
					rect = new Rect(0, 0, 96, 128);
					// A photo shorter than 128 is placed lower, (128-h)/2 from the top; for a
					// 96-high photo that is 16.
					if (photo.getHeight() < 128)
						rect = new Rect(0, (128-photo.getHeight())/2, 96, 128);
					// The source is the top-left 96x128 of the scaled photo.
					c.drawBitmap(photo, new Rect(0, 0, 96, 128), rect, null);
					// Saves current canvas state.
					c.save(Canvas.ALL_SAVE_FLAG);

					// Restore previous canvas state.
					c.restore();
				} else {
				
					// Create the image
					photoTile = Bitmap.createBitmap(96, 128, Bitmap.Config.ARGB_8888);
					
				}
				
				// Scale the photo frame
				Bitmap scaledFrame;
				Matrix matrix = new Matrix();
				// Stretches the frame to 102x134, 3 px wider on each side than the 96x128 tile
				// later drawn inside it at (3,3).
				matrix.postScale((float)102/(float)frame.getWidth(), (float)134/(float)frame.getHeight());
				scaledFrame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
				
				
				// Get the static map
				String url = "http://maps.googleapis.com/maps/api/staticmap?center="+place.get("latitude")+","+place.get("longitude")+
						"&zoom=16&size=320x342&markers=color:blue|label:S|"+
						place.get("latitude")+","+place.get("longitude")+"&sensor=false";
				
				// The map is 320x342: the card's width, and exactly the room under y 138 on the
				// 480 px card. It is centred on the place at zoom 16 with a blue S marker.
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// The request language comes from the STATICMAP_LANG string resource.
				conn.setRequestProperty("Accept-Language", this.parent.fragment.getResources().getString(R.string.STATICMAP_LANG));
				conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.1; WOW64; Trident/4.0;  Embedded Web Browser from: http://bsalsa.com/; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; .NET4.0C; .NET4.0E; BO2IE8_v1;ENUS)");
				conn.setRequestProperty("Accept", "application/x-ms-application, image/jpeg, application/xaml+xml, image/gif, image/pjpeg, application/x-ms-xbap, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				staticMap = BitmapFactory.decodeStream(conn.getInputStream());
				conn.disconnect();
				
				// Create the image
				Bitmap card = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
				
				c = new Canvas(card);
				c.drawColor(0xff000000);

				paint = new Paint();

				// Set the text color.
				paint.setColor(0xffffffff);

				paint.setTextSize(16);
				paint.setAntiAlias(true);
			    paint.setTypeface(Typeface.DEFAULT_BOLD);
			    // Draw text
			    String str = (String)place.get("name");
			    // Wraps the name by measuring one character at a time against 320-123=197 px; with
			    // 10 px glyphs the 20th character brings the total to 200 and starts a new line.
			    // An empty name gives no lines.
			    float[] widths = new float[1];
			    char[] strArray = str.toCharArray();
			    int nw = 0, sw;
			    List<String> strs = new ArrayList<String>();
			    StringBuffer s = new StringBuffer();
			    for (int p=0; p<strArray.length; p++) {
			    	paint.getTextWidths(strArray, p, 1, widths);
	                	sw = (int) Math.ceil(widths[0]);
	                	nw += sw;
	                	if (nw > 320-123) {
	                	  strs.add(s.toString());
	                	  s = new StringBuffer();
	                	  s.append(strArray[p]);
	                	  nw = 0;
	                	  if (p==strArray.length-1)
		                	  strs.add(s.toString());
	                	} else {
	                	  s.append(strArray[p]);
	                	  if (p==strArray.length-1)
		                	  strs.add(s.toString());
	                	}
	                	
	                }
			    // Lines start at x 107, right of the 102 px frame, 16 px apart from baseline 20;
			    // after the fourth line at 68, an ellipsis at 84 marks any lines left over.
			    for (int i=0; i<strs.size(); i++) {
			      c.drawText(strs.get(i), 107, (i*16)+20, paint);
			      if (i == 3) {
			    	  if (i < strs.size()-1)
			    	    c.drawText("...", 107, ((i+1)*16)+20, paint);
			    	  break;
			      }
			    }
				// The coordinates sit at baselines 105 and 125, below the four possible name
				// lines.
				c.drawText(this.parent.fragment.getResources().getString(R.string.LGO_LONGITUDE)+place.get("longitude"), 107, 105, paint);
				c.drawText(this.parent.fragment.getResources().getString(R.string.LGO_LATITUDE)+place.get("latitude"), 107, 125, paint);

				// Draw our image on the canvas.
				c.drawBitmap(staticMap, 0, 138, null);
				// Order matters: map first, then frame, then the photo tile over the frame's inner
				// area, so each covers the one before.
				c.drawBitmap(scaledFrame, 0, 0, null);
				if (photoTile != null) {

				// Draw our image on the canvas.
				rect = new Rect(3, 3, 99, 131);
				c.drawBitmap(photoTile, rect, rect, null);
				}
				

			    // Saves current canvas state.
				c.save(Canvas.ALL_SAVE_FLAG);
				// Restore previous canvas state.
				c.restore();
				
				// Draw text
				paint.setColor(0xffaaaaaa);
				paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
				paint.setTextSize(14);
				// Outer image: white 340x532 with the card at (10,28), so the card's 480 px end at
				// 508 and the footer sits at baseline 522 below it.
				shareImage = Bitmap.createBitmap(340, 532, Bitmap.Config.ARGB_8888);
				c = new Canvas(shareImage);
				c.drawColor(0xffffffff);

				// Draw our image on the canvas.
				c.drawText("~IM Map Navigator", 10, 20, paint);
				c.drawText("http://placeshare.example/", 135, 522, paint);
				c.drawBitmap(card, 10, 28, null);
	         
				// Saves current canvas state.
				c.save(Canvas.ALL_SAVE_FLAG);

				// Restore previous canvas state.
				c.restore();
				 
				// Written as IMM/place.png in external storage; the fixed name means each share
				// overwrites the previous card.
				File externalDir = Environment.getExternalStorageDirectory();  
				File imm = new File(externalDir, "IMM");  
				if (!imm.exists())
					imm.mkdir();
				// Create the file.  
				File file = new File(imm, fileName);  
				// Save output
				path = file.getPath();
				FileOutputStream os;
				os = new FileOutputStream(file);

				shareImage.compress(Bitmap.CompressFormat.PNG, 100, os);

				os.close();
				frame.recycle();
				scaledFrame.recycle();
				// photoTile is never null here: both branches create it.
				photoTile.recycle();
				staticMap.recycle();
				card.recycle();
				shareImage.recycle();
			} catch (FileNotFoundException e) {
				// Any failure ends entry 3 without a share: a file that cannot be opened gives the
				// SD card alert, and every other exception gives the map service alert.
				this.parent.fragment.uiHandler.obtainMessage(40, R.string.ALERT_SDCARD, 0).sendToTarget();
				break;
				
			} catch (Exception e) {
				e.printStackTrace();
				this.parent.fragment.uiHandler.obtainMessage(40, R.string.ALERT_MAPSERVICE, 0).sendToTarget();
				break;
			}
			Intent intent = new Intent(Intent.ACTION_SEND);  
			intent.setType("image/png");  
			intent.putExtra(Intent.EXTRA_SUBJECT, (String)place.get("name"));
			// Body text: name, a blank line, both coordinates, then address and phone only when
			// present and non-empty.
			String message = (String)place.get("name")+"\n\n";
			message += this.parent.fragment.getResources().getString(R.string.LGO_LONGITUDE) + place.get("longitude") + "\n";
			message += this.parent.fragment.getResources().getString(R.string.LGO_LATITUDE) + place.get("latitude") + "\n";
			if (place.get("address") != null && ((String)place.get("address")).length() > 0)
			  message += this.parent.fragment.getResources().getString(R.string.Place_Address) + place.get("address") + "\n";
			if (place.get("phone") != null && ((String)place.get("phone")).length() > 0)
			    message += this.parent.fragment.getResources().getString(R.string.Place_Phone) + place.get("phone");
			  
			intent.putExtra(Intent.EXTRA_TEXT, message);
			intent.putExtra(Intent.EXTRA_STREAM,  
			        Uri.parse("file://" + path));  
			this.parent.fragment.uiHandler.obtainMessage(41, Intent.createChooser(intent, this.parent.fragment.getResources().getString(R.string.PROMPT_SHARE_PLACE))).sendToTarget();
		  
		  } break;
		  default:
		    break;
		}
	}
}
