/*
 * Handles the negative button of the status message dialog: the dialog is cancelled, and the text
 * typed so far is dropped.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class StatusMessageCancelListener implements DialogInterface.OnClickListener
{
	final SettingsItemClickListener parent ;
	
	StatusMessageCancelListener(SettingsItemClickListener parent)
	{
		this.parent = parent ;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel() ;
	}
}
