/*
 * Dismisses the tip dialog when its close icon is tapped.
 */
package cynotor.immnavigator;

import android.view.View;

final class TipDialogCloseListener implements View.OnClickListener {
	final TipDialog dialog;

	TipDialogCloseListener(TipDialog tipDialog) {
		dialog = tipDialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}
}
