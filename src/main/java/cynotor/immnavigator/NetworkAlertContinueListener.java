/*
 * Listener for the positive button of the network alert in LocModeDialogListener; it runs nothing,
 * so the press only closes the dialog.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class NetworkAlertContinueListener implements DialogInterface.OnClickListener 
{
	final LocModeDialogListener locModeDialogListener;
	NetworkAlertContinueListener(LocModeDialogListener listener)
	{
		locModeDialogListener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
    {
	}			
}
