package cynotor.immnavigator;

/**
 * Runs after sign-in when the account has no avatar: DelayedPresenceTask's ten seconds' wait and
 * presence of the status icon, on the session.
 */
final class DelayedStatusTask implements Runnable {
	final myservice service;

	DelayedStatusTask(myservice service) {
		this.service = service;
	}

	public final void run() {
		new DelayedPresenceTask(new XmppStanzaHandler(actv5.session)).run();
	}
}
