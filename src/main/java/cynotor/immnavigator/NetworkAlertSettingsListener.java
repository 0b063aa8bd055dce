/*
 * Listener for the negative button of the network alert in LocModeDialogListener; it opens the
 * system location source settings screen.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class NetworkAlertSettingsListener implements DialogInterface.OnClickListener 
{
	final LocModeDialogListener locModeDialogListener;
	NetworkAlertSettingsListener(LocModeDialogListener listener)
	{
		locModeDialogListener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
    {
		try
		{
			// Started from the fragment reached through the owning ModeClickListener, with request
			// code 0; any exception is swallowed.
			locModeDialogListener.modeClickListener.fragment.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		} catch(Exception e) {}
	}			
}
