/*
 * Opens the activity's options menu from a dialog button by passing a simulated soft-left key-down
 * event to the window's openPanel.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

final class MenuOpenListener implements DialogInterface.OnClickListener {

	final MainTabActv activity;

	MenuOpenListener(MainTabActv activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.getWindow().openPanel(Window.FEATURE_OPTIONS_PANEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
	}

}
