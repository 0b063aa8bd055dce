/*
 * Dispatches messages by their what code to update a DirectionActivity, sharing all state through
 * that activity's fields. Code 2 takes a contact's location; on the first such message it pairs
 * that location with the device's last location and starts a RouteTask. Codes 21 and 22 draw a
 * route and move between its steps, and code 90 reports direction failures. Codes 31 and 32 show
 * and hide the progress dialog, while codes 5 and 8 show a chat message toast and a location
 * request dialog. Any other code is ignored.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

final class DirectionHandler extends Handler {
	
	/**
	 * The handler reads and writes this activity's fields directly, so it must be given the
	 * activity whose views and route it drives.
	 */
	final DirectionActivity activity;
	
	DirectionHandler(DirectionActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 2:
			// The location is stored even when no route is started, and it may be null; the null
			// case is handled further down.
			activity.locationState = (LocationData)msg.obj;
			// handle only the first result
			if (activity.routeReady) {
				activity.routeReady = false;
				Location location = null;
				// The device's last location is read only when the client's location mode is below
				// 2; otherwise location stays null and the alert below is shown.
				if (XmppClient.locationMode < 2) {
					location = AppUtils.getBestLastLocation(activity);
				} 
				if (location == null) {
					AppUtils.showAlert(activity, activity.getResources().getString(R.string.ALERT_ALERT), activity.getResources().getString(R.string.PROMPT_LOCERROR_YOU));
				} else {
					// Degrees are scaled to microdegrees and truncated, so a latitude of 25.5
					// becomes 25500000.
					activity.currentPoint = new GeoPoint((int)(location.getLatitude()*1000000),(int)(location.getLongitude()*1000000));	
					if (activity.locationState != null) {
						// The contact's coordinates are strings and are parsed as doubles before
						// scaling, so a non-numeric value throws NumberFormatException.
						activity.destinationPoint = new GeoPoint((int)(Double.parseDouble(activity.locationState.getLatitude())*1000000),(int)(Double.parseDouble(activity.locationState.getLongitude())*1000000));
					} else {
						AppUtils.showAlert(activity, activity.getResources().getString(R.string.ALERT_ALERT), activity.getResources().getString(R.string.PROMPT_LOCERROR_CONTACT));
						// Leaves the switch without starting a route. Because routeReady is
						// already false, later location messages do not retry.
						break;
					}			
					if (activity.currentPoint != null && activity.destinationPoint!=null) {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://maps.google.com/maps?" + "f=d&saddr=" + DirectionActivity.pointToString(activity.currentPoint) + "&daddr=" + DirectionActivity.pointToString(activity.destinationPoint) + "&hl=tw")); 
						Activity topParentActivity = activity.getParent();
						// Climbs the chain of parent activities to the outermost one, which is
						// then passed to the RouteTask.
						while (topParentActivity.getParent()!= null) {
							topParentActivity = topParentActivity.getParent();    								
						}
						// The updates pause only for a route that runs; RouteTask's end resumes them.
						try {
							actv5.session.pause();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The task receives both points and the map view to draw the result on.
						new RouteTask(activity, topParentActivity, activity.currentPoint, activity.destinationPoint, activity.mapView).execute();

					}
				}		
				
			}
			break;
		case 8:
			String requester = (String)msg.obj;
			try {
				// Any error from showing the dialog is printed and dropped, so the handler keeps
				// running.
				AppUtils.showLocationRequestDialog(requester,activity);
			} catch (Throwable t) {
				t.printStackTrace();
			}	
			break;	
		case 5:
			// Index 0 of the array is the sender's roster key and index 2 is the message text;
			// index 1 is not read here.
			String[] eventObj = (String[]) msg.obj;
			String contactKey = eventObj[0];
			// The sender must be present in the roster map, because the name and address shown in
			// the toast come from that entry.
			Contact fromContact = actv5.rosterMap.get(contactKey);
			String fromAddress = fromContact.getAddress();
			String fromName = fromContact.getName();
			String message = eventObj[2];
			AppUtils.showAvatarToast(activity, fromName, fromAddress, message);
			break;
		case 90:
			// arg1 values 1 to 3 show the same failure alert, value 4 also resets step navigation,
			// and any other value does nothing.
			switch (msg.arg1) {
			case 1:
				AppUtils.showAlert(activity, activity.getResources().getString(R.string.PROMPT_DIRECTIONSFAIL_TITLE), activity.getResources().getString(R.string.PROMPT_DIRECTIONERROR));
				break;
			case 2: 
				AppUtils.showAlert(activity, activity.getResources().getString(R.string.PROMPT_DIRECTIONSFAIL_TITLE), activity.getResources().getString(R.string.PROMPT_DIRECTIONERROR));
				break;
			case 3:
				AppUtils.showAlert(activity, activity.getResources().getString(R.string.PROMPT_DIRECTIONSFAIL_TITLE), activity.getResources().getString(R.string.PROMPT_DIRECTIONERROR));
				break;
			case 4:
				// Disabling both buttons, resetting the index and removing the route button leaves
				// no route to step through.
				activity.nextButton.setEnabled(false);
				activity.prevButton.setEnabled(false);
				activity.selectedIndex = 0;
				activity.mapView.removeView(activity.routeButton);
				AppUtils.showAlert(activity, activity.getResources().getString(R.string.PROMPT_DIRECTIONSFAIL_TITLE), activity.getResources().getString(R.string.PROMPT_DIRECTIONERROR));
				break;
			}
			break;
		case 21:
			// arg1 and the GeoPoint in obj are passed unchanged to the activity's drawing routine.
			DirectionActivity.showRoute(activity, msg.arg1, (GeoPoint)msg.obj);
			// The route button reopens the list of steps; code 90 with arg1 4 removes it again.
			if (activity.routeButton.getParent() == null) {
				activity.routeButton.setText(R.string.MAP_STEPS);
				activity.mapView.addView(activity.routeButton, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
						activity.mapView.getWidth(), activity.mapView.getHeight(), Gravity.BOTTOM | Gravity.RIGHT));
			}
			break;
		case 22:
			// msg.obj carries the boxed step index, which must lie within the route's places.
			activity.selectedIndex = (Integer) msg.obj;
			// With five places, index 2 enables both buttons. Index 4 enables both and then
			// disables next. Index 0 disables previous and enables next.
			if (activity.selectedIndex>0) {
				activity.prevButton.setEnabled(true);
				activity.nextButton.setEnabled(true);
			}
			if (activity.selectedIndex == activity.route.getPlaces().size()-1) {
				activity.nextButton.setEnabled(false);
			}
			if (activity.selectedIndex == 0) {
				activity.prevButton.setEnabled(false);
				activity.nextButton.setEnabled(true);
			}				
			// Step coordinates are in degrees and are scaled by 1E6 to microdegrees for the map;
			// places store them swapped, so the longitude getter gives the latitude.
			GeoPoint point = new GeoPoint((int)(activity.route.getPlaces().get(activity.selectedIndex).getLongitude() * 1E6), 
					(int)(activity.route.getPlaces().get(activity.selectedIndex).getLatitude() * 1E6));

			// The map pans to the step, and then the overlay focuses the item at the same index.
			activity.mapController.animateTo(point);  
			activity.routeOverlay.focusItem(activity.selectedIndex);
			break;
			
		case 31:
			// Once shown here, the dialog stays visible until a code 32 message dismisses it.
			activity.progressDialog.show();
			break;
		case 32:
			activity.progressDialog.dismiss();
			break;	
		}						
	}
}
