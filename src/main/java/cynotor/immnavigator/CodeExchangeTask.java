package cynotor.immnavigator;

import android.os.AsyncTask;

/**
 * Posts an authorization code to the token endpoint through AppUtils, off the UI thread, and
 * returns the JSON reply as text, or null when the request fails.
 */
final class CodeExchangeTask extends AsyncTask<String, Void, String> {
	final GoogleOAuth2Activity activity;

	CodeExchangeTask(GoogleOAuth2Activity activity) {
		this.activity = activity;
	}

	protected final String doInBackground(String... code) {
		try {
			return AppUtils.postTokenRequest(activity.oauthConfig.getTokenRequest(code[0]));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
