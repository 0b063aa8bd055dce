package cynotor.immnavigator;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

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
	 * reconnects, 20 (a received place) is stored and notified by the start screen's
	 * PlaceNotificationHandler.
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
			new PlaceNotificationHandler(activity).handleMessage(msg);
			break;
		}
	}
}
