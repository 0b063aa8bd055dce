package cynotor.immnavigator;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

final class MapJointCancelListener implements DialogInterface.OnClickListener {

	final MapTabHandler owner;
	private final String rmConnto;

	MapJointCancelListener(MapTabHandler owner, String rmConnto) {
		this.owner = owner;
		this.rmConnto = rmConnto;
	}

	/**
	 * A failed reject throws before the dialog is cancelled.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		((NotificationManager) owner.owner.getSystemService (Context.NOTIFICATION_SERVICE)).cancel(rmConnto, 0x378);
		actv5.session.rejectJoinRequest(rmConnto);
		dialog.cancel();
	}
}
