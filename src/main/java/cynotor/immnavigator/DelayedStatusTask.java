package cynotor.immnavigator;

/**
 * Runs after sign-in when the account has no avatar: waits ten seconds, then sends the presence
 * that the user's status icon stands for.
 */
final class DelayedStatusTask implements Runnable {
	final myservice service;

	DelayedStatusTask(myservice service) {
		this.service = service;
	}

	// "away" and "dnd" for their icons; "chat" for the available icon, an unknown one or no user.
	static String show() {
		if (actv5.userInfo != null) {
			switch (actv5.userInfo.getIconRes()) {
			case R.drawable.im_away:
				return "away";
			case R.drawable.im_dnd:
				return "dnd";
			}
		}
		return "chat";
	}

	public final void run() {
		try {
			Thread.sleep(10000);
			actv5.session.setPresence(show());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
