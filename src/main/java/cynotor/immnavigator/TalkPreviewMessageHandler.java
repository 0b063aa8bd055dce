package cynotor.immnavigator;

import android.os.Handler;
import android.os.Message;

/**
 * Session and broadcast events for the recent-messages screen: every chat (5) belongs to it, so
 * it reloads the rows from actv5.pendingList; 8, 12 and 20 as on the conversation screen.
 */
final class TalkPreviewMessageHandler extends Handler {

	final TalkPreviewActv activity;

	TalkPreviewMessageHandler(TalkPreviewActv activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			if (msg.what == 5)
				activity.reload();
			else
				TalkMessageHandler.handleOther(activity, msg);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
