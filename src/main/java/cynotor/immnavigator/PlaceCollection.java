/*
 * Serializable wrapper around an untyped ArrayList of places. getPlaces returns the live list, so
 * callers change its contents.
 */
package cynotor.immnavigator;

import java.io.Serializable;
import java.util.ArrayList;

public final class PlaceCollection implements Serializable {

	private ArrayList places;

	public PlaceCollection() {
		super();
		places = new ArrayList();
	}

	public final ArrayList getPlaces() {
		return places;
	}
	
}
