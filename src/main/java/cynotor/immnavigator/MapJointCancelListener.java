/*
 * Rejects a join request raised on the map tab. It clears the joiner's notification (id 0x378),
 * calls rejectJoinRequest, then cancels the dialog. An exception from either call stops the dialog
 * from being cancelled.
 */
package cynotor.immnavigator;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

final class MapJointCancelListener implements DialogInterface.OnClickListener {

	final MapTabHandler owner;
	private final String joiner;

	MapJointCancelListener(MapTabHandler owner, String joiner) {
		this.owner = owner;
		this.joiner = joiner;
	}

	public final void onClick(DialogInterface dialog, int id) {
		((NotificationManager) owner.owner.getSystemService (Context.NOTIFICATION_SERVICE)).cancel(joiner, 0x378);
		actv5.session.rejectJoinRequest(joiner);
		dialog.cancel();
	}
}
