/*
 * Stand-in for the maps add-on's MapActivity (com.google.android.maps): the base of the app's map
 * screens. It adds nothing to Activity but the abstract isRouteDisplayed the screens override.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
