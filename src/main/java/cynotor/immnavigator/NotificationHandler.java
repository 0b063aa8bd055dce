package cynotor.immnavigator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * The service's sink for session events. It puts a status-bar notification up for a chat
 * message while no chat screen is in front (busy), a contact request (tag jid, id 0x378), a
 * location request (tag jid, id 777) and a received place (PlaceNotificationHandler stores and
 * notifies it, as on the screens). Code 12, a lost connection, starts the reconnect.
 */
final class NotificationHandler extends Handler {
	final myservice service;

	NotificationHandler(myservice service) {
		super();
		this.service = service;
	}

	public final void handleMessage(Message message) {
		try {
			NotificationManager manager = (NotificationManager) service
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent();
			// Contact and location requests are answered on the home screen, which asks them again.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("cynotor.sn.immnavigator", MainTabActv.class.getName());

			switch (message.what) {
			case 5: // [0] sender, [2] text
				String[] chat = (String[]) message.obj;
				boolean busy;
				synchronized (myservice.talkLock) {
					busy = service.busy;
				}
				if (busy)
					break;
				Contact sender = actv5.rosterMap.get(chat[0]);
				String name = (sender != null) ? sender.getName() : chat[0];
				// It opens the recent messages from everyone.
				intent.setClassName("cynotor.sn.immnavigator", TalkPreviewActv.class.getName());
				intent.setData(Uri.parse(chat[0]));
				manager.notify(chat[0], 5, notification(name + ": " + chat[2], name, chat[2], intent));
				break;

			case 7:
				String joiner = (String) message.obj;
				intent.setAction("join").setData(Uri.parse(joiner)).putExtra("request", 7);
				manager.notify(joiner, 0x378, notification(service.getString(R.string.ALERT_JOINT_TITLE),
						service.getString(R.string.ALERT_JOINT_TITLE),
						joiner + " " + service.getString(R.string.ALERT_JOINT_PROMPT), intent));
				break;

			case 8:
				String requestor = (String) message.obj;
				intent.setAction("location").setData(Uri.parse(requestor)).putExtra("request", 8);
				manager.notify(requestor, 777, notification(service.getString(R.string.ALERT_LR_TITLE),
						service.getString(R.string.ALERT_LR_TITLE),
						requestor + " " + service.getString(R.string.ALERT_LR_PROMPT), intent));
				break;

			case 12:
				service.startProbeAlarm();
				break;

			case 20: // {sender, PlaceData}
				new PlaceNotificationHandler(service).handleMessage(message);
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private Notification notification(String ticker, String title, String text, Intent intent) {
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = ticker;
		notification.setLatestEventInfo(service, title, text,
				PendingIntent.getActivity(service, 0, intent, 0));
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		return notification;
	}
}
