/*
 * Holds one contact's presence details: an ID string, a grant level, avatar bytes, a timeout, a
 * nickname, a status message and an icon resource ID, each read and written through plain
 * accessors that do no checks.
 */
package cynotor.immnavigator;

public final class ContactStatus {
	private String jid;
	private int grant;
	private byte avatar[];
	private int timeout;
	private String nickname;
	private String statusMessage;

	/**
	 * Starts with no ID, nickname, avatar or message, a grant of -1, a timeout of 3000 and the
	 * available icon, so getGrant returns -1 until setGrant runs.
	 */
	public ContactStatus() {
		jid = null;
		nickname = null;
		grant = -1;
		avatar = null;
		timeout = 3000;
		statusMessage = null;
		iconRes = R.drawable.im_available;
	}

	public final String getJid() {
		return jid;
	}

	public final void setGrant(int grant) {
		this.grant = grant;
	}

	public final void setJid(String jid) {
		this.jid = jid;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show through getAvatar.
	 */
	public final void setAvatar(byte avatar[]) {
		this.avatar = avatar;
	}

	public final int getGrant() {
		return grant;
	}

	public final void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public final void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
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
