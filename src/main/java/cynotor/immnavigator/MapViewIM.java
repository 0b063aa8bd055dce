package cynotor.immnavigator;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;

/**
 * The live map of one contact, a tab of MapTabActv with the contact's jid as its data. MapOverlay
 * draws the own fix and the contact's fix; the switch button it adds toggles following the own
 * fix or the contact's. While shown, the contact's location is asked for again after every
 * update interval.
 */
public class MapViewIM extends TalkMapActivity {

	GeoPoint myPoint = null;
	/** The contact's fix; 0,0 means not known yet. */
	GeoPoint friendPoint = new GeoPoint(0, 0);
	String contactJid;
	boolean followMe = false;
	Button switchButton = null;
	View.OnClickListener switchClickListener = new MapViewIMClickListener(this);
	boolean switchButtonAdded = false;
	int lastMapHeight = 0;
	float scale;
	boolean satelliteMode = false;
	Handler handler = new MapMessageHandler(this);
	private Thread pollingThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapviewim);
		contactJid = getIntent().getDataString();
		scale = getResources().getDisplayMetrics().density;
		setUpMap(new MapOverlay(this), switchClickListener, new MapViewIMSatelliteListener(this));
		myPoint = lastFix();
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
