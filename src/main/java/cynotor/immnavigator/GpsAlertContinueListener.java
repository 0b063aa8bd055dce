/*
 * Listener for the positive button of the provider alert that LocModeDialogListener shows when
 * both checked providers are disabled; it runs nothing, so the press only closes the dialog.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class GpsAlertContinueListener implements DialogInterface.OnClickListener 
{
	final LocModeDialogListener locModeDialogListener;
	GpsAlertContinueListener(LocModeDialogListener listener)
	{
		locModeDialogListener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
    {
	}			
}
