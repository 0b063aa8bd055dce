/*
 * Click listener that closes the hosting CclActivity by calling finish on it.
 */
package cynotor.immnavigator;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final CclActivity activity; // outer activity

	FinishClickListener(CclActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
