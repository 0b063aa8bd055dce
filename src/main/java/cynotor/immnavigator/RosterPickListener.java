/*
 * Hands the tapped row's jid and the picker's place to a new SendPlaceTask, which sends the place
 * and then closes the picker.
 */
package cynotor.immnavigator;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * Sends the picker's place to the contact of the tapped row.
 */
final class RosterPickListener implements AdapterView.OnItemClickListener {
	final RosterListSelector selector;

	RosterPickListener(RosterListSelector selector) {
		this.selector = selector;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row map's name key holds the contact's jid.
		String jid = (String) ((Map) parent.getItemAtPosition(position)).get("name");
		new SendPlaceTask(selector, jid, selector.place).execute();
	}
}
