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
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

/**
 * Session and broadcast events for the conversation screen: 5 (a chat) reloads the rows when it
 * comes from this conversation's contact and is shown as a toast otherwise; 8, 12 and 20 go to
 * handleOther, which the recent-messages screen shares.
 */
final class TalkMessageHandler extends Handler {

	final TalkActv activity;

	TalkMessageHandler(TalkActv activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			if (msg.what == 5) {
				// [0] the sender, [2] the text; the session has cached the message before posting.
				String[] chat = (String[]) msg.obj;
				if (chat[0].equals(activity.dataString)) {
					activity.reload();
				} else {
					Contact contact = (Contact) actv5.rosterMap.get(chat[0]);
					AppUtils.showAvatarToast(activity, contact.getName(), contact.getAddress(), chat[2]);
				}
			} else
				handleOther(activity, msg);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 8 asks to grant or block a location request, 12 (connection lost) closes the screen and
	 * reconnects, 20 stores a received place unless its name is stored already and notifies it.
	 */
	static void handleOther(Activity activity, Message msg) {
		switch (msg.what) {
		case 8:
			AppUtils.showLocationRequestDialog((String) msg.obj, activity);
			break;

		case 12:
			activity.finish();
			AppUtils.reconnect(activity);
			break;

		case 20:
			PlaceData pd = (PlaceData) ((Object[]) msg.obj)[1];
			String from = (String) ((Object[]) msg.obj)[0];
			SQLiteDatabase db = new ImmUserDbHelper(activity).getWritableDatabase();
			Cursor c = db.query("MyPlace", new String[] { "name" }, "name=?", new String[] { String.valueOf(pd.getName()) }, null, null, null);
			int count = c.getCount();
			c.close();
			if (count > 0) {
				db.close();
				break;
			}
			ContentValues cv = new ContentValues();
			cv.put("name", pd.getName());
			cv.put("longitude", pd.getLongitude());
			cv.put("latitude", pd.getLatitude());
			cv.put("address", pd.getAddress());
			cv.put("phone", pd.getPhone());
			if (pd.getPhoto() != null)
				cv.put("photo", Base64.decode(pd.getPhoto().toCharArray()));
			long pid = db.insert("MyPlace", null, cv);
			db.close();

			Intent i = new Intent();
			i.setClassName("cynotor.sn.immnavigator", PlaceMap.class.getName());
			i.putExtra("place", pd);
			// A distinct action keeps each notification's place extra.
			i.setAction("from" + System.currentTimeMillis() + pid);
			String title = activity.getResources().getString(R.string.NOTIFICATION_PLACERECEIVE);
			Notification n = new Notification();
			n.icon = R.drawable.icon;
			n.tickerText = title;
			String pref = Locale.getDefault().getLanguage().equals("pt") ? "O " : "";
			n.setLatestEventInfo(activity, title + "-" + pd.getName(),
					pref + ((Contact) actv5.rosterMap.get(from)).getName() + " "
							+ activity.getResources().getString(R.string.NOTIFICATION_SENDPROMPT),
					PendingIntent.getActivity(activity, 0, i, 0));
			n.flags = Notification.FLAG_AUTO_CANCEL;
			((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) pid, n);
			break;
		}
	}
}
