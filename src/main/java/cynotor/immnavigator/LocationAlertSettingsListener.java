/*
 * Listener for the negative button of the provider alert in LocationInfoFragment.onResume; it
 * opens the system location source settings.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationAlertSettingsListener implements DialogInterface.OnClickListener 
{
	final LocationInfoFragment infoFragment;
	LocationAlertSettingsListener(LocationInfoFragment fragment)
	{
		infoFragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
    {
		try
		{
			// Started from the fragment with request code 0; any exception, such as no matching
			// settings activity, is swallowed.
			infoFragment.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		} catch(Exception e) {}
	}			
}
