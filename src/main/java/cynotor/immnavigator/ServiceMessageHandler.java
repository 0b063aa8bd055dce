package cynotor.immnavigator;

import android.os.Handler;

/**
 * The service's alarm handler; no message is sent to it.
 */
final class ServiceMessageHandler extends Handler {
	final myservice service;

	ServiceMessageHandler(myservice service) {
		super();
		this.service = service;
	}
}
