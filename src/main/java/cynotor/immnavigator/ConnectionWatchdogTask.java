package cynotor.immnavigator;

/**
 * Runs on each accepted probe: while the user is signed on and the session is gone, it starts
 * the reconnect. It always releases the wake lock that the probe receiver took.
 */
final class ConnectionWatchdogTask implements Runnable {
	final myservice service;
	final boolean islogon;

	ConnectionWatchdogTask(myservice service, boolean islogon) {
		this.service = service;
		this.islogon = islogon;
	}

	public final void run() {
		try {
			if (islogon && actv5.session == null)
				service.startProbeAlarm();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (service.probeWakeLock != null && service.probeWakeLock.isHeld())
					service.probeWakeLock.release();
			} catch (Exception e) {
			}
		}
	}
}
