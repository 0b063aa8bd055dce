package cynotor.immnavigator;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

final class MapJointAcceptListener implements DialogInterface.OnClickListener {

	final MapTabHandler owner;
	private final String rmConnto;

	MapJointAcceptListener(MapTabHandler owner, String rmConnto) {
		this.owner = owner;
		this.rmConnto = rmConnto;
	}

	/**
	 * Nothing is caught here, so an exception from the session aborts the remaining steps. Unlike
	 * the main tab, no activity is started afterwards.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		((NotificationManager) owner.owner.getSystemService (Context.NOTIFICATION_SERVICE)).cancel(rmConnto, 0x378);
		actv5.session.approveSubscription(rmConnto);
		actv5.session.addContact(rmConnto);
		actv5.session.subscribe(rmConnto);
	}
}
