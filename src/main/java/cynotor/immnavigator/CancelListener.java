package cynotor.immnavigator;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

	final MainTabActv activity;

	CancelListener(MainTabActv activity) {
		this.activity = activity;
	}

	/**
	 * Cancels rather than dismisses, so any cancel listener on the dialog fires.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
