/*
 * Closes the place edit screen, PlaceEditActv, on any click, without saving anything entered.
 */
package cynotor.immnavigator;

import android.view.View;

final class PlaceEditCancelListener implements
		android.view.View.OnClickListener {

	final PlaceEditActv activity;

	PlaceEditCancelListener(PlaceEditActv actv) {
		this.activity = actv;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}

}
