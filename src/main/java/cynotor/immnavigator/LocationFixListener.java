package cynotor.immnavigator;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands the fixes of the providers the session listens on to the session.
 */
final class LocationFixListener implements LocationListener {
	final XmppClient owner;

	LocationFixListener(XmppClient client) {
		owner = client;
	}

	public final void onLocationChanged(Location location) {
		owner.onFix(location);
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onProviderDisabled(String provider) {
	}
}
