package cynotor.immnavigator;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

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
			// A message that cannot be sent (no session, or it is not connected) is told to the
			// user and stays in the input; only a sent one is cached.
			try {
				actv5.session.sendMessage(text, activity.dataString);
			} catch (Exception e) {
				Toast.makeText(activity, activity.getResources().getString(R.string.PROMPT_NETWORKERROR), Toast.LENGTH_SHORT).show();
				break;
			}
			AppUtils.cacheConversationItem(text, activity.dataString, null, true);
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
