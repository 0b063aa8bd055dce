/*
 * Closes the AclActivity it was built with whenever any view it listens to is clicked.
 */
package cynotor.immnavigator;

import android.view.View;

final class AclClickListener implements
		android.view.View.OnClickListener {

	final AclActivity activity;

	AclClickListener(AclActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
