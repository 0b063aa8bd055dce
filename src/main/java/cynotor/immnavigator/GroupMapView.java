/*
 * Builds a map screen on TalkMapActivity's map. onCreate centres on the user's last own fix, fills
 * the spinner and the member tables from the jids in the intent extra, then asks the session for
 * fresh positions. The handler gets the incoming events only while the screen is resumed.
 * memberIds and locations are keyed by the same jids.
 */
package cynotor.immnavigator;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The map of the members picked in GroupCheckSelector (extra "grouplist", their jids). The spinner
 * lists me first, then each member; Prev / Next step through it and the map centres on the one
 * picked.
 */
public class GroupMapView extends TalkMapActivity {

	GeoPoint myLocation = null;
	/** Every member's last fix by jid; a member without a fix yet maps to null. */
	Map<String, GeoPoint> locations = new HashMap<String, GeoPoint>();
	ArrayList<String> memberIds = new ArrayList<String>();
	String selfId;
	String selectedJid;
	GeoPoint selectedPoint = null;
	Spinner memberSpinner;
	Button prevButton;
	Button nextButton;
	boolean satelliteOn = false;
	boolean selectionSeen = false;
	float density;
	Handler handler = new GroupMapHandler(this);
	private messageEventReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupmap);
		density = getResources().getDisplayMetrics().density;
		selfId = actv5.userInfo.getJid();
		// The selection starts on the user's own row, spinner position 0.
		selectedJid = selfId;
		setUpMap(new MemberMarkerOverlay(this), new MapViewClickListener(this), new SatelliteToggleListener(this));
		// Without a last fix the map keeps its default view; zoom 17 is only set together with a
		// centre.
		myLocation = lastFix();
		if (myLocation != null) {
			mapView.getController().setZoom(17);
			mapView.getController().setCenter(myLocation);
		}

		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> me = new HashMap<String, String>();
		me.put("jid", selfId);
		me.put("nickname", getResources().getString(R.string.ALIAS_ME));
		items.add(me);
		// The set's iteration order decides the member order in memberIds and in the spinner; each
		// member starts with no fix.
		for (Object jid : (HashSet) getIntent().getSerializableExtra("grouplist")) {
			memberIds.add((String) jid);
			locations.put((String) jid, null);
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("jid", (String) jid);
			item.put("nickname", actv5.rosterMap.get(jid).getName());
			items.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, items, android.R.layout.simple_spinner_item,
				new String[] { "nickname" }, new int[] { android.R.id.text1 });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		memberSpinner = (Spinner) findViewById(R.id.memberspinner);
		memberSpinner.setAdapter(adapter);
		memberSpinner.setOnItemSelectedListener(new MemberSelectedListener(this));

		View.OnClickListener pageListener = new MapPageButtonListener(this);
		prevButton = (Button) findViewById(R.id.PrevButton);
		prevButton.setOnClickListener(pageListener);
		// Prev starts off because row 0 is selected. Next needs a second row: two members give 3
		// rows and Next is on, while no members give 1 row and Next stays off.
		prevButton.setEnabled(false);
		nextButton = (Button) findViewById(R.id.NextButton);
		nextButton.setOnClickListener(pageListener);
		nextButton.setEnabled(items.size() > 1);

		try {
			// A failed refresh is only logged; the screen still opens.
			actv5.session.refreshLocations();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on each resume and removed on pause, so events reach the handler only while
		// the screen is in front.
		receiver = messageEventReceiver.register(this, handler);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
}
