package cynotor.immnavigator;

import android.content.Intent;
import android.os.Looper;

/**
 * Posted by onStart while islogon is set: signs the session in on a thread of its own, since
 * that opens the connection, and reports progress on PROGRESS_ACTION (1 while signing in, 0 once
 * done) for the home screen.
 */
final class StartTaskRunnable implements Runnable {
	final myservice service;

	StartTaskRunnable(myservice service) {
		this.service = service;
	}

	public final void run() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(this).start();
			return;
		}

		Intent progress = new Intent(myservice.PROGRESS_ACTION);
		progress.putExtra("progress", 1);
		service.sendBroadcast(progress);

		service.initSession();

		progress = new Intent(myservice.PROGRESS_ACTION);
		progress.putExtra("progress", 0);
		service.sendBroadcast(progress);
	}
}
