/*
 * Lets the user capture or pick an image, shrinks it to a small thumbnail and keeps it as JPEG
 * bytes in static fields. The Set, Camera and Photo buttons share one AvatarClickListener, and
 * results come back to onActivityResult under the two request codes. There the image's file path
 * is resolved through the media store, the image is decoded (subsampled if memory runs out),
 * scaled and cropped, and photoData, photoBitmap and hasPhoto are set together. Because those
 * fields are static they outlive the activity: the back key and the back menu clear all three,
 * while onResume shows photoBitmap again. onCreate shows the current avatar from actv5.userInfo or
 * a placeholder frame.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * The activity for setting the avatar of the user's account, from the camera or the photo gallery.
 * 
 * @see AvatarClickListener
 */
public class AvatarActv extends Activity {

    /**
     * One listener, constructed with this activity, serves all three buttons in onCreate.
     */
    private View.OnClickListener clickListener = new AvatarClickListener(this);
    /**
     * Only the gallery code assigns this here; for the capture code it is read as already holding
     * the image's location when the result arrives.
     */
    static Uri photoUri;
    /**
     * hasPhoto, photoBitmap and photoData are set together at the end of onActivityResult and
     * cleared together when the user backs out.
     */
    static byte[] photoData = null;
    private static Handler handler = null;
    static boolean hasPhoto = false;
    static Bitmap photoBitmap = null;
    ImageView photoPreview = null;
    String photoPath = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
                
            
	        // Any exception below, for example from a null intent or a missing file, is printed
	        // and leaves the static photo fields as they were, because they are only assigned at
	        // the very end.
	        try {
				// 1234567: captured photo at photoUri (deleted afterwards), 7654321: picked image from the intent
				if (requestCode == 1234567 || requestCode == 7654321) {
					
                    if (myservice.gpsAlwaysOn)
                        actv5.session.resumeUpdates();
					
				    String[] filePathColumn = {MediaStore.Images.Media.DATA};

				    // Get the Uri of the selected file 
				    if (requestCode == 7654321)
				    	photoUri = intent.getData();
					  
				    // The DATA column holds a file path; if the cursor has no row, fileName stays
				    // null and the FileInputStream constructor throws, ending in the catch.
				    Cursor cursor = managedQuery(photoUri, filePathColumn, null, null, null);
				    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				    String fileName;
				    if (cursor.moveToFirst())
				    	fileName = cursor.getString(column_index);
				    else
				    	fileName = null;
					FileInputStream streamIn = new FileInputStream(fileName);
					int cameraCapturedSize = streamIn.available();
					Bitmap source;
					try 
					{
						source = BitmapFactory.decodeStream(streamIn);
					} catch (OutOfMemoryError ex) {
					    // On OutOfMemoryError the file is opened again and decoded for its bounds
					    // only, and the height sets inSampleSize to height / 480; for example, a
					    // 1920-pixel-high image gives 4, and a 400-pixel-high image gives 0, which
					    // is raised to 1.
					    streamIn.close();
					    FileInputStream imageStream = new FileInputStream(fileName);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(imageStream, null, options);
						imageStream.close();
						int scale = options.outHeight / 480;
						options.inSampleSize = scale > 0 ? scale : 1;
						options.inJustDecodeBounds = false;
						streamIn = new FileInputStream(fileName);
						source = BitmapFactory.decodeStream(streamIn, null, options);
					}					
					streamIn.close();
				 	// Scale to 64 pixels
				 	float widthRatio = 64.0f / source.getHeight();
				 	float heightRatio = 48.0f / source.getWidth();
				 	
				 	Matrix matrix = new Matrix();
				 	if (widthRatio > heightRatio)
				 	{
				 		widthRatio = 48.0f / source.getHeight();
				 		matrix.postScale(widthRatio, widthRatio);
				 	} else
				 		matrix.postScale(heightRatio, heightRatio);
				 	
				 	Bitmap thumbnail;
				 	// The test reuses the updated widthRatio, and the crop is taken from the
				 	// top-left and capped at the source size; for 640x480, bWidth = 64/0.1 = 640,
				 	// giving 64x48, and for 480x640, bHeight = 640, giving 48x64.
				 	if (widthRatio > heightRatio)
				 	{
				 		int bWidth = (int)(64.0f / widthRatio);
				 		if (bWidth > source.getWidth())
				 			bWidth = source.getWidth();
		                thumbnail = Bitmap.createBitmap(source, 0, 0, bWidth, source.getHeight(), matrix, true);				 			
				 	} else {
				 		int bHeight = (int)(64.0f / heightRatio);
				 		if (bHeight > source.getHeight())
				 			bHeight = source.getHeight();
		                thumbnail = Bitmap.createBitmap(source, 0, 0, source.getWidth(), bHeight, matrix, true);				 			
				 	}
				    // createBitmap can return the source bitmap itself, so source is recycled only
				    // when a separate bitmap was made; recycling a shared one would invalidate
				    // thumbnail.
				    if (!source.equals(thumbnail))
				    	source.recycle();
				
					// The captured image is removed from the media store once its thumbnail
					// exists, while picked gallery images are left in place.
					if (requestCode == 1234567)
						getContentResolver().delete(photoUri, null, null);						

	                ByteArrayOutputStream os = new ByteArrayOutputStream();
	                // Quality 90 JPEG; these bytes are the avatar data kept in photoData.
	                thumbnail.compress(CompressFormat.JPEG, 90, os);
                    photoData = os.toByteArray();
                    hasPhoto = true;
                    photoBitmap = thumbnail;
                    photoPreview.setImageBitmap(thumbnail);
			    }			    
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        	
        AppUtils.setOrientationFromRotation(this);
        setContentView(R.layout.setavatar);
                
        Button button = (Button)this.findViewById(R.id.Set);
        button.setOnClickListener(clickListener);
        Button camerabtn = (Button)this.findViewById(R.id.Camera);
        camerabtn.setOnClickListener(clickListener);
        
        Button photobtn = (Button)this.findViewById(R.id.Photo);
        photobtn.setOnClickListener(clickListener);        
        photoPreview = (ImageView)this.findViewById(R.id.PhotoPreview);          
        
        try {        
        	// Any decoding failure is swallowed, leaving the preview as the layout defines it.
        	if (actv5.userInfo != null && actv5.userInfo.getAvatar() != null) {
          	    Bitmap mBitmap = BitmapFactory.decodeByteArray(actv5.userInfo.getAvatar(), 0, actv5.userInfo.getAvatar().length);
          	    photoPreview.setImageBitmap(mBitmap);        		
        	} else {
            	// The placeholder frame is limited to 64 pixels on each side.
            	photoPreview.setMaxHeight(64);
            	photoPreview.setMaxWidth(64);
        		photoPreview.setImageResource(R.drawable.photoframe);        		
        	}
        } catch (Exception e) {        	
        }
        // Custom action bar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.backnavigationbar);        

        // The back button belongs to the custom title layout set just above, so it is found only
        // after setFeatureInt.
        Button backbtn = (Button)this.findViewById(R.id.backbtn);    	 
        backbtn.setOnClickListener(new AvatarCloseListener(this));        
    }
   
    /** Called when this activity must display its option menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.backmenu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press discards the pending photo by clearing all three static fields
        // before finishing, so a later visit starts with hasPhoto false; repeated key events fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            hasPhoto = false;
            photoBitmap = null;
            photoData = null;
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Called when a menu option is selected. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menuBack: // for the back button    
            	// Clears the same state as the back key, so leaving by either route drops the
            	// pending photo.
            	hasPhoto = false;
        			photoBitmap = null;
        			photoData = null;	        			
                finish();
               
                break;
        }
        return true;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	try {
            // Shows the held static bitmap again when a photo is pending, for example when a new
            // instance of this activity resumes while hasPhoto is still true.
            if (AvatarActv.hasPhoto && photoBitmap != null)
            	photoPreview.setImageBitmap(photoBitmap);    	
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

}
