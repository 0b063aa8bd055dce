/*
 * Listener for the negative button of the provider alert that LocModeDialogListener shows when
 * both checked providers are disabled; it opens the system location source settings screen.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class GpsAlertSettingsListener implements DialogInterface.OnClickListener 
{
	final LocModeDialogListener locModeDialogListener;
	GpsAlertSettingsListener(LocModeDialogListener listener)
	{
		locModeDialogListener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
    {
		try
		{
			// Started through the fragment held by the owning ModeClickListener, with request code
			// 0; any exception, such as a missing settings activity, is swallowed.
			locModeDialogListener.modeClickListener.fragment.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		} catch(Exception e) {}
	}			
}
