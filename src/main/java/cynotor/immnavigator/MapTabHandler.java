/*
 * Runs on the map tab's looper and dispatches on msg.what. 0x7 raises a themed, non-cancellable
 * join-request alert wired to MapJointAcceptListener and MapJointCancelListener. 0x8 shows a
 * location-request dialog. 0x9 stores LocationData on the activity. 0xA replaces the static
 * MapTabActv.mapHandler. Only NullPointerException is caught at the outer level, so a msg.obj of
 * the wrong type raises ClassCastException to the caller.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import java.util.Locale;

final class MapTabHandler extends Handler {

	final MapTabActv owner;

	MapTabHandler(MapTabActv owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0x7:
				final String joiner = (String) msg.obj;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppUtils.themedContext(owner));
				alertDialog.setTitle(owner.getResources().getString(R.string.ALERT_JOINT_TITLE));
				// Portuguese gets an "O " prefix, e.g. joiner "ana" gives "O ana " followed by the
				// prompt text.
				if (Locale.getDefault().getLanguage().equals("pt")) {
					alertDialog.setMessage("O " + joiner + " " + owner.getResources().getString(R.string.ALERT_JOINT_PROMPT));
				} else {
					alertDialog.setMessage(joiner + " " + owner.getResources().getString(R.string.ALERT_JOINT_PROMPT));
				}
				alertDialog.setCancelable(false)
				.setPositiveButton(owner.getResources().getString(R.string.ALERT_ACCEPT), new MapJointAcceptListener(this, joiner))
				.setNegativeButton(owner.getResources().getString(R.string.ALERT_CANCEL), new MapJointCancelListener(this, joiner));
				final AlertDialog jointAlert = alertDialog.create();
				// The buttons exist only after show(), so they are restyled afterwards. A failure
				// to show or style the alert is ignored.
				try {
					jointAlert.show();
					Button okButton = jointAlert.getButton(AlertDialog.BUTTON_POSITIVE);
					if (okButton != null) okButton.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.color_button));
					Button cancelButton = jointAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (cancelButton != null) cancelButton.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.color_button2));
				} catch (Exception e) {}
			break;

			case 0x8:
				final String reqLoc = (String) msg.obj;
				try {
					AppUtils.showLocationRequestDialog(reqLoc, owner);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			break;

			case 0x9:
				// Overwrites the activity's latest location data. A null obj stores null.
				owner.locationData = (LocationData) msg.obj;
			break;

			case 0xA:
				// Stores the handler sent in obj in a static field, so it is shared by every
				// MapTabActv instance.
				MapTabActv.mapHandler = (Handler) msg.obj;
			break;

			}

			super.handleMessage(msg);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
