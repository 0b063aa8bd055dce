/*
 * Dialog button listener holding a RosterList reference; clicking the button it is attached to
 * simply cancels the dialog.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class RosterCancelClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final RosterList rosterList;

    RosterCancelClickListener(RosterList rosterlist)
    {
        super();
        rosterList = rosterlist;
    }

    public final void onClick(DialogInterface dialog, int i)
    {
        dialog.cancel();
    }
}
