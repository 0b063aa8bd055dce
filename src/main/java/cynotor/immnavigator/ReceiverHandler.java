package cynotor.immnavigator;

import android.os.Handler;

/**
 * Runs the service's delayed reconnect fallback (SendReconnectRunnable) on the main thread.
 */
final class ReceiverHandler extends Handler {
	final myservice service;

	ReceiverHandler(myservice service) {
		super();
		this.service = service;
	}
}
