package cynotor.immnavigator;

/**
 * Per-contact presence state. Defaults: grant -1, a 3000 timeout and the available icon.
 */
public final class ContactStatus {
	private String jid;
	private int grant;
	private byte avatar[];
	private int timeout;
	private String nickname;
	private String statusMessage;

	public ContactStatus() {
		jid = null;
		nickname = null;
		// A grant of -1 stays until setGrant is called.
		grant = -1;
		avatar = null;
		timeout = 3000;
		statusMessage = null;
		iconRes = R.drawable.im_available;
	}

	public final String getJid() {
		return jid;
	}

	public final void setGrant(int i) {
		grant = i;
	}

	public final void setJid(String s) {
		jid = s;
	}

	/**
	 * The array is stored by reference, not copied.
	 */
	public final void setAvatar(byte abyte0[]) {
		avatar = abyte0;
	}

	public final int getGrant() {
		return grant;
	}

	public final void setTimeout(int i) {
		timeout = i;
	}

	public final void setNickname(String s) {
		nickname = s;
	}

	public final void setIconRes(int i) {
		iconRes = i;
	}

	public final void setStatusMessage(String s) {
		statusMessage = s;
	}

	public final byte[] getAvatar() {
		return avatar;
	}

	public final int getTimeout() {
		return timeout;
	}

	public final String getStatusMessage() {
		return statusMessage;
	}

	public final int getIconRes() {
		return iconRes;
	}

	private int iconRes;
}
