package cynotor.immnavigator;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

/**
 * Mails a location to the current user's notification addresses (the notifylist rows that
 * CclActivity lists). Run off the UI thread by AppUtils.uploadLocation.
 */
final class LocationMailRunnable implements Runnable {
	final Context context;
	private final Location location;
	private final String userId;

	LocationMailRunnable(Context context, Location location, String userId) {
		this.context = context;
		this.location = location;
		this.userId = userId;
	}

	public final void run() {
		try {
			SQLiteDatabase db = new ImmUserDbHelper(context).getReadableDatabase();
			Cursor cursor = db.query("notifylist", new String[] { "jid" }, "userid=?",
					new String[] { String.valueOf(actv5.userInfo.getGrant()) }, null, null, null);
			String[] to = new String[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++)
				to[i] = cursor.getString(0);
			cursor.close();
			db.close();
			// With no address listed there is no one to mail.
			if (to.length == 0)
				return;

			String where = location.getLatitude() + "," + location.getLongitude();
			Intent mail = new Intent(Intent.ACTION_SEND);
			mail.setType("message/rfc822");
			mail.putExtra(Intent.EXTRA_EMAIL, to);
			mail.putExtra(Intent.EXTRA_SUBJECT, userId + " " + where);
			mail.putExtra(Intent.EXTRA_TEXT, userId + "\n" + where + "\nhttp://maps.google.com/maps?q=" + where);
			// Started from a background thread and possibly outside an activity.
			mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
