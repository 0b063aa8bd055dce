/*
 * Cancel button of the prompt from RosterUpdateHandler case 7; it only cancels the dialog, so no
 * session call is made.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class JointCancelClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final RosterUpdateHandler handler;

    JointCancelClickListener(RosterUpdateHandler rosterUpdateHandler)
    {
        super();
        handler = rosterUpdateHandler;
    }

    public final void onClick(DialogInterface dialog, int i)
    {
        dialog.cancel();
    }
}
