/*
 * Handler bound to a CclActivity; its switch on msg.what has no cases, so every message is
 * ignored.
 */
package cynotor.immnavigator;

import android.os.Handler;
import android.os.Message;

final class CclMessageHandler extends Handler {

	final CclActivity activity;

	CclMessageHandler(CclActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		}
	}
}
