/*
 * Accepts a pending join request from a dialog. It clears the joiner's notification (tag = joiner,
 * id 0x378), then approves the subscription, adds the joiner as a contact and subscribes back, all
 * through the shared actv5.session. A failure at any step is printed and the rest of those steps
 * are skipped.
 */
package cynotor.immnavigator;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class JointAcceptListener implements DialogInterface.OnClickListener {

	final MainTabHandler owner;
	private final String joiner;

	JointAcceptListener(MainTabHandler owner, String joiner) {
		this.owner = owner;
		this.joiner = joiner;
	}

	public final void onClick(DialogInterface dialog, int id) {
		try {
			((NotificationManager) owner.activity.getSystemService (Context.NOTIFICATION_SERVICE)).cancel(joiner, 0x378);
			actv5.session.approveSubscription(joiner);
			actv5.session.addContact(joiner);
			actv5.session.subscribe(joiner);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the session calls failed. CLEAR_TOP with SINGLE_TOP brings an existing
		// MainTabActv forward instead of stacking another copy.
		Intent nxIntent = new Intent();
		nxIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		nxIntent.setClassName("cynotor.sn.immnavigator", MainTabActv.class.getName());
		owner.activity.startActivity(nxIntent);
	}
}
