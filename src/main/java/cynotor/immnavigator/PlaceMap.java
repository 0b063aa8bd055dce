/*
 * Shows one place on a map together with its name, coordinates, phone, address and photo. onCreate
 * only sets up the map view, zoom level 15 and the back button. All place data is read in onResume
 * from the "place" extra of the current intent, which onNewIntent replaces, so a reused instance
 * shows the newest place. The back key and the Back menu item both finish this screen and restart
 * MainTabActv with the task cleared. PhotoButtonClickListener handles taps on the photo.
 */
package cynotor.immnavigator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.io.File;

public class PlaceMap extends MapActivity {
	private MapView  mapView;
	private MapController controller;
	private MarkerOverlay overlay;
	private String title = "";
	private int zoomLevel = 0;
	private GeoPoint geoPoint = null;
	private int selectedIndex = 0;
	private PlaceCollection place = null;
	private Button backButton = null;
	private LocationData routeOverlay = null;
	
	/**
	 * MapActivity requires this override; returning false reports that no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Decoded photo bytes of the place shown by the latest onResume; null while the place shown
	 * has no photo.
	 */
	byte[] photoBytes = null;
	private View.OnClickListener photoClickListener = new PhotoButtonClickListener(this);
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.placemap);
        
        mapView = (MapView) findViewById(R.id.myMapView1);

		mapView = (MapView) findViewById(R.id.myMapView1);
		
		try {
			mapView.setSatellite(false);
		} catch (Exception ex) {
			
		}  		
		
		mapView.setBuiltInZoomControls(true);

		controller = mapView.getController();

        zoomLevel = 15;
        controller.setZoom(zoomLevel);
       
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.backnavigationbar); 

        Button backBtn = (Button)findViewById(R.id.backbtn);
        backBtn.setOnClickListener(new PlaceMapBackClickListener(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.backmenu, menu);
	  return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK){
		  // Only the first press acts; auto-repeats from a held key fall through to the default
		  // handling.
		  if (event.getRepeatCount() == 0) {
			
	    	//Show Home screen 
	  	    finish();
	  	    
	  	    Intent intent = new Intent();
			// These flags replace the whole task with a fresh MainTabActv instead of returning to
			// whatever lay under this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClassName("cynotor.sn.immnavigator", MainTabActv.class.getName());		    
	  	    startActivity(intent);
	  	    return true;
		  }
	    }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Only stores the intent; onResume, which runs afterwards, reads the new place from it.
		setIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Handle item selection
	  switch (item.getItemId()) {
	  case R.id.menuBack:
	    {
	  	    finish();
	  	    
	  	    Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClassName("cynotor.sn.immnavigator", MainTabActv.class.getName());		    
	  	    startActivity(intent);	    	
	    	
	    	break;
	    }
	  }
	  return true;
	}	

	@Override
	public void onPause() {
		// Paired with onResume: true is passed on pause and false on resume.
		myservice.adjustLockCount(true);
		super.onPause();
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
		myservice.adjustLockCount(false);
        
        EditText nameText = (EditText)findViewById(R.id.PlaceName);
        TextView longitudeText = (TextView)findViewById(R.id.LongitudeValue);
        TextView latitudeText = (TextView)findViewById(R.id.LatitudeValue);
        TextView  phoneValueText = (TextView)findViewById(R.id.PhoneValue);
        EditText addressText = (EditText)findViewById(R.id.AddressValue);
        ImageView photo = (ImageView)findViewById(R.id.Photo);
        
    	PlaceData placeL = (PlaceData)getIntent().getSerializableExtra("place");
        
        photo.setOnClickListener(photoClickListener);
        
    	if (placeL != null) {
	        if (placeL.getPhoto() != null) {
	        	try {
					// Decoded afresh on every resume, unlike the edit screen's static copy.
					photoBytes = Base64.decode(placeL.getPhoto().toCharArray());
					File f = new File(Environment.getExternalStorageDirectory(), "IMM");
					Bitmap bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
					photo.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } else {
	        	photoBytes = null;
	        	photo.setImageDrawable(null);
	        }
	        setTitle(placeL.getName());
	    	nameText.setText(placeL.getName());
	    	longitudeText.setText(""+placeL.getLongitude());
	    	latitudeText.setText(""+placeL.getLatitude());
	    	phoneValueText.setText(placeL.getPhone());
	    	addressText.setText(placeL.getAddress());
        
	    	// GeoPoint takes microdegrees, so a latitude of 37.5 becomes 37500000; the int cast
	    	// truncates any remaining fraction.
	    	geoPoint = new GeoPoint((int)(placeL.getLatitude()*1E6),(int)(placeL.getLongitude()*1E6));
        
	    	Drawable markerImg = getResources().getDrawable(R.drawable.people_me);
	    	Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.people_me);
	    	Matrix matrix = new Matrix();
	    	float scale = getResources().getDisplayMetrics().density;
	    	// Scales the marker by half the screen density, e.g. density 2.0 gives 1.0 and density
	    	// 1.5 gives 0.75.
	    	matrix.postScale(scale*0.5f, scale*0.5f);
	    	Bitmap newBm = Bitmap.createBitmap(myBitmap, 0, 0,
	    			myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
	    	BitmapDrawable newMarker = new BitmapDrawable(newBm);

	        overlay = new MarkerOverlay(this);
	        // Overlays are cleared first so repeated resumes do not stack markers.
	        mapView.getOverlays().clear();
	        mapView.getOverlays().add(overlay);
           
	        overlay.addItem(newMarker, geoPoint, placeL.getName());			    
        }
    	
    	// Without a place, geoPoint keeps the point shown last, or stays null on the first resume,
    	// in which case the map does not move.
    	if (geoPoint != null) {
	        controller.animateTo(geoPoint);
	    }        
    }

	@Override
	public void onStop() {
	    // Nothing to release here; the lock count is adjusted in onPause instead.
	    super.onStop();
	}
}
