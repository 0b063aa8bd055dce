package cynotor.immnavigator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Signs in once the licence check has passed. Without stored tokens it opens the sign-in screen
 * for its result (actv5 runs this task again after a successful one). With tokens it renews the
 * access token when near expiry, keeps it as "lastpassword", marks the user signed on and starts
 * myservice, which signs the session in, and opens the home screen.
 */
final class LoginTask extends AsyncTask<Void, Void, Boolean> {
	final actv5 activity;

	LoginTask(actv5 activity) {
		this.activity = activity;
	}

	protected final Boolean doInBackground(Void... params) {
		SharedPreferences authpreferences = activity.getSharedPreferences("im_auth", Context.MODE_PRIVATE);
		String[] entries = new TokenPreferenceStore(authpreferences).getEntries();

		// No refresh token: this account was never signed in here.
		if (entries[2].length() == 0)
			return Boolean.FALSE;

		String accessToken = AppUtils.getAccessToken(activity, false);

		SharedPreferences.Editor editor = activity.getSharedPreferences("im_navigator", Context.MODE_PRIVATE).edit();
		editor.putString("lastpassword", accessToken);
		// myservice signs the session in on each start while islogon is set.
		editor.putBoolean("islogon", true);
		editor.commit();
		return Boolean.TRUE;
	}

	protected final void onPostExecute(Boolean hasTokens) {
		Intent intent = new Intent();

		if (!hasTokens.booleanValue()) {
			intent.setClassName("cynotor.sn.immnavigator", GoogleOAuth2Activity.class.getName());
			activity.startActivityForResult(intent, actv5.AUTH_REQUEST);
			return;
		}

		Intent serviceIntent = new Intent();
		serviceIntent.setClassName("cynotor.sn.immnavigator", myservice.class.getName());
		activity.startService(serviceIntent);

		intent.setClassName("cynotor.sn.immnavigator", MainTabActv.class.getName());
		activity.startActivity(intent);
	}
}
