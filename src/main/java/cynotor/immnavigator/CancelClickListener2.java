package cynotor.immnavigator;

import android.content.DialogInterface;

/**
 * Cancel button of the status message dialog; cancelling dismisses without saving.
 */
final class CancelClickListener2 implements DialogInterface.OnClickListener
{
	final SettingsItemClickListener parent ;
	
	CancelClickListener2(SettingsItemClickListener _param)
	{
		parent = _param ;
	}
	
	public final void onClick(DialogInterface dialog, int cls)
	{
		dialog.cancel() ;
	}
}
