package cynotor.immnavigator;

import android.view.View;

/**
 * MyMap's back button: closes the map.
 */
final class MapBackListener implements View.OnClickListener {

	final MyMap activity;

	MapBackListener(MyMap activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.finish();
	}
}
