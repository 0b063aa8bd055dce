package cynotor.immnavigator;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ResourceCursorAdapter;

import java.util.HashSet;

/**
 * Phonebook rows with a checkbox each, for the invite-by-mail picker. The name, address and photo
 * are bound by PhonebookCursorAdapter; the checked e-mail addresses (cursor column 2) are kept in
 * checkedNames across view recycling.
 */
public final class ContactCheckCursorAdapter extends ResourceCursorAdapter {

	HashSet<String> checkedNames = new HashSet<String>();
	private final PhonebookCursorAdapter phonebook;
	private View.OnClickListener checkClickListener = new ContactCheckBoxListener(this);

	public ContactCheckCursorAdapter(Context context, Cursor cursor) {
		super(context, R.layout.phonebookchecklist, cursor);
		phonebook = new PhonebookCursorAdapter(context, null);
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public final HashSet<String> getCheckedNames() {
		return checkedNames;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		phonebook.bindView(view, context, cursor);
		CheckBox cb = (CheckBox) view.findViewById(R.id.ListCheckBox);
		cb.setTag(cursor.getString(2));
		cb.setOnClickListener(checkClickListener);
		// Recycled rows keep the old row's state, so it is always set again from the set.
		cb.setChecked(checkedNames.contains(cb.getTag()));
		// Without this the checkbox takes focus and the row's own click stops working.
		cb.setFocusable(false);
		cb.setFocusableInTouchMode(false);
	}
}
