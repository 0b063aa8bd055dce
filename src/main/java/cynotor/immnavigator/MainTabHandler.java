/*
 * Runs on the main tab's looper and turns session events into UI. Message 0x7 carries a joiner id
 * string and raises a non-cancellable join-request alert. Its Accept and Cancel buttons get
 * JointAcceptListener and JointCancelListener, each given this handler and the joiner. Message 0x8
 * carries a string for AppUtils.showLocationRequestDialog. Any Throwable is printed rather than
 * allowed to stop the looper.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import java.util.Locale;

final class MainTabHandler extends Handler {

	final MainTabActv activity;

	MainTabHandler(MainTabActv activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0x7:
				final String joiner = (String) msg.obj;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setTitle(activity.getResources().getString(R.string.ALERT_JOINT_TITLE));
				// Portuguese gets an "O " prefix, e.g. joiner "ana" gives "O ana " followed by the
				// prompt text.
				if (Locale.getDefault().getLanguage().equals("pt")) {
					alertDialog.setMessage("O " + joiner + " " + activity.getResources().getString(R.string.ALERT_JOINT_PROMPT));
				} else {
					alertDialog.setMessage(joiner + " " + activity.getResources().getString(R.string.ALERT_JOINT_PROMPT));
				}
				alertDialog.setCancelable(false)
				.setPositiveButton(activity.getResources().getString(R.string.ALERT_ACCEPT), new JointAcceptListener(this, joiner))
				.setNegativeButton(activity.getResources().getString(R.string.ALERT_CANCEL), new JointCancelListener(this, joiner));
				final AlertDialog jointAlert = alertDialog.create();
				// The buttons exist only after show(), so they are restyled afterwards. A failure
				// to show or style the alert is ignored.
				try {
					jointAlert.show();
					Button okButton = jointAlert.getButton(AlertDialog.BUTTON_POSITIVE);
					if (okButton != null) okButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.color_button));
					Button cancelButton = jointAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (cancelButton != null) cancelButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.color_button2));
				} catch (Exception e) {}
			break;

			case 0x8:
				final String reqLoc = (String) msg.obj;
				try {
					AppUtils.showLocationRequestDialog(reqLoc, activity);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			break;

			}

			// Every message, including an unknown what, reaches the base Handler after the switch.
			super.handleMessage(msg);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
