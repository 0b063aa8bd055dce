package cynotor.immnavigator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.View;

import java.util.List;

/**
 * MyMap's find and street-view buttons. Find looks up the address of the shown point off the UI
 * thread and reports through MyMapHandler: 31 while it runs, then 32 with the address, 33 when
 * there is none, 34 when the lookup fails. Street view opens the street-view viewer at the point.
 */
final class FindClickListener implements View.OnClickListener, Runnable {

	final MyMap activity;
	Geocoder geocoder = null;

	FindClickListener(MyMap activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		if (v.getId() == R.id.findbtn) {
			if (geocoder == null) {
				geocoder = new Geocoder(activity);
			}
			activity.handler.sendEmptyMessage(31);
			new Thread(this).start();
		} else if (v.getId() == R.id.streetviewbtn) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("google.streetview:cbll=" + activity.latitude + "," + activity.longitude)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public final void run() {
		try {
			List<Address> addresses = geocoder.getFromLocation(activity.latitude, activity.longitude, 1);
			if (addresses == null || addresses.isEmpty()) {
				activity.handler.sendEmptyMessage(33);
				return;
			}
			Address address = addresses.get(0);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (i > 0) {
					text.append("\n");
				}
				text.append(address.getAddressLine(i));
			}
			activity.handler.sendMessage(activity.handler.obtainMessage(32, text.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(34);
		}
	}
}
