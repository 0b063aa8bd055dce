/*
 * Turns license-check results, posted as messages, into feedback on the activity it was built
 * with. Three result codes show an alert with a fixed title and message, one shows a dialog
 * offering close or retry, and one starts a LoginTask instead of showing anything.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class LicenseHandler extends Handler {
	LicenseHandler(actv5 activity1) {
		super();
		activity = activity1;
	}

	public final void handleMessage(Message message) {
		// Codes not listed, such as 4, match no case and are ignored.
		switch (message.what) {
		case 0: // '\0'
			AppUtils.showAlert(activity, activity.getResources().getString(
					R.string.ALERT_NOTIFICATION), activity.getResources()
					.getString(R.string.LVL_LICENSED));
			break;

		case 1: // '\001'
			AppUtils.showAlert(activity, activity.getResources().getString(R.string.ALERT_ALERT), activity
					.getResources().getString(R.string.LVL_INVALID));
			break;

		case 2: // '\002'
		{
			// Retry hands control to LicenseRetryListener, which starts a new check that reports
			// back through the activity's license handler.
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AppUtils.themedContext(activity));
			builder.setTitle(activity.getResources().getString(R.string.ALERT_ALERT));
			builder.setMessage(activity.getResources().getString(R.string.LVL_RETRY));
			builder.setCancelable(true).setPositiveButton(
					activity.getResources().getString(R.string.ALERT_CLOSE), new LicenseDialogCancelListener(this)).setNegativeButton(
					activity.getResources().getString(R.string.LVL_RETRYBTN), new LicenseRetryListener(this));
			builder.create().show();
		}

			break;

		case 3: // '\003'
			AppUtils.showAlert(activity, activity.getResources().getString(R.string.ALERT_ALERT), activity
					.getResources().getString(R.string.LVL_FAIL));
			break;
		
		case 5: // '\005'
		{
			// A new task is built each time because an AsyncTask instance can be executed only
			// once.
			LoginTask loginTask1 = new LoginTask(activity);
			loginTask1.execute(new Void[0]);
		}
			break;
		}
	}

	final actv5 activity;
}
