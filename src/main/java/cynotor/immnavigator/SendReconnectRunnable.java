package cynotor.immnavigator;

import android.content.Intent;

/**
 * On API 19 and above the reconnect alarm may come late, so startProbeAlarm also posts this
 * runnable three seconds ahead: it sends the reconnect broadcast itself. mReconnectReceiver drops
 * the second of the two when they come within five seconds.
 */
final class SendReconnectRunnable implements Runnable {
	final myservice service;

	SendReconnectRunnable(myservice service) {
		this.service = service;
	}

	public final void run() {
		service.sendBroadcast(new Intent(myservice.RECONNECT_ACTION));
	}
}
