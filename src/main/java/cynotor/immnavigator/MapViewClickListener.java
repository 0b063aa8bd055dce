/*
 * One click handler serves the group map's back, talk and send buttons, telling them apart by view
 * id. Back finishes the map and opens the main tab screen; talk toggles an input panel laid over
 * the map, with talkOpen tracking its state; send passes the typed text to the session for the
 * selected jid, caches it and clears the input.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.maps.MapView;

final class MapViewClickListener implements View.OnClickListener {
    final GroupMapView mapView;

    MapViewClickListener(GroupMapView root) { mapView = root; }

    @Override
    public final void onClick(View view) {
        InputMethodManager inputManager;

        if (view.getId() == mapView.backButton.getId()) {
            mapView.finish();
            Intent intent = new Intent();
            intent.setClassName("cynotor.sn.immnavigator", MainTabActv.class.getName());
            mapView.startActivity(intent);
        }
        else if (view.getId() == mapView.talkButton.getId()) {
            if (!mapView.talkOpen) {
                // The panel spans the map width minus a left margin of 37 density-scaled pixels,
                // sits at that x offset and y 0, and is aligned to the top.
                MapView.LayoutParams params = new MapView.LayoutParams((mapView.mapView.getWidth() - AppUtils.scaleRound(37, mapView.density)), LayoutParams.WRAP_CONTENT, AppUtils.scaleRound(37, mapView.density), 0, Gravity.TOP);
                new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 250, 0, Gravity.TOP);
                mapView.talkButton.setBackgroundResource(R.drawable.talkbtn3);
                mapView.inputPanel.setLayoutParams(params);
                // The panel is added to the map on first open and only shown again later, since
                // adding a view that already has a parent throws.
                if (mapView.inputPanel.getParent() == null) {
                    mapView.mapView.addView(mapView.inputPanel);
                }
                else {
                    mapView.inputPanel.setVisibility(View.VISIBLE);
                }

                mapView.messageInput.requestFocus();
                mapView.talkOpen = true;
            }
            else {
                mapView.talkButton.setBackgroundResource(R.drawable.talkbtn2);
                mapView.inputPanel.setVisibility(View.GONE);
                mapView.talkOpen = false;
                // Failures while hiding the soft keyboard are ignored.
                try {
                    inputManager = (InputMethodManager)mapView.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mapView.messageInput.getWindowToken(), 0);
                }
                catch (Exception e) {}
            }
        }
        else if (view.getId() == mapView.sendButton.getId()) {
            // Empty input sends nothing and leaves the keyboard as it is.
            if (mapView.messageInput.getText().toString().length() <= 0) { return; }
            // A message that cannot be sent (no session, or it is not connected) is told to the
            // user and stays in the input; only a sent one is cached.
            try { actv5.session.sendMessage(mapView.messageInput.getText().toString(), mapView.selectedJid); }
            catch (Exception e1) {
                Toast.makeText(mapView, mapView.getResources().getString(R.string.PROMPT_NETWORKERROR), Toast.LENGTH_SHORT).show();
                return;
            }
            AppUtils.cacheConversationItem(mapView.messageInput.getText().toString(), mapView.selectedJid, null, true);
            // The text is cleared only after caching, which reads it once more.
            mapView.messageInput.setText("");
            try {
                inputManager = (InputMethodManager)mapView.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mapView.messageInput.getWindowToken(), 0);
            }
            catch (Exception e) {}
        }
    }

}
