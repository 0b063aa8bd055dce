package cynotor.immnavigator;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler for CclActivity; it currently handles no message codes.
 */
final class CclMessageHandler extends Handler {

	final CclActivity activity;/* 外部成员 */

	CclMessageHandler(CclActivity CclActivity) {
		activity = CclActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		}
	}
}
