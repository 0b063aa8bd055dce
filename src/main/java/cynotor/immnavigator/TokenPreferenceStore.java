package cynotor.immnavigator;

import android.content.SharedPreferences;

/**
 * Keeps the OAuth tokens in the SharedPreferences it is given: [0] access token, [1] token type,
 * [2] refresh token, [3] expiry time in epoch ms as text. getEntries always returns four entries,
 * an empty string for each one not stored.
 */
public class TokenPreferenceStore implements TokenStore {
	static final String[] KEYS = { "access_token", "token_type", "refresh_token", "expires_at" };

	final SharedPreferences preferences;

	public TokenPreferenceStore(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void setEntries(String[] entries) {
		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < KEYS.length && i < entries.length; i++)
			editor.putString(KEYS[i], entries[i]);
		editor.commit();
	}

	public String[] getEntries() {
		String[] entries = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++)
			entries[i] = preferences.getString(KEYS[i], "");
		return entries;
	}

	public void clear() {
		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < KEYS.length; i++)
			editor.remove(KEYS[i]);
		editor.commit();
	}
}
