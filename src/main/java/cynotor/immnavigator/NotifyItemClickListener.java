/*
 * Removes an address from the notification list when its row is tapped. It deletes the address
 * from the notifylist table and from the activity's myList, then refreshes the adapter.
 */
package cynotor.immnavigator;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class NotifyItemClickListener implements AdapterView.OnItemClickListener {
	final CclActivity activity; // outer activity

	NotifyItemClickListener(CclActivity activity) {
		this.activity = activity;
	}

	// Removes the clicked address from the notification list
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		ImmUserDbHelper helper = new ImmUserDbHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();

		HashMap<String, String> item = (HashMap<String, String>) activity.myList
				.get(position);

		String jid = item.get("email");

		ContentValues values = new ContentValues();

		// The delete matches on jid alone, so the row goes whatever userid it is stored under.
		db.delete("notifylist", "jid=?", new String[] { jid });

		db.close();

		// The position indexes myList directly, so the list and the adapter rows must stay in the
		// same order.
		activity.myList.remove(position);
		activity.mailAdapter.notifyDataSetChanged();
	}
}
