package cynotor.immnavigator;

/**
 * Runs after sign-in when the account has an avatar: DelayedStatusTask's wait and presence, then
 * AvatarSaveListener's publish of the stored avatar.
 */
final class DelayedLoginTask implements Runnable {
	final myservice service;

	DelayedLoginTask(myservice service) {
		this.service = service;
	}

	public final void run() {
		new DelayedStatusTask(service).run();
		try {
			AvatarSaveListener.publish(actv5.userInfo.getAvatar());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
