/*
 * Rejects a pending join request from a dialog by clearing the joiner's notification (tag =
 * joiner, id 0x378) and calling rejectJoinRequest on the shared actv5.session. If either call
 * throws, the dialog is not cancelled. MainTabActv is brought back to the front in every case.
 */
package cynotor.immnavigator;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class JointCancelListener implements DialogInterface.OnClickListener {

	final MainTabHandler owner;
	private final String joiner;

	JointCancelListener(MainTabHandler owner, String joiner) {
		this.owner = owner;
		this.joiner = joiner;
	}

	public final void onClick(DialogInterface dialog, int id) {
		try {
			((NotificationManager) owner.activity.getSystemService (Context.NOTIFICATION_SERVICE)).cancel(joiner, 0x378);
			actv5.session.rejectJoinRequest(joiner);
			dialog.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent nxIntent = new Intent();
		nxIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		nxIntent.setClassName("cynotor.sn.immnavigator", MainTabActv.class.getName());
		owner.activity.startActivity(nxIntent);
	}
}
