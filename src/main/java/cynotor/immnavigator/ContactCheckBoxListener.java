/*
 * Reads the clicked box's tag, the e-mail address that ContactCheckCursorAdapter.bindView set, and
 * adds it to or removes it from the adapter's shared set.
 */
package cynotor.immnavigator;

import android.view.View;
import android.widget.CheckBox;

/**
 * Keeps the contact adapter's checkedNames in step with checkbox clicks.
 */
final class ContactCheckBoxListener implements View.OnClickListener {
	final ContactCheckCursorAdapter adapter;

	ContactCheckBoxListener(ContactCheckCursorAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onClick(View view) {
		CheckBox checkbox = (CheckBox) view;
		// The box has already toggled when onClick runs, so isChecked gives the new state.
		if (checkbox.isChecked())
			adapter.checkedNames.add(checkbox.getTag().toString());
		else
			adapter.checkedNames.remove(checkbox.getTag().toString());
	}
}
