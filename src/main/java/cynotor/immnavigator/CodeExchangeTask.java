package cynotor.immnavigator;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts an authorization code to the token endpoint that AppUtils uses, off the UI thread, and
 * returns the JSON reply as text, or null when the request fails.
 */
final class CodeExchangeTask extends AsyncTask<String, Void, String> {
	final GoogleOAuth2Activity activity;

	CodeExchangeTask(GoogleOAuth2Activity activity) {
		this.activity = activity;
	}

	protected final String doInBackground(String... code) {
		try {
			URLConnection urlConn = new URL("https://accounts.google.com/o/oauth2/token").openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			OutputStream os = urlConn.getOutputStream();
			os.write(activity.oauthConfig.getTokenRequest(code[0]).getBytes("UTF-8"));
			os.close();

			InputStream in = urlConn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[10000];
			for (int count; (count = in.read(buffer)) != -1;)
				out.write(buffer, 0, count);
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
