package cynotor.immnavigator;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

/**
 * A tap on a message row hides the keyboard, so the conversation can be read; photos open through
 * MessagePhotoClickListener.
 */
final class TalkItemClickListener implements AdapterView.OnItemClickListener {

	final TalkActv activity;

	TalkItemClickListener(TalkActv activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.messageInput.getWindowToken(), 0);
	}
}
