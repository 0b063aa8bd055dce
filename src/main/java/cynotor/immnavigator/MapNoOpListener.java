/*
 * Dialog button handler for the map tab that does nothing on click, so the button just dismisses.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class MapNoOpListener implements DialogInterface.OnClickListener {

	final MapTabActv activity;

	MapNoOpListener(MapTabActv activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {}

}
