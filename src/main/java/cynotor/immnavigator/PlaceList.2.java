package cynotor.immnavigator;

import java.io.Serializable;
import java.util.ArrayList;

public final class PlaceList implements Serializable {

	private ArrayList places;

	public PlaceList() {
		super();
		places = new ArrayList();
	}

	/**
	 * Returns the live list; changes to it change this object.
	 */
	public final ArrayList getPlaces() {
		return places;
	}
	
}
