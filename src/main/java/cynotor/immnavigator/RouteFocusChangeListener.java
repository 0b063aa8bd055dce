package cynotor.immnavigator;

import android.os.Message;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

/**
 * A tapped route marker selects its step as a tapped row of DirectionList does (code 22); marker
 * i stands for the route's place i.
 */
final class RouteFocusChangeListener implements ItemizedOverlay.OnFocusChangeListener {

	final DirectionActivity activity;

	RouteFocusChangeListener(DirectionActivity activity) {
		this.activity = activity;
	}

	public final void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
		// Only a marker other than the selected step posts: code 22 focuses the step again.
		if (newFocus != null && overlay.getLastFocusedIndex() != activity.selectedIndex) {
			Message msg = new Message();
			msg.what = 22;
			msg.obj = Integer.valueOf(overlay.getLastFocusedIndex());
			activity.handler.sendMessage(msg);
		}
	}
}
