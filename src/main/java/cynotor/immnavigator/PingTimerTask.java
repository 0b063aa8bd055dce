package cynotor.immnavigator;

import android.content.Intent;

import java.util.TimerTask;

/**
 * On API 19 and above the repeating probe alarm is inexact, so a timer sends the probe broadcast
 * too; mProbeReceiver drops probes closer than 30 s.
 */
final class PingTimerTask extends TimerTask {
	final myservice service;

	PingTimerTask(myservice service) {
		this.service = service;
	}

	public final void run() {
		service.sendBroadcast(new Intent(myservice.PROBE_ACTION));
	}
}
