/*
 * Handles the four buttons of the map screen, compared by view id. Back returns to MainTabActv.
 * The switch button toggles followMe between centring on the user's point and the friend's point,
 * and zooms out to level 2 when that point is unknown. Talk shows or hides the input panel over
 * the map. Send passes the typed text to actv5.session and caches it. followMe, talkOpen and
 * savedZoom live on the MapViewIM owner, so they persist between clicks.
 */
package cynotor.immnavigator;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.maps.MapView;

final class MapViewIMClickListener implements View.OnClickListener {

	final MapViewIM owner;

	MapViewIMClickListener(MapViewIM owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		// The map screen finishes before MainTabActv starts, so going back does not leave it in
		// the back stack.
		if (v.getId() == owner.backButton.getId()) {
			owner.finish();
			Intent backIntent = new Intent();
			backIntent.setClassName("cynotor.sn.immnavigator", MainTabActv.class.getName());
			owner.startActivity(backIntent);
		} else if (v.getId() == owner.switchButton.getId()) {
			// While followMe is false, a click switches to following the user's own position, and
			// while it is true, a click switches to the friend.
			if (owner.followMe == false) {
				owner.switchButton.setBackgroundResource(R.drawable.switch72p);
				try {
					actv5.session.requestLocationUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With no fix, the map zooms out to level 2 and the previous zoom, unless it is
				// already that overview, is saved so it can be restored later.
				if(owner.myPoint == null) {
					Toast.makeText(owner, owner.getResources().getString(R.string.ALERT_MYLOCNOTFOUND), Toast.LENGTH_SHORT).show();
					if(owner.mapView.getZoomLevel() > 2) owner.savedZoom = owner.mapView.getZoomLevel();
					owner.mapView.getController().setZoom(2);
				} else {
					// Returning from the level-2 overview restores the saved zoom, e.g. 14, before
					// moving to the point. At any other level the current zoom is kept.
					if(owner.mapView.getZoomLevel() == 2) owner.mapView.getController().setZoom(owner.savedZoom);
					owner.mapView.getController().animateTo(owner.myPoint);
					owner.mapView.getController().setCenter(owner.myPoint);
				}
				owner.followMe = true;
			} else {
				owner.switchButton.setBackgroundResource(R.drawable.switch72n);
				// A friend point with both E6 coordinates at zero counts as no known location.
				if(owner.friendPoint.getLatitudeE6() == 0 && owner.friendPoint.getLongitudeE6() == 0) {
					// The roster entry for contactJid supplies the name shown in the toast.
					Contact contact = actv5.rosterMap.get(owner.contactJid);
					Toast.makeText(owner, 
							owner.getResources().getString(R.string.ALERT_LOCNOTFOUND1) + " " +
							contact.getName() + 
							owner.getResources().getString(R.string.ALERT_LOCNOTFOUND2), Toast.LENGTH_SHORT).show();
					// This follows the same rule as for the user's own point. At zoom 14, the 14
					// is saved and the map goes to 2. If the map is already at 2, savedZoom keeps
					// its earlier value.
					if(owner.mapView.getZoomLevel() > 2) owner.savedZoom = owner.mapView.getZoomLevel();
					owner.mapView.getController().setZoom(2);
				} else {
					if(owner.mapView.getZoomLevel() == 2) owner.mapView.getController().setZoom(owner.savedZoom);
					owner.mapView.getController().animateTo(owner.friendPoint);
					owner.mapView.getController().setCenter(owner.friendPoint);
				}
				owner.followMe = false;
			}
		} else if (v.getId() == owner.talkButton.getId()) {
			if (owner.talkOpen == false) {
				// The panel sits at the top, offset from the left by 37 units scaled with
				// owner.scale, and its width is the map width minus that offset.
				LayoutParams layParm = new MapView.LayoutParams(owner.mapView.getWidth() - AppUtils.scaleRound(37, owner.scale), LayoutParams.WRAP_CONTENT, AppUtils.scaleRound(37, owner.scale), 0, Gravity.TOP);
				LayoutParams buttonsPar = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, AppUtils.scaleRound(250, owner.scale), 0, Gravity.TOP);
				owner.inputPanel.setLayoutParams(layParm);
				owner.talkButton.setBackgroundResource(R.drawable.talkbtn3);
				// The panel is added to the map view only on first open. Afterwards it is only
				// made visible again.
				if(owner.inputPanel.getParent() == null) owner.mapView.addView(owner.inputPanel);
				else owner.inputPanel.setVisibility(MapView.VISIBLE);
				owner.messageInput.requestFocus();
				owner.talkOpen = true;
			} else {
				owner.talkButton.setBackgroundResource(R.drawable.talkbtn2);
				RelativeLayout.LayoutParams layParm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				owner.inputPanel.setVisibility(View.GONE);
				owner.talkOpen = false;
				try {
					InputMethodManager imManager = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden with the tab host's window token, which needs the
					// parent activity to be a TabActivity. A failure here is ignored.
					imManager.hideSoftInputFromWindow(((TabActivity) owner.getParent()).getTabHost().getApplicationWindowToken(), 0);
				} catch (Exception e) {}
			}
		} else if (v.getId() == owner.sendButton.getId()) {
			// Empty input sends nothing. A message that cannot be sent (no session, or it is not
			// connected) is told to the user and stays in the input; only a sent one is cached.
			// The recipient is the intent's data string.
			if(owner.messageInput.getText().toString().length() > 0) {
				try {
					actv5.session.sendMessage(owner.messageInput.getText().toString(), owner.getIntent().getDataString());
				} catch (Exception e) {
					Toast.makeText(owner, owner.getResources().getString(R.string.PROMPT_NETWORKERROR), Toast.LENGTH_SHORT).show();
					return;
				}
				// The text is read from the field again here, so caching must happen before the
				// input is cleared.
				AppUtils.cacheConversationItem(owner.messageInput.getText().toString(), owner.contactJid, null, true);
				owner.messageInput.setText("");
				try {
					InputMethodManager imManager = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
					imManager.hideSoftInputFromWindow(((TabActivity) owner.getParent()).getTabHost().getApplicationWindowToken(), 0);
				} catch (Exception e) {}
			}
		}
	}

}
