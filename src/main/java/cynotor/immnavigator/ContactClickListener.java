/*
 * Handles a tap on a row of the contact list. It reads the e-mail address from the row's cursor,
 * returns it to the caller under the extra "Email" with RESULT_OK, and closes the selecting
 * activity.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class ContactClickListener implements AdapterView.OnItemClickListener {
	final ContactSelectActv activity;
	
	ContactClickListener(ContactSelectActv activity) {
		this.activity = activity;
	}
    
    
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's items are cursor rows, and this cursor is positioned at the tapped row.
		Cursor cursor = (Cursor)parent.getItemAtPosition(position);
		Intent result = new Intent();
		// column 2 holds the e-mail address
		result.putExtra("Email", cursor.getString(2));
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
		
	}		
}
