/*
 * Dialog button handler for the main tab that does nothing on click, so the button just dismisses.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class NoOpListener implements DialogInterface.OnClickListener {

	final MainTabActv activity;

	NoOpListener(MainTabActv activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {}

}
