/*
 * Toggles the map between satellite and standard view on each click, keeping satelliteOn, the
 * button image and the map mode in step.
 */
package cynotor.immnavigator;

import android.view.View;

final class SatelliteToggleListener implements View.OnClickListener {
    final GroupMapView mapView;

    SatelliteToggleListener(GroupMapView root) { mapView = root; }

    @Override
    public final void onClick(View view) {
        // satelliteOn is the only record of the mode; the map itself is not queried.
        if (!mapView.satelliteOn) {
            mapView.satelliteOn = true;
            mapView.satelliteButton.setBackgroundResource(R.drawable.satellite4);
            mapView.mapView.setSatellite(true);
        }
        else {
            mapView.satelliteOn = false;
            mapView.satelliteButton.setBackgroundResource(R.drawable.satellite3);
            mapView.mapView.setSatellite(false);
        }
    }

}
