/*
 * Lets the user edit a place's name, address, phone and photo. onCreate fills the fields from the
 * PlaceData extra "placeinfo" and shows its photo, but prefers the static photoData left from an
 * earlier visit. One PlaceEditClickListener handles the button clicks. onActivityResult takes an
 * image returned by another activity, either by URI or as raw bytes under "photo". It shrinks URI
 * images to fit 640 by 480, keeps them as JPEG bytes in photoData and shows them. Because
 * photoData and imageUri are static they outlive this instance until the Back menu item clears
 * them.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class PlaceEditActv extends Activity {
	/**
	 * Shared by every instance and holds the JPEG bytes of the current photo, so a recreated
	 * screen shows the last picked image instead of the place's stored one.
	 */
	static byte[] photoData = null;
	/**
	 * Request 7654321 reads this URI from the result intent, so for request 1234567 it must
	 * already be set before the result arrives.
	 */
	static Uri imageUri = null;
	EditText nameEdit;
	EditText addressEdit;
	EditText phoneEdit;
	PlaceData placeInfo;
	ImageView cameraImage = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 7654321)||(requestCode == 1234567)) {
			try
			{
				String[] proj = {MediaStore.Images.Media.DATA};

				// When the flag is set, the session's location updates resume before the image is processed.
				if (myservice.gpsAlwaysOn)
				{
					actv5.session.resumeUpdates();
				}
				// A cancelled capture or pick brings no photo; the camera's empty media entry is
				// removed.
				if (resultCode != RESULT_OK) {
					if (requestCode == 1234567) {
						getContentResolver().delete(imageUri, null, null);
					}
					return;
				}
				
				if(requestCode == 7654321) {
					imageUri = data.getData();
				}
				// Looks up the image's file path through the media DATA column; the path stays
				// null when the cursor has no rows.
				Cursor cursor = managedQuery(imageUri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String path = null;
				if (cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
				FileInputStream fis = new FileInputStream(path);
												
				fis.available();
				
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeStream(fis);
				} catch(OutOfMemoryError e) {
					fis.close();
					fis = new FileInputStream(path);
					Options opts = new Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(fis, null, opts);
					fis.close();
					int inSpl = opts.outHeight/480;
					opts.inSampleSize = inSpl>0?inSpl:1;
					opts.inJustDecodeBounds = false;
					fis = new FileInputStream(path);
					bitmap = BitmapFactory.decodeStream(fis, null, opts);
				}
				fis.close();
				
				//Do resizing
				float xScale = 640.0F/bitmap.getHeight();
				float yScale = 480.0F/bitmap.getWidth();
				
				
				Matrix matrix = new Matrix();

				// Landscape case, e.g. 2000x1000: xScale 0.64 beats yScale 0.24, so the scale
				// becomes 480/1000 = 0.48.
				if(xScale>yScale) {
					xScale = 480.0F/bitmap.getHeight();
					matrix.postScale(xScale, xScale);
				} else {
					// Portrait case, e.g. 1000x2000: xScale 0.32 and yScale 0.48, so the uniform
					// scale is 0.48.
					matrix.postScale(yScale, yScale);
				}
				
				Bitmap resizedBitmap;
				
				if (xScale>yScale) {
					// Crops the width to the columns that map onto 640 pixels: 640/0.48 = 1333 of
					// 2000, giving 640x480 for the landscape example; narrower images keep their
					// full width.
					int targetW = (int)(640.0F/xScale);
					int width = targetW>bitmap.getWidth()?bitmap.getWidth():targetW;
					resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							width, bitmap.getHeight(), matrix, true);
				} else {
					// Same crop on the height: 640/0.48 = 1333 of 2000 rows, giving 480x640 for
					// the portrait example.
					int targetH = (int)(640.0F/yScale);
					int height = targetH>bitmap.getHeight()?bitmap.getHeight():targetH;
					resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), height, matrix, true);
						
				}
				
				// createBitmap can hand back its source unchanged, so the original is recycled
				// only when a distinct bitmap came back; otherwise the image about to be shown
				// would be recycled.
				if (!bitmap.equals(resizedBitmap)) {
					bitmap.recycle();
				}
				
				//Remove the picture taken in Camera.
				if (requestCode == 1234567) {
					// Only for request 1234567 is the source image removed from the content
					// provider, after it has been decoded.
					getContentResolver().delete(imageUri, null, null);
				}
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// These quality-70 JPEG bytes, not the bitmap, are what stays in photoData.
				resizedBitmap.compress(CompressFormat.JPEG, 70, baos);
				byte[] imageData = baos.toByteArray();
	
				File f = new File(Environment.getExternalStorageDirectory(), "IMM");
				if (!f.exists()) {
					f.mkdir();
				}
				
				
				photoData = imageData;
	
				cameraImage.setBackgroundColor(Color.BLACK);
				cameraImage.setImageBitmap(resizedBitmap);
				
			}
			catch(Exception e)
			{
				// Errors are only logged; a failure before the assignment below leaves photoData
				// and the image view as they were.
				e.printStackTrace();
			}
		}
		else if ((requestCode == 0)&&(data != null) & (cameraImage != null)) {
			// Request 0 delivers ready-made image bytes in the "photo" extra; they are stored as
			// they are, with no resizing.
			byte[] imageData = data.getByteArrayExtra("photo");
			photoData = imageData;
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			cameraImage.setBackgroundColor(Color.BLACK);
			cameraImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * One listener instance serves the camera, explorer and save buttons.
	 */
	private View.OnClickListener clickListener = new PlaceEditClickListener(this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.placeedit);

		Button cameraBtn = (Button)findViewById(R.id.CameraButton);
		Button exploreBtn = (Button)findViewById(R.id.explorer);
		Button saveBtn = (Button)findViewById(R.id.Save);

		nameEdit = (EditText)findViewById(R.id.NameEdit);
		addressEdit = (EditText)findViewById(R.id.AddressEdit);
		phoneEdit = (EditText)findViewById(R.id.PhoneEdit);
		
		cameraBtn.setOnClickListener(clickListener);
		exploreBtn.setOnClickListener(clickListener);
		saveBtn.setOnClickListener(clickListener);

		cameraImage = (ImageView)findViewById(R.id.CameraImage);
		
		Intent intent = getIntent();
		placeInfo = (PlaceData)intent.getSerializableExtra("placeinfo");
		if (placeInfo != null) {
			if (placeInfo.getPhoto() != null) {
				try {
					// A photo already held in photoData takes precedence; the place's encoded
					// photo is decoded with Base64 only when nothing is held.
					if (photoData == null) {
						photoData = Base64.decode(placeInfo.getPhoto().toCharArray());
					}
					Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
					cameraImage.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				try {
					// A place without a photo still shows one picked earlier and kept in the
					// static field.
					if (photoData != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
						cameraImage.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			nameEdit.setText(placeInfo.getName());
			addressEdit.setText(placeInfo.getAddress());
			phoneEdit.setText(placeInfo.getPhone());

		}
		
		//back navigation
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.backnavigationbar); 
		// The back button belongs to the custom title layout installed just above, so it can only
		// be looked up after setFeatureInt.
		Button backBtn = (Button)findViewById(R.id.backbtn);
		backBtn.setOnClickListener(new PlaceEditCancelListener(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.backmenu, menu);
	  return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Handle item selection
	  switch (item.getItemId()) {
	  case R.id.menuBack:
	    {
		    // Leaving through the menu clears the shared static image state, so the next edit
		    // starts fresh.
		    photoData = null;
		    imageUri = null;
		    finish();
	    	break;
	    }
	  }
	  return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause: false is passed on resume and true on pause.
		myservice.adjustLockCount(false);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
		myservice.adjustLockCount(true);
	}

}
