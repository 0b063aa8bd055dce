/*
 * Dialog button listener that, on click, adds the given account as a contact through
 * actv5.session, stores its nickname in the session's nicknames map, then sends request code 4 for
 * that same account.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class InviteAcceptClickListener
    implements android.content.DialogInterface.OnClickListener
{

    private final String accountName;
    final RosterList rosterList;
    private final String nickname;

    InviteAcceptClickListener(RosterList rosterlist, String accountName, String nickname)
    {
        super();
        rosterList = rosterlist;
        this.accountName = accountName;
        this.nickname = nickname;
    }

    public final void onClick(DialogInterface dialog, int i)
    {
        actv5.session.addContact(accountName);
        actv5.session.nicknames.put(accountName, nickname);
        actv5.session.sendRequest(4, accountName);
    }
}
