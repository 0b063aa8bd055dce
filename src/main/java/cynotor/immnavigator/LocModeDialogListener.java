/*
 * Applies the entry picked from the location-mode dialog that ModeClickListener builds. It sets
 * the shared XmppClient.locationMode, restarts location updates on actv5.session, and rolls back
 * with an alert if the restart rejects the mode. It then updates the clicked row's label, stores
 * the mode in preferences and, when the mode is not 2, checks both entries of
 * XmppClient.providerNames. If a checked provider is disabled but exists on the device, it shows a
 * non-cancelable alert whose buttons either close it or open the location settings.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

final class LocModeDialogListener implements DialogInterface.OnClickListener 
{
	/**
	 * The row that opened the dialog; its ConfigName01 text view receives the new mode label.
	 */
	private final View anchorView;
	final ModeClickListener modeClickListener;

	LocModeDialogListener(ModeClickListener listener, View v) 
	{
		super();
		modeClickListener = listener;
		anchorView = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int item)
	{
		// Saved so the mode can be restored if restarting updates rejects the new value.
		int previousMode = XmppClient.locationMode;
		// Index 0 is the first adapter row; ModeClickListener lists the auto entry first. Index 0
		// maps to -1, and any other index maps to 2.
		if(item==0)
			XmppClient.locationMode = -1;
		else
			XmppClient.locationMode = 2;
		
		try
		{
			// Updates are stopped and then started so the session picks up the new mode.
			actv5.session.stopLocationUpdates();
			actv5.session.startLocationUpdates();
		} catch(IllegalArgumentException e) {
			// An IllegalArgumentException restores the old mode and returns early, so the label
			// and preference stay unchanged; a NullPointerException is ignored and the method goes
			// on.
			XmppClient.locationMode = previousMode;
			AppUtils.showAlert(modeClickListener.fragment.getActivity(), modeClickListener.fragment.getResources().getString(R.string.ALERT_ALERT), modeClickListener.fragment.getResources().getString(R.string.ALERT_MODENOTSUPPORT));
			return;
		} catch(NullPointerException e) {}
		
	  	String[] items = { modeClickListener.fragment.getResources().getString(R.string.MODE_AUTO), modeClickListener.fragment.getResources().getString(R.string.LOCMODE_OFF)};
		TextView label = (TextView)anchorView.findViewById(R.id.ConfigName01);
		// Only -1 shows the first entry; mode 2 shows the second.
		if(XmppClient.locationMode==-1)
			label.setText(modeClickListener.fragment.getResources().getString(R.string.LOCMODE_LABEL_TITLE) + " " + items[0]);
		else
			label.setText(modeClickListener.fragment.getResources().getString(R.string.LOCMODE_LABEL_TITLE) + " " + items[1]);
		// Stored as "locationmode" in the private "im_navigator" preferences, the same file
		// PowerSaveDialogListener2 writes to; commit writes synchronously.
		SharedPreferences preferences = modeClickListener.fragment.getActivity().getSharedPreferences("im_navigator", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferenceEditor = preferences.edit();
		preferenceEditor.putInt("locationmode", XmppClient.locationMode);
		preferenceEditor.commit();
			
		LocationManager locationManager = (LocationManager) modeClickListener.fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Provider checks run only for mode -1, which means the first row was chosen.
		if(XmppClient.locationMode!=2)
		{
			// A failing isProviderEnabled call leaves its flag false, so the provider is treated
			// as disabled.
			boolean gps_enabled = false;
			try
			{
				gps_enabled = locationManager.isProviderEnabled(XmppClient.providerNames[0]);
			}catch(Exception e) {}
			boolean network_enabled = false;
			try
			{
				network_enabled = locationManager.isProviderEnabled(XmppClient.providerNames[1]);
			}catch(Exception e) {}
		
			// Both providers are disabled; the alert appears only if at least one of them exists
			// on the device (getProvider is non-null).
			if(!gps_enabled && !network_enabled)
			{
				LocationProvider gpsProvider = locationManager.getProvider(XmppClient.providerNames[0]);	
				LocationProvider networkProvider = locationManager.getProvider(XmppClient.providerNames[1]);
				if((gpsProvider!=null || networkProvider!=null))
				{
					String message[] = {
							modeClickListener.fragment.getResources().getString(R.string.GPS_ALERT),
					};
					String title[] = {
							modeClickListener.fragment.getResources().getString(R.string.GPS_ALERTTITLE),	
					};
					// Non-cancelable, so the user must choose: the positive button only closes the
					// dialog, and the negative one opens the location settings.
					AlertDialog.Builder builder = new AlertDialog.Builder(modeClickListener.fragment.getActivity());
					builder.setTitle(title[0]);
					builder.setMessage(message[0]);
					builder.setCancelable(false)
						   .setPositiveButton(modeClickListener.fragment.getResources().getString(R.string.ALERT_CONTINUE), new GpsAlertContinueListener(this))
					       .setNegativeButton(modeClickListener.fragment.getResources().getString(R.string.GPS_Enable), new GpsAlertSettingsListener(this));

					AlertDialog alert = builder.create();
					try
					{
						// getButton returns the buttons only after show(), so the backgrounds are
						// replaced here; any failure is swallowed.
						alert.show();
						Button posButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);     
						if (posButton != null) {
							Drawable	posthumb = modeClickListener.fragment.getResources().getDrawable(R.drawable.color_button2);;
							posButton.setBackgroundDrawable(posthumb);
						}
						Button negButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);     
						if (negButton != null) {
							Drawable	negthumb = modeClickListener.fragment.getResources().getDrawable(R.drawable.color_button);;
							negButton.setBackgroundDrawable(negthumb);
						}
					}catch(Exception e) {}
				}
			} else if(!gps_enabled || !network_enabled) {
				// Exactly one provider is disabled at this point.
				LocationProvider gpsProvider = locationManager.getProvider(XmppClient.providerNames[0]);	
				LocationProvider networkProvider = locationManager.getProvider(XmppClient.providerNames[1]);
				// Example: the first provider is enabled, and the second is disabled but present,
				// so the network alert is shown; if the disabled provider does not exist, nothing
				// is shown.
				if((!gps_enabled && gpsProvider!=null) || (!network_enabled && networkProvider!=null))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(modeClickListener.fragment.getActivity());
					builder.setTitle(modeClickListener.fragment.getResources().getString(R.string.NETWORKLOC_ALERTTITLE));
					builder.setMessage(modeClickListener.fragment.getResources().getString(R.string.NETWORKLOC_ALERT));
					builder.setCancelable(false)
						   .setPositiveButton(modeClickListener.fragment.getResources().getString(R.string.ALERT_CONTINUE), new NetworkAlertContinueListener(this))
					       .setNegativeButton(modeClickListener.fragment.getResources().getString(R.string.GPS_Enable), new NetworkAlertSettingsListener(this));

					AlertDialog alert = builder.create();
					try
					{
						alert.show();
						Button posButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);     
						if (posButton != null) {
							Drawable	posthumb = modeClickListener.fragment.getResources().getDrawable(R.drawable.color_button2);;
							posButton.setBackgroundDrawable(posthumb);
						}
						Button negButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);     
						if (negButton != null) {
							Drawable	negthumb = modeClickListener.fragment.getResources().getDrawable(R.drawable.color_button);;
							negButton.setBackgroundDrawable(negthumb);
						}
					}catch(Exception e) {}
				}
			}
		}
	}
}
