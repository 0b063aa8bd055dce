/*
 * On a dialog click, shows a one-time prompt and then opens the system location settings screen.
 * The prompt uses the same "inviteprompt" flag in "im_navigator" as InvitePromptListener, so
 * whichever of the two runs first uses up the prompt for both. Its Close button passes control to
 * LocationPromptCloseListener.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

final class LocationSettingsListener implements DialogInterface.OnClickListener {

	final MainTabActv activity;

	LocationSettingsListener(MainTabActv activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences imPreferences = activity.getSharedPreferences("im_navigator", Context.MODE_PRIVATE);
		boolean prompted = imPreferences.getBoolean("inviteprompt", false);
		if(!prompted) {
			SharedPreferences.Editor prefEdit = imPreferences.edit();
			prefEdit.putBoolean("inviteprompt", true);
			prefEdit.commit();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			alertDialog.setTitle(activity.getResources().getString(R.string.PROMPT_PROMPTTITLE));
			alertDialog.setMessage(activity.getResources().getString(R.string.PROMPT_INVITEPROMPT));
			alertDialog.setCancelable(false)
			.setPositiveButton(activity.getResources().getString(R.string.ALERT_CLOSE), new LocationPromptCloseListener(this));
			final AlertDialog promptAlert = alertDialog.create();
			promptAlert.show();
		}
		// Runs whether or not the prompt was shown. If the settings screen cannot be started, the
		// exception is dropped and nothing else happens.
		try {
			Intent locatSettings = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
			// Request code 0 tags the result returned to the activity.
			activity.startActivityForResult(locatSettings, 0);
		} catch (Exception e) {}
	}

}
