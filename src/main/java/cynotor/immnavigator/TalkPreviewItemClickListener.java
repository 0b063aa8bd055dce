package cynotor.immnavigator;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a recent message opens the conversation with its sender, whose jid the row's
 * UserStatus keeps as its detail.
 */
final class TalkPreviewItemClickListener implements AdapterView.OnItemClickListener {

	final TalkPreviewActv activity;

	TalkPreviewItemClickListener(TalkPreviewActv activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		UserStatus status = (UserStatus) actv5.pendingList.get(position);
		Intent intent = new Intent();
		intent.setClassName("cynotor.sn.immnavigator", TalkActv.class.getName());
		intent.setData(Uri.parse(status.getDetail()));
		activity.startActivity(intent);
	}
}
