/*
 * Moves the owning DirectionActivity one step forward along its route. It updates the shared
 * selectedIndex, enables or disables the prev and next buttons at the ends, centers the map on the
 * new step and tells the route overlay which step is selected.
 */
package cynotor.immnavigator;

import android.view.View;

import com.google.android.maps.GeoPoint;

final class NextClickListener implements View.OnClickListener {

	final DirectionActivity	activity;

	NextClickListener(DirectionActivity controlsActivity) {
		super();
		this.activity = controlsActivity;
	}

	public final void onClick(View v) {
		// On the last step nothing happens. With 3 steps, index 0 becomes 1 and enables prev; 1
		// becomes 2 and disables next.
		if (activity.selectedIndex < activity.route.getPlaces().size() - 1) {
			activity.selectedIndex++;
			if (activity.selectedIndex == 1) {
				activity.prevButton.setEnabled(true);
			}
			if (activity.selectedIndex == activity.route.getPlaces().size() - 1) {
				activity.nextButton.setEnabled(false);
			}

			// Coordinates in degrees are multiplied by 1E6 and truncated to the integer
			// microdegrees that GeoPoint takes.
			GeoPoint point = new GeoPoint(
					(int) (activity.route.getPlaces().get(activity.selectedIndex)
							.getLongitude() * 1E6), (int) (activity.route.getPlaces()
							.get(activity.selectedIndex).getLatitude() * 1E6));
			activity.mapController.animateTo(point);
			// The overlay gets the same index so its highlight matches the map position.
			activity.routeOverlay.focusItem(activity.selectedIndex);
		}
	}

}
