package cynotor.immnavigator;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Reconnects off the main thread: shuts the service's session and receivers down (which also
 * clears alarmScheduled), renews the access token when it is near expiry, then starts the service
 * again, which registers everything anew and, as islogon is set, signs in. It always releases the
 * wake lock that the reconnect receiver took.
 */
final class ReconnectAsyncTask extends AsyncTask<Void, Void, Void> {
	final myservice service;

	ReconnectAsyncTask(myservice service) {
		this.service = service;
	}

	protected final Void doInBackground(Void... params) {
		try {
			service.shutdownService();
			// shutdownService cancels this task too; its interrupt must not stop the rest.
			Thread.interrupted();
			service.refreshAccessToken(false);

			Intent intent = new Intent();
			intent.setClassName("cynotor.sn.immnavigator", myservice.class.getName());
			service.startService(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (service.reconnectWakeLock != null && service.reconnectWakeLock.isHeld())
					service.reconnectWakeLock.release();
			} catch (Exception e) {
			}
		}
		return null;
	}
}
