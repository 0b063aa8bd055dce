package cynotor.immnavigator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Closes the dialog and the screen that showed it, for errors the screen cannot go on after.
 */
final class FinishOnCancelListener implements DialogInterface.OnClickListener {
	final Context context;

	FinishOnCancelListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		if (context instanceof Activity)
			((Activity) context).finish();
	}
}
