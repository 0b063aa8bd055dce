/*
 * Reacts to a member chosen in the map's spinner by centering on that member's stored point, or on
 * the user's own location for the user's jid. When no point is known, it shows a toast and zooms
 * out to world level 2. It then enables or disables Prev and Next for the position and, at the
 * last position, asks the session to refresh locations.
 */
package cynotor.immnavigator;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.util.HashMap;

final class MemberSelectedListener implements AdapterView.OnItemSelectedListener {
    final GroupMapView mapView;

    MemberSelectedListener(GroupMapView root) { mapView = root; }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first call only sets selectionSeen and clears selectedPoint, without moving the map
        // or changing buttons.
        if (!mapView.selectionSeen) {
            mapView.selectionSeen = true;
            mapView.selectedPoint = null;
        }
        else {
            GeoPoint point = null;
            String nickname;
            // size counts one spinner entry per tracked location plus one; with 3 locations, size
            // is 4 and position 3 counts as the last.
            int size = mapView.locations.size() + 1;
            HashMap map = (HashMap)parent.getItemAtPosition(position);
            mapView.selectedJid = (String)map.get("jid");
            nickname = (String)map.get("nickname");
            if (mapView.selectedJid.equals(actv5.userInfo.getJid())) {
                point = mapView.myLocation;
            }
            else { point = mapView.locations.get(mapView.selectedJid); }
            if (point == null) {
                if (mapView.selectedJid.equals(actv5.userInfo.getJid())) {
                    Toast.makeText(mapView, (mapView.getResources().getString(R.string.ALERT_MYLOCNOTFOUND)), Toast.LENGTH_SHORT).show();
                }
                else { Toast.makeText(mapView, (mapView.getResources().getString(R.string.ALERT_LOCNOTFOUND1) + " " + nickname + mapView.getResources().getString(R.string.ALERT_LOCNOTFOUND2)), Toast.LENGTH_SHORT).show(); }
                // The current zoom is saved before zooming out to world level 2. The check skips
                // levels 0 to 2, so a zoomed-out view, this overview included, does not overwrite
                // the saved zoom.
                if (mapView.mapView.getZoomLevel() > 2) {
                    mapView.savedZoom = mapView.mapView.getZoomLevel();
                }
                mapView.mapView.getController().setZoom(2);
            }
            else {
                // Leaving the zoomed-out overview restores the zoom that was saved when it was
                // entered.
                if (mapView.mapView.getZoomLevel() == 2) { mapView.mapView.getController().setZoom(mapView.savedZoom); }
                mapView.mapView.getController().animateTo(point);
                mapView.mapView.getController().setCenter(point);
                mapView.mapView.invalidate();
            }
            // Selecting the last entry also requests a refresh; refresh errors are printed and the
            // buttons are still updated.
            if (position == (size - 1)) {
                try { actv5.session.refreshLocations(); }
                catch (Exception e) { e.printStackTrace(); }
                mapView.nextButton.setEnabled(false);
                mapView.prevButton.setEnabled(true);
            }
            else if (position == 0) {
                mapView.prevButton.setEnabled(false);
                mapView.nextButton.setEnabled(true);
            }
            else {
                mapView.prevButton.setEnabled(true);
                mapView.nextButton.setEnabled(true);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}
}
