package cynotor.immnavigator;

import java.io.Serializable;

/**
 * A contact's reported position, as the session posts it with code 2. Serializable so that it can
 * travel in a broadcast; the coordinates are kept as the text that came over the wire.
 */
public final class LocationData implements Serializable {
	private final String jid;
	private final String latitude;
	private final String longitude;

	public LocationData(String jid, String latitude, String longitude) {
		this.jid = jid;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getJid() {
		return jid;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
