/*
 * Shows a one-time notice when a dialog button is clicked, gated by the boolean "inviteprompt" in
 * the private "im_navigator" preferences. The flag is set before the alert is built, so every
 * later click does nothing, even if this alert was dismissed unseen. The alert cannot be
 * cancelled, and its Close button passes control to InvitePromptCloseListener.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class InvitePromptListener implements DialogInterface.OnClickListener {

	final MainTabActv activity;

	InvitePromptListener(MainTabActv activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences imPreferences = activity.getSharedPreferences("im_navigator", Context.MODE_PRIVATE);
		boolean prompted = imPreferences.getBoolean("inviteprompt", false);
		if(!prompted) {
			SharedPreferences.Editor prefEdit = imPreferences.edit();
			prefEdit.putBoolean("inviteprompt", true);
			// commit writes synchronously, so the flag is stored before the alert appears.
			prefEdit.commit();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			alertDialog.setTitle(activity.getResources().getString(R.string.PROMPT_PROMPTTITLE));
			alertDialog.setMessage(activity.getResources().getString(R.string.PROMPT_INVITEPROMPT));
			alertDialog.setCancelable(false)
			.setPositiveButton(activity.getResources().getString(R.string.ALERT_CLOSE), new InvitePromptCloseListener(this));
			final AlertDialog promptAlert = alertDialog.create();
			promptAlert.show();
		}
	}

}
