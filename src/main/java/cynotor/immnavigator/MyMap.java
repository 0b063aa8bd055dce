/*
 * Shows one place on a Google Maps view at zoom 17. The place arrives as a serializable "place"
 * extra. onNewIntent replaces the stored intent, so the next onResume reads the newest extra. That
 * method converts the place to a GeoPoint in microdegrees, clears all overlays, adds a single
 * scaled marker and animates the map to it. destination survives across resumes, so the map
 * recentres on the last place even when no extra is present. The find and street-view buttons
 * share one FindClickListener. The back key and the back menu item both finish the activity.
 */
package cynotor.immnavigator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

public class MyMap extends MapActivity {

    private MapController mapController;
    private MapView mapView;
    ProgressDialog progressDialog;

    private String searchText = "";
    private int zoomLevel = 0;
    private GeoPoint destination = null;

    private int pendingIndex = 0;
    private PlaceList routeData = null;
    private Button actionButton = null;
    private LocationData locationHelper = null;
    private byte[] imageBytes = null;

    private MarkerOverlay placeOverlay;
    Double latitude = 0.0;
    Double longitude = 0.0;

    public Handler handler = new MyMapHandler(this);

    private View.OnClickListener clickListener = new FindClickListener(this);

    /**
     * Tells the maps library that no route is being displayed.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.mymap);

        mapView = (MapView) findViewById(R.id.myMapView1);

        mapView = (MapView) findViewById(R.id.myMapView1);
        // Any exception from switching to the non-satellite map is swallowed so the rest of setup
        // still runs.
        try {
            mapView.setSatellite(false);
        } catch (Exception e) {

        }
        mapView.setBuiltInZoomControls(true);

        mapController = mapView.getController();

        zoomLevel = 17;

        mapController.setZoom(zoomLevel);

        // requestWindowFeature above had to precede setContentView; the custom title is installed
        // here, before the title-bar buttons are looked up.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mymapnavigationbar);

        Button backbtn = (Button) findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new MapBackListener(this));

        Button findbtn = (Button) findViewById(R.id.findbtn);
        findbtn.setOnClickListener(clickListener);

        Button streetviewbtn = (Button) findViewById(R.id.streetviewbtn);
        streetviewbtn.setOnClickListener(clickListener);

        // progress dialog setting
        progressDialog = new ProgressDialog(AppUtils.themedContext(this));
        progressDialog.setMessage(getResources().getString(R.string.PGOGRESS_WAIT));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backmenu, menu);
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Only the first back-key event (repeat count 0) finishes the activity; repeats from a
        // held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuBack:
                finish();
                break;
        }

        // Every item is reported as handled, including items other than menuBack.
        return true;
    }

    public void onPause() {
        // Pause passes true before super; resume passes false after super.
        myservice.adjustLockCount(true);
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        myservice.adjustLockCount(false);

        // Check if there is any pending place set via Intent
        PlaceData nextPlace = (PlaceData)getIntent().getSerializableExtra("place");
        if (nextPlace != null) {
            latitude = nextPlace.getLatitude();
            longitude = nextPlace.getLongitude();
            // Degrees are multiplied by one million and truncated to int; for example, latitude
            // 12.5 becomes 12500000.
            destination = new GeoPoint((int)(nextPlace.getLatitude() * 1E6), (int)(nextPlace.getLongitude() * 1E6));
            getResources().getDrawable(R.drawable.people_me);

            Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.people_me);

            Matrix matrix = new Matrix();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            final float scale = dm.density;
            // The factor is half the display density: on a density-2.0 screen it is 1.0 and the
            // decoded size is kept; on density 1.5 it shrinks to 0.75.
            matrix.postScale((float)(scale * 0.5), (float)(scale * 0.5));
            Bitmap resizedBitmap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);

            BitmapDrawable icon = new BitmapDrawable(resizedBitmap);

            placeOverlay = new MarkerOverlay(this);

            // Clearing first leaves exactly one marker, the one for the current place.
            mapView.getOverlays().clear();

            mapView.getOverlays().add(placeOverlay);

            placeOverlay.addItem(icon, destination, nextPlace.getName());

        }

        // This also runs when no new extra arrived, recentring on the destination set by an
        // earlier resume.
        if (destination != null) {
            mapController.animateTo(destination);
        }

    }

    public void onStop() {
        super.onStop();
    }
}
