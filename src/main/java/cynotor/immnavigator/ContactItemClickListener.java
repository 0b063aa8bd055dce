/*
 * Makes a tap anywhere on a contact row act like a tap on that row's checkbox by calling
 * performClick on it, so the checkbox's own state change and listeners run.
 */
package cynotor.immnavigator;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final ContactCheckSelectActv activity; // outer activity

	ContactItemClickListener(ContactCheckSelectActv activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		Object rowItem = parent.getItemAtPosition(position);
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.ListCheckBox);

		checkBox.performClick();
	}
}
