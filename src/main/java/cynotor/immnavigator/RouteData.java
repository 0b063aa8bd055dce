/*
 * Serializable route holding a title, a description and a list of Place objects, starting empty.
 * addPlace appends in call order, and getPlaces returns that same live list.
 */
package cynotor.immnavigator;

import java.io.Serializable;
import java.util.ArrayList;

public final class RouteData implements Serializable {

	private String title, description;
	private ArrayList<Place> places;

	public RouteData() {
		super();
		places = new ArrayList<Place>();
	}

	public final ArrayList<Place> getPlaces() {
		return places;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void addPlace(Place place) {
		places.add(place);
	}

	public final void setDescription(String description) {
		this.description = description;
	}

}
