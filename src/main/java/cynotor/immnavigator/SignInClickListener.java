/*
 * Passes each click to actv5.signIn; the clicked view itself is not used.
 */
package cynotor.immnavigator;

import android.view.View;

/**
 * The start screen's sign-in button.
 */
final class SignInClickListener implements View.OnClickListener {
	final actv5 activity;

	SignInClickListener(actv5 activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.signIn();
	}
}
