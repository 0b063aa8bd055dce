package cynotor.immnavigator;

import java.security.MessageDigest;

/**
 * Runs after sign-in when the account has an avatar: after the same ten seconds as
 * DelayedStatusTask it publishes the stored avatar with the hex SHA-1 of its PNG bytes, as
 * AvatarSaveListener does, and then sends the presence of the status icon.
 */
final class DelayedLoginTask implements Runnable {
	final myservice service;

	DelayedLoginTask(myservice service) {
		this.service = service;
	}

	public final void run() {
		try {
			Thread.sleep(10000);
			byte[] avatar = actv5.userInfo.getAvatar();
			String image = new String(Base64.encode(avatar));
			String hash = XmppClient.toHex(MessageDigest.getInstance("SHA-1").digest(avatar));
			actv5.session.publishAvatar(image, hash);
			actv5.session.setPresence(DelayedStatusTask.show());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
