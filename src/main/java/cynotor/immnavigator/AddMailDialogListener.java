/*
 * Handles the add-address dialog's buttons. Select launches a contact picker. Add stores the typed
 * address in the notifylist table under the current user's grant and appends it to the activity's
 * list. Cancel dismisses the dialog.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.HashMap;

final class AddMailDialogListener implements View.OnClickListener {
	private final AlertDialog dialog;

	final AddMailClickListener host;

	AddMailDialogListener(AddMailClickListener host, AlertDialog dialog) {
		super();
		this.host = host;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.select:
			Intent intent = new Intent();

			intent.setClassName("cynotor.sn.immnavigator", ContactSelectActv.class.getName());

			// The picked contact is delivered to the activity's onActivityResult with request code
			// 6667; this listener does not wait for it.
			host.activity.startActivityForResult(intent, 6667);

			return;
		case R.id.add:

			// An empty field returns without dismissing, so the dialog stays open for input.
			if (host.activity.emailEdit.getText().toString() == null
					|| host.activity.emailEdit.getText().toString().length() == 0)
				return;

			ImmUserDbHelper helper = new ImmUserDbHelper(host.activity);
			SQLiteDatabase db = helper.getWritableDatabase();

			Cursor cursor = db.query("notifylist", new String[] { "jid" }, "jid=? and userid=?",
					new String[] { host.activity.emailEdit.getText().toString(),
							String.valueOf(actv5.userInfo.getGrant()) }, null, null, null);

			// The address is already on this user's list, so nothing is inserted and the dialog
			// just closes.
			if (cursor.getCount() > 0) {
				cursor.close();
				db.close();
				dialog.dismiss();

				return;
			}
			cursor.close();

			ContentValues values = new ContentValues();

			values.put("jid", host.activity.emailEdit.getText().toString());
			values.put("userid", actv5.userInfo.getGrant());

			db.insert("notifylist", null, values);
			db.close();

			HashMap<String, String> map = new HashMap<String, String>();

			map.put("email", host.activity.emailEdit.getText().toString());

			// Keeps the shown list in step with the table without reloading it.
			host.activity.myList.add(map);
			host.activity.mailAdapter.notifyDataSetChanged();

		// There is no break above, so after a successful add control falls into this case and the
		// dialog is dismissed.
		case R.id.cancel:
			dialog.dismiss();
			break;
		}
	}
}
