package cynotor.immnavigator;

import android.content.DialogInterface;

/**
 * Closes the dialog through cancel, so cancel listeners run.
 */
final class DismissClickListener implements android.content.DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
}
