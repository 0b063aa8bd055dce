package cynotor.immnavigator;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

/**
 * The live map of one contact, a tab of MapTabActv with the contact's jid as its data. MapOverlay
 * draws the own fix and the contact's fix; the switch button it adds toggles following the own
 * fix or the contact's. While shown, the contact's location is asked for again after every
 * update interval.
 */
public class MapViewIM extends MapActivity {

	MapView mapView;
	GeoPoint myPoint = null;
	/** The contact's fix; 0,0 means not known yet. */
	GeoPoint friendPoint = new GeoPoint(0, 0);
	String contactJid;
	boolean followMe = false;
	Button switchButton = null;
	View.OnClickListener switchClickListener = new MapViewClickListener2(this);
	boolean switchButtonAdded = false;
	int lastMapHeight = 0;
	float scale;
	Button backButton;
	Button talkButton;
	Button sendButton;
	Button satelliteButton;
	View inputPanel;
	EditText messageInput;
	boolean talkOpen = false;
	boolean satelliteMode = false;
	int savedZoom = 17;
	Handler handler = new MapMessageHandler(this);
	private Thread pollingThread = null;

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapviewim);
		contactJid = getIntent().getDataString();
		scale = getResources().getDisplayMetrics().density;
		mapView = (MapView) findViewById(R.id.myMapView1);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(2);
		mapView.getOverlays().add(new MapOverlay(this));
		if (XmppClient.locationMode < 2) {
			Location location = AppUtils.getBestLastLocation(this);
			if (location != null) {
				myPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			}
		}
		backButton = (Button) findViewById(R.id.backbtn);
		backButton.setOnClickListener(switchClickListener);
		talkButton = (Button) findViewById(R.id.talkbtn);
		talkButton.setOnClickListener(switchClickListener);
		satelliteButton = (Button) findViewById(R.id.satellitebtn);
		satelliteButton.setOnClickListener(new SatelliteToggleListener2(this));
		inputPanel = getLayoutInflater().inflate(R.layout.maptalk, null);
		messageInput = (EditText) inputPanel.findViewById(R.id.talkinput);
		sendButton = (Button) inputPanel.findViewById(R.id.sendbtn);
		sendButton.setOnClickListener(switchClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		pollingThread = new Thread(new PollingRunnable(this, contactJid));
		pollingThread.start();
	}

	@Override
	public void onPause() {
		pollingThread.interrupt();
		super.onPause();
	}
}
