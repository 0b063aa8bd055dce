package cynotor.immnavigator;

/**
 * Runs after every sign-in: once the delayed presence has gone out, sends the user's stored
 * status text, if there is one.
 */
final class LateStatusTask implements Runnable {
	final myservice service;

	LateStatusTask(myservice service) {
		this.service = service;
	}

	public final void run() {
		try {
			Thread.sleep(15000);
			String statusMessage = actv5.userInfo.getStatusMessage();
			if (statusMessage != null && statusMessage.length() > 0)
				actv5.session.setStatusText(statusMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
