/*
 * Serializable record of one place: name, address, category and latitude/longitude as doubles. The
 * coordinates default to 0.0 until set, and the string fields default to null. RouteData collects
 * these as the stops of a route.
 */
package cynotor.immnavigator;

import java.io.Serializable;

public final class Place implements Serializable {

	private String name;
	private String address;
	private String category;
	private double latitude;
	private double longitude;

	public Place() {
		super();
	}

	public final String getName() {
		return name;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getCategory() {
		return category;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final double getLongitude() {
		return longitude;
	}

}
