package cynotor.immnavigator;

import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * What the contact map (MapViewIM) and the group map (GroupMapView) share: the map with the
 * screen's overlay, zoomed out, and the back, talk and satellite buttons with the talk panel
 * (message input and send button) that the talk button opens over the map.
 */
abstract class TalkMapActivity extends MapActivity {

	MapView mapView;
	Button backButton;
	Button talkButton;
	Button sendButton;
	Button satelliteButton;
	View inputPanel;
	EditText messageInput;
	boolean talkOpen = false;
	int savedZoom = 17;

	protected boolean isRouteDisplayed() {
		return false;
	}

	/** Back, talk and send go to clickListener, the satellite button to satelliteListener. */
	final void setUpMap(Overlay overlay, View.OnClickListener clickListener, View.OnClickListener satelliteListener) {
		mapView = (MapView) findViewById(R.id.myMapView1);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(2);
		mapView.getOverlays().add(overlay);
		backButton = (Button) findViewById(R.id.backbtn);
		backButton.setOnClickListener(clickListener);
		talkButton = (Button) findViewById(R.id.talkbtn);
		talkButton.setOnClickListener(clickListener);
		satelliteButton = (Button) findViewById(R.id.satellitebtn);
		satelliteButton.setOnClickListener(satelliteListener);
		inputPanel = getLayoutInflater().inflate(R.layout.maptalk, null);
		messageInput = (EditText) inputPanel.findViewById(R.id.talkinput);
		sendButton = (Button) inputPanel.findViewById(R.id.sendbtn);
		sendButton.setOnClickListener(clickListener);
	}

	/** The own last fix, or null when there is none or location is off (locationMode 2 and up). */
	final GeoPoint lastFix() {
		if (XmppClient.locationMode < 2) {
			Location location = AppUtils.getBestLastLocation(this);
			if (location != null)
				return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		}
		return null;
	}
}
