package cynotor.immnavigator;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Send (Button01) and capture (ImageCpature) on the conversation screen, told apart by view id.
 */
final class TalkSendClickListener implements View.OnClickListener {

	final TalkActv activity;

	TalkSendClickListener(TalkActv activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.Button01:
			String text = activity.messageInput.getText().toString();
			// An empty message is neither cached nor sent.
			if (text.length() <= 0)
				break;
			// Cached as sent first, so it stays in the conversation even if sending fails.
			AppUtils.cacheConversationItem(text, activity.dataString, null, true);
			try {
				actv5.session.sendMessage(text, activity.dataString);
			} catch (Exception e) {
			}
			activity.messageInput.setText("");
			activity.reload();
			break;

		case R.id.ImageCpature:
			// A photo with a message to the same contact.
			Intent intent = new Intent();
			intent.setClassName("cynotor.sn.immnavigator", PhotoTalkActv.class.getName());
			intent.setData(Uri.parse(activity.dataString));
			activity.startActivity(intent);
			break;
		}
	}
}
