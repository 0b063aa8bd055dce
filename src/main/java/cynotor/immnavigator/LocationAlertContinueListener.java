/*
 * Listener for the positive button of the provider alert in LocationInfoFragment.onResume; it runs
 * nothing, so the press only closes the dialog.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class LocationAlertContinueListener implements DialogInterface.OnClickListener 
{
	final LocationInfoFragment infoFragment;
	LocationAlertContinueListener(LocationInfoFragment fragment)
	{
		infoFragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
    {
	}			
}
