/*
 * Fragment that shows the device's coordinates and the location-mode and power-save rows, with a
 * row of place-search buttons. It fills the coordinates from the best last known location when it
 * builds its view, then on each resume starts session location updates and registers a
 * messageEventReceiver. That receiver posts fixes to LocationHandler, which rewrites the
 * coordinate views. On the first resume with no known location, it may prompt the user to enable a
 * disabled provider. An action-bar item opens MyMap on the current location.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public final class LocationInfoFragment extends com.actionbarsherlock.app.SherlockFragment 
{
	private int retryCount = 0;
	private ArrayList items = new ArrayList();
	/**
	 * Registered in onResume and unregistered and nulled in onPause, so one receiver is active per
	 * resume.
	 */
	messageEventReceiver locationReceiver = null;
	/**
	 * Limits the provider-enable prompt to the first onResume of this instance.
	 */
	boolean firstResume = true;
	/**
	 * Set in onCreateView and later written by LocationHandler.
	 */
	TextView latitudeView, longitudeView;
	/**
	 * Passed to each new messageEventReceiver; it acts only on what==1 messages.
	 */
	public Handler locationHandler = new LocationHandler(this);

	/**
	 * One ModeClickListener serves both mode rows and dispatches on the clicked view's id.
	 */
	private View.OnClickListener      modeClickListener	= new ModeClickListener(this);
	private View.OnClickListener      placeClickListener	= new PlaceClickListener2(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
	{
		com.actionbarsherlock.view.MenuItem mapItem = menu.add(0, R.id.action_mymap, 0, getResources().getString(R.string.AM_MAP));
		mapItem.setIcon(R.drawable.mymap_style);
		mapItem.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);	// 항상 액션바에 표시
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_mymap:
		  	Location location = null;
		  	try
		  	{
		  		getActivity().getSystemService(Context.LOCATION_SERVICE);
				// Only modes below 2 look up a location; with mode 2, location stays null and the
				// not-found toast appears.
				if(XmppClient.locationMode < 2) location = AppUtils.getBestLastLocation(getActivity());
			} catch(Exception e) {}
		  	if (location==null)
		  		Toast.makeText(getActivity(), getResources().getString(R.string.ALERT_MYLOCNOTFOUND), Toast.LENGTH_SHORT).show();
		  	else
		  	{
				Intent placeIntent = new Intent();
				// The PlaceData named TALK_ME carries the coordinates to MyMap under the "place"
				// extra.
				placeIntent.setClassName("cynotor.sn.immnavigator", MyMap.class.getName());
				PlaceData place = new PlaceData();
				place.setName(getResources().getString(R.string.TALK_ME));
				place.setLatitude(new Double(location.getLatitude()));
				place.setLongitude(new Double(location.getLongitude()));
				placeIntent.putExtra("place", place);
				startActivity(placeIntent);
		  	}
			return true;
		}
		// Returns true for every item, so every selection is reported as handled.
		return true;
	} 
	
	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			if(locationReceiver != null)
			{
				getActivity().unregisterReceiver(locationReceiver);
				// Nulled so that onStop, which checks for null, does not unregister the same
				// receiver again.
				locationReceiver = null;
			}
		}
		catch(Exception e) {}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	  	try
	  	{
			// Exceptions are printed and otherwise ignored, so the receiver is still registered.
			actv5.session.startLocationUpdates();
	  	}
	  	catch(Exception e) { e.printStackTrace(); }
		try
		{
			IntentFilter filter = new IntentFilter(messageEventReceiver.messageEventAction);
			// A new receiver is made on every resume, matching the unregister in onPause.
			locationReceiver = new messageEventReceiver(locationHandler);
			getActivity().registerReceiver(locationReceiver, filter);
		}
		catch(Exception e) { e.printStackTrace(); }
		
		if(firstResume)
		{
			firstResume = false;
			try
			{
				Location recentLoc = AppUtils.getBestLastLocation(getActivity());
		  		// The prompt is considered only when no last known location exists.
		  		if(recentLoc == null)
		  		{
					LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
					boolean network_enabled = false;
					try
					{
						network_enabled = locationManager.isProviderEnabled(XmppClient.providerNames[0]);
					}catch(Exception e) {}
					boolean gps_enabled = false;
					try
					{
						gps_enabled = locationManager.isProviderEnabled(XmppClient.providerNames[1]);
					}catch(Exception e) {}

					// Prompts if either entry of providerNames is disabled and that provider
					// exists; the negative button opens the settings through
					// LocationAlertSettingsListener.
					if(!network_enabled || !gps_enabled)
					{
						LocationProvider networkProvider = locationManager.getProvider(XmppClient.providerNames[0]);	
						LocationProvider gpsProvider = locationManager.getProvider(XmppClient.providerNames[1]);
						if((!network_enabled && networkProvider!=null) || (!gps_enabled && gpsProvider!=null))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(getResources().getString(R.string.NETWORKLOC_ALERTTITLE));
							builder.setMessage(getResources().getString(R.string.NETWORKLOC_ALERT));
							builder.setCancelable(false)
								   .setPositiveButton(getResources().getString(R.string.ALERT_CONTINUE), new LocationAlertContinueListener(this))
							       .setNegativeButton(getResources().getString(R.string.GPS_Enable), new LocationAlertSettingsListener(this));
							
							 AlertDialog alert = builder.create();
							 // Buttons exist only after show(), so their backgrounds are replaced
							 // afterwards; any exception in this block is swallowed.
							 alert.show();
							 
							 Button posButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);     
							 if (posButton != null) {
								 Drawable	posthumb = getResources().getDrawable(R.drawable.color_button2);;
								 posButton.setBackgroundDrawable(posthumb);
							 }
							 Button negButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);     
							 if (negButton != null) {
								 Drawable	negthumb = getResources().getDrawable(R.drawable.color_button);;
								 negButton.setBackgroundDrawable(negthumb);
							 }
						}
					}
		  		}
			}catch(Exception e) { }
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		try
		{
			// After onPause the field is normally null, so this usually does nothing; exceptions
			// are swallowed.
			if(locationReceiver != null)
			{
				getActivity().unregisterReceiver(locationReceiver);
			}
		}
		catch(Exception e) {}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View locationlayout = inflater.inflate(R.layout.locationinfo, null);

		LinearLayout modeRow = (LinearLayout) locationlayout.findViewById(R.id.LocMode);
		modeRow.setOnClickListener(modeClickListener);
		// modeRow is reused: both rows get the same listener, which tells them apart by id.
		modeRow = (LinearLayout) locationlayout.findViewById(R.id.PowerSaveMode);
		modeRow.setOnClickListener(modeClickListener);
		// Each place search button opens PlaceActivity for its own text.
		ViewGroup placeButtons = (ViewGroup) locationlayout.findViewById(R.id.PlaceButtons);
		// Every child gets the listener, and PlaceClickListener2 casts the clicked view to Button,
		// so each child must be a Button.
		for (int i = 0; i < placeButtons.getChildCount(); i++)
			placeButtons.getChildAt(i).setOnClickListener(placeClickListener);
		
		latitudeView = (TextView) locationlayout.findViewById(R.id.Latitude);
		longitudeView = (TextView) locationlayout.findViewById(R.id.Longitude);
		
		Location location = null;
		try
		{
			getActivity().getSystemService(Context.LOCATION_SERVICE);
			// Same rule as the map action: mode 2 leaves the coordinate views with their layout
			// text.
			if(XmppClient.locationMode < 2) location = AppUtils.getBestLastLocation(getActivity());
		} catch(Exception e) {}
		if(location != null)
		{
			latitudeView.setText(location.getLatitude() + "");
			longitudeView.setText(location.getLongitude() + "");
		}
		
		// modeRow still points at the PowerSaveMode row here, so powerSaveLabel comes from it
		// before modeRow moves to the LocMode row.
		TextView powerSaveLabel = (TextView) modeRow.findViewById(R.id.ConfigName01);
		modeRow = (LinearLayout) locationlayout.findViewById(R.id.LocMode);
		TextView locModeLabel = (TextView) modeRow.findViewById(R.id.ConfigName01);
		String[] modeitems = { getResources().getString(R.string.MODE_AUTO),
				getResources().getString(R.string.LOCMODE_OFF)};
		// Only -1 shows the first entry; any other mode shows the second, as in
		// LocModeDialogListener.
		if(XmppClient.locationMode==-1)
			locModeLabel.setText(getResources().getString(R.string.LOCMODE_LABEL_TITLE) + " " + modeitems[0]);
		else
			locModeLabel.setText(getResources().getString(R.string.LOCMODE_LABEL_TITLE) + " " + modeitems[1]);
		
		String[] Powermodeitems = { getResources().getString(R.string.PS_ON),
				getResources().getString(R.string.PS_OFF)};
		// gpsAlwaysOn true shows PS_OFF, matching PowerSaveDialogListener2, which sets it true for
		// the second row.
		if(myservice.gpsAlwaysOn)
			powerSaveLabel.setText(getResources().getString(R.string.PS_TITLE) + " " + Powermodeitems[1]);
		else
			powerSaveLabel.setText(getResources().getString(R.string.PS_TITLE) + " " + Powermodeitems[0]);
		
		return locationlayout;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
}
