/*
 * Toggles the map between satellite and street view on each click, keeping the satelliteMode flag
 * and the button image in step.
 */
package cynotor.immnavigator;

import android.view.View;

final class MapViewIMSatelliteListener implements android.view.View.OnClickListener {
    final MapViewIM activity;

    MapViewIMSatelliteListener(MapViewIM activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!activity.satelliteMode) {
            activity.satelliteMode = true;
            // satellite4 is the image shown while satellite mode is on, and satellite3 while it is
            // off.
            activity.satelliteButton.setBackgroundResource(R.drawable.satellite4);
            activity.mapView.setSatellite(true);
        } else {
            activity.satelliteMode = false;
            activity.satelliteButton.setBackgroundResource(R.drawable.satellite3);
            activity.mapView.setSatellite(false);
        }
    }
}
