package cynotor.immnavigator;

import android.os.Message;
import android.view.View;

/**
 * The route button: asks for the route to the contact again. The contact's last location kept by
 * MapTabActv goes to the handler as code 2; without one, the session is asked for it and its
 * answer arrives as code 2.
 */
final class DirectionClickListener implements View.OnClickListener {

	final DirectionActivity activity;

	DirectionClickListener(DirectionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.routeReady = true;
		LocationData locationData = ((MapTabActv) activity.getParent()).locationData;
		if (locationData != null) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = locationData;
			activity.handler.sendMessage(msg);
		} else {
			try {
				actv5.session.requestLocation(activity.getIntent().getDataString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
