/*
 * Opens the activity's options menu when the one-time prompt's Close button is pressed, reaching
 * the activity through the owning InvitePromptListener and passing a simulated soft-left key-down
 * event.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

final class InvitePromptCloseListener implements DialogInterface.OnClickListener {

	final InvitePromptListener owner;

	InvitePromptCloseListener(InvitePromptListener owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		owner.activity.getWindow().openPanel(Window.FEATURE_OPTIONS_PANEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
	}

}
