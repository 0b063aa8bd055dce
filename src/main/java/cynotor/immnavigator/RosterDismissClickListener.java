/*
 * Same effect as a plain cancel: the click cancels the dialog, which also fires any cancel
 * listener set on that dialog.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class RosterDismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final RosterList rosterList;

    RosterDismissClickListener(RosterList rosterlist)
    {
        super();
        rosterList = rosterlist;
    }

    public final void onClick(DialogInterface dialog, int i)
    {
        dialog.cancel();
    }
}
