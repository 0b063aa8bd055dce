/*
 * Accept button of the prompt that RosterUpdateHandler case 7 shows: it approves the account's
 * subscription, subscribes back to it, then refreshes that contact.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class JointAcceptClickListener
    implements android.content.DialogInterface.OnClickListener
{

    private final String accountName;
    final RosterUpdateHandler handler;

    JointAcceptClickListener(RosterUpdateHandler rosterUpdateHandler, String accountName)
    {
        super();
        handler = rosterUpdateHandler;
        this.accountName = accountName;
    }

    public final void onClick(DialogInterface dialog, int i)
    {
        // The three calls run in this order; if one throws, the later ones are skipped and the
        // error is only printed.
        try {
        	
        	actv5.session.approveSubscription(accountName);
        	actv5.session.subscribe(accountName);
        	actv5.session.refreshContact(accountName);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
}
