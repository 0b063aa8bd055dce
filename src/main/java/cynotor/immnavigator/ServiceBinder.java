package cynotor.immnavigator;

import android.os.Binder;

/**
 * What myservice hands to a client that binds to it.
 */
final class ServiceBinder extends Binder {
	final myservice service;

	ServiceBinder(myservice service) {
		this.service = service;
	}
}
