/*
 * Dialog button listener that only cancels the dialog it is attached to; RosterMessageHandler case
 * 2 uses it for the alert's close button.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class CancelDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final RosterMessageHandler handler;

    CancelDialogClickListener(RosterMessageHandler rosterMessageHandler)
    {
        super();
        handler = rosterMessageHandler;
    }

    public final void onClick(DialogInterface dialog, int i)
    {
        dialog.cancel();
    }
}
