/*
 * Moves the owning DirectionActivity one step back along its route. It updates the shared
 * selectedIndex, sets the prev and next buttons for the new position, centers the map on that step
 * and updates the route overlay's selection.
 */
package cynotor.immnavigator;

import android.view.View;

import com.google.android.maps.GeoPoint;

final class PrevClickListener implements View.OnClickListener {

	final DirectionActivity	activity;

	PrevClickListener(DirectionActivity controlsActivity) {
		super();
		this.activity = controlsActivity;
	}

	public final void onClick(View v) {
		// At step 0 nothing happens; an index of 1 becomes 0 and disables prev.
		if (activity.selectedIndex > 0) {
			activity.selectedIndex--;
			if (activity.selectedIndex == 0) {
				activity.prevButton.setEnabled(false);
			}
			// After a decrement from a valid index, the new index is always below the last step,
			// so next is re-enabled.
			if (activity.selectedIndex < activity.route.getPlaces().size() - 1) {
				activity.nextButton.setEnabled(true);
			}

			// Degrees times 1E6, truncated to int, give the microdegree values GeoPoint takes.
			GeoPoint point = new GeoPoint(
					(int) (activity.route.getPlaces().get(activity.selectedIndex)
							.getLongitude() * 1E6), (int) (activity.route.getPlaces()
							.get(activity.selectedIndex).getLatitude() * 1E6));
			activity.mapController.animateTo(point);
			activity.routeOverlay.focusItem(activity.selectedIndex);
		}
	}

}
