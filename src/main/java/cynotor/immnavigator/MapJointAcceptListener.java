/*
 * Accepts a join request raised on the map tab. It clears the joiner's notification (id 0x378)
 * through the MapTabActv reached as owner.owner, then approves, adds and subscribes to the joiner
 * on actv5.session. Nothing is caught here.
 */
package cynotor.immnavigator;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

final class MapJointAcceptListener implements DialogInterface.OnClickListener {

	final MapTabHandler owner;
	private final String joiner;

	MapJointAcceptListener(MapTabHandler owner, String joiner) {
		this.owner = owner;
		this.joiner = joiner;
	}

	public final void onClick(DialogInterface dialog, int id) {
		((NotificationManager) owner.owner.getSystemService (Context.NOTIFICATION_SERVICE)).cancel(joiner, 0x378);
		actv5.session.approveSubscription(joiner);
		actv5.session.addContact(joiner);
		actv5.session.subscribe(joiner);
	}
}
