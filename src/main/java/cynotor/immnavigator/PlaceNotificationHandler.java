/*
 * Runs UI work posted to it: it shows a location in two text fields, opens report and
 * location-request dialogs, reconnects, and stores a received place. A received place is saved to
 * the MyPlace table unless one with the same name exists, then a status-bar notification is posted
 * that opens PlaceMap with that place. All cases run inside one try block, so a failure is printed
 * and the message still goes on to the base Handler.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class PlaceNotificationHandler extends Handler {
	final Context activity;

	PlaceNotificationHandler(Context activity) {
		super();
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		try {
			switch (message.what) {
			// Expects a Location in obj and needs the context to be an Activity whose layout has
			// Latitude and Longitude views.
			case 1:
				Location location = (Location) message.obj;
				TextView latitudeView = (TextView) ((Activity) activity).findViewById(R.id.Latitude);
				TextView longitudeView = (TextView) ((Activity) activity).findViewById(R.id.Longitude);
				latitudeView.setText((new StringBuilder()).append(location.getLatitude()).toString());
				longitudeView.setText((new StringBuilder()).append(location.getLongitude()).toString());
				break;

			// Expects a String array in obj with the requestor's ID at index 0 and a type at index
			// 2; the requestor must be present in rosterMap.
			case 5:
				String mesparam[] = (String[]) message.obj;
				String requestor = mesparam[0];
				Contact contactInfo = (Contact) actv5.rosterMap.get(requestor);
				String contact=requestor;
				String displayName=contactInfo.getName();
				String type = mesparam[2];
				AppUtils.showReportDialog(activity, displayName, contact,
						type);
				break;

			// Expects the sender's ID as a String; failures inside the dialog are caught here and
			// printed without reaching the outer catch.
			case 8:
				String from = (String) message.obj;
				try {
					AppUtils.showLocationRequestDialog(from, activity);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			case 12:
				try {
					AppUtils.reconnect(activity);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			// Expects obj as an Object array holding the sender's ID at index 0 and a PlaceData at
			// index 1.
			case 20:
				Object payload[] = (Object[]) message.obj;
				PlaceData pd = (PlaceData) payload[1];
				String sender = (String) payload[0];
				ImmUserDbHelper dbHelper = new ImmUserDbHelper(activity);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// The place name is the duplicate key: if any row already has this name, the place
				// is dropped and no notification is shown.
				Cursor cur = db.query("MyPlace", new String[] {"name"} , "name=?", new String[] {String.valueOf(pd.getName())}, null, null, null);
				int locationExist=cur.getCount();
				if(locationExist>0){
					cur.close();
					db.close();
					return;
				}
				ContentValues contentValues = new ContentValues();
				contentValues.put("name", pd.getName());
				contentValues.put("longitude", pd.getLongitude());
				contentValues.put("latitude", pd.getLatitude());
				contentValues.put("address", pd.getAddress());
				contentValues.put("phone", pd.getPhone());
				if (pd.getPhoto() != null)
					try {
						// The photo arrives as Base64 text and is stored decoded; if decoding
						// throws, the row is still inserted, only without a photo.
						byte photo[]=Base64.decode(pd.getPhoto().toCharArray());
						contentValues.put("photo", photo);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				// insert returns the new row ID, or -1 if it fails, and that value feeds both the
				// intent action and the notification ID.
				long pid = db.insert("MyPlace", null, contentValues);
				cur.close();
				db.close();

				Map map = new HashMap();
				if (pd.getPhoto() != null)
					map.put("icon", pd.getPhoto());
				else
					map.put("icon", R.drawable.pnglogo);
				map.put("name", pd.getName());
				map.put("pid", Long.valueOf(pid));
				map.put("longitude", pd.getLongitude());
				map.put("latitude", pd.getLatitude());
				map.put("address", pd.getAddress());
				map.put("phone", pd.getPhone());

				Notification notification = new Notification();
				Intent intent = new Intent();
				intent.setClassName("cynotor.sn.immnavigator", PlaceMap.class.getName());
				intent.putExtra("place", pd);
				// The action joins "from", the current time in milliseconds and the row ID, e.g.
				// time 1000 and pid 42 give "from100042"; a distinct action makes each
				// PendingIntent distinct, so with request code 0 a later notification does not
				// reuse an earlier intent and its place extra.
				String unique = (new StringBuilder("from")).append(
						System.currentTimeMillis()).toString();
				intent.setAction((new StringBuilder(String.valueOf(unique))).append(pid).toString());
				PendingIntent pendingintent = PendingIntent.getActivity(
				activity, 0, intent, 0);

				notification.icon = R.drawable.icon;

				notification.tickerText = activity.getResources().getString(R.string.NOTIFICATION_PLACERECEIVE);
				// The sender must be present in rosterMap, otherwise the outer catch ends this
				// case before anything is notified.
				Contact senderInfo=(Contact) actv5.rosterMap.get(sender);
				senderInfo.getAddress();
				String senderName=senderInfo.getName();
				// Portuguese texts put an article before the sender's name
				String prefix = Locale.getDefault().getLanguage().equals("pt") ? "O " : "";
				// Title is the received-place text, a dash and the place name; body is the
				// optional prefix, the sender's name, a space and the send prompt.
				notification.setLatestEventInfo(activity, (new StringBuilder(String.valueOf(activity.getResources().getString(R.string.NOTIFICATION_PLACERECEIVE)))).append("-").append(pd.getName()).toString(), (new StringBuilder(String.valueOf(prefix))).append(senderName).append(" ").append(activity.getResources().getString(R.string.NOTIFICATION_SENDPROMPT)).toString(), pendingintent);

				// Tapping the notification removes it.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				NotificationManager notificationmanager = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Using the row ID as notification ID gives each stored place its own entry, so a
				// new place does not replace an older notification.
				notificationmanager.notify((int) pid, notification);
				break;
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Reached for every message except a received place whose name already exists, which
		// returns early.
		super.handleMessage(message);
	}
}
