package cynotor.immnavigator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The sign-in screen: loads the sign-in page in its WebView (through AuthUrlTask), and when the
 * page redirects with a code (seen by OAuthWebViewClient) trades the code for tokens, stores them
 * in "im_auth" and returns "Auth" true. Cancel and errors return "Auth" false.
 */
public class GoogleOAuth2Activity extends Activity {
	// Where the sign-in page sends its answer; the load is stopped and only its query is read.
	static String redirectUrl = "http://localhost";
	static final String SCOPE = "https://www.googleapis.com/auth/googletalk";

	SharedPreferences preferences;
	OAuthConfig oauthConfig;
	ProgressDialog progressDialog;
	WebView webView;
	boolean redirectHandled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth);

		preferences = getSharedPreferences("im_auth", Context.MODE_PRIVATE);
		oauthConfig = new OAuthConfig(AppUtils.CLIENT_ID, AppUtils.CLIENT_SECRET, redirectUrl, SCOPE);

		progressDialog = new ProgressDialog(AppUtils.themedContext(this));
		progressDialog.setMessage(getResources().getString(R.string.PGOGRESS_WAIT));

		webView = (WebView) findViewById(R.id.OAuthWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new OAuthWebViewClient(this));
		webView.setWebChromeClient(new OAuthChromeClient(this));

		findViewById(R.id.OAuthCancel).setOnClickListener(new OAuthCancelListener(this));

		new AuthUrlTask(this).execute(new Object[0]);
	}

	final void onRedirectIntercepted() {
		redirectHandled = true;
	}

	/**
	 * Waits for the token request so that a failure (no reply, or a reply without tokens) throws
	 * to the caller, which offers the error dialog.
	 */
	final void exchangeCode(String code) throws Exception {
		String json = new CodeExchangeTask(this).execute(code).get();
		JSONObject obj = new JSONObject(json);

		TokenStore tokenStore = new TokenPreferenceStore(preferences);
		String[] entries = tokenStore.getEntries();
		entries[0] = obj.getString("access_token");
		entries[2] = obj.getString("refresh_token");
		// expires_in is in seconds
		entries[3] = (System.currentTimeMillis() + obj.getLong("expires_in") * 1000) + "";
		tokenStore.setEntries(entries);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("GOAuth2Already", true);
		editor.commit();

		Intent data = new Intent();
		data.putExtra("Auth", true);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
