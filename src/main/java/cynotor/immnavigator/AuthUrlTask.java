/*
 * Builds the OAuth authorization page URL off the UI thread and loads it into the activity's
 * WebView. onPreExecute shows the activity's progress dialog. doInBackground takes getAuthUrl's
 * result, appends an hl language parameter and, for a first sign-in, a login_hint from the last
 * stored user id, then dismisses the dialog. onPostExecute loads the URL, or shows a network-error
 * alert when no result came back. Failures while adding either parameter are swallowed, so the
 * base URL still loads without them.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.Locale;

final class AuthUrlTask extends AsyncTask
{
    final GoogleOAuth2Activity activity;
    
    AuthUrlTask(GoogleOAuth2Activity activity)
    {
        this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(Object... params) 
    {
        // Stays null unless the whole URL was built, and onPostExecute treats null as the
        // network-error case.
        Object[] result = null;

        try {
            String pageUrl = activity.oauthConfig.getAuthUrl();

            try {
                String deviceLang = activity.getResources().getString(R.string.Direction_LANG);
        
                // The Direction_LANG resource decides the language, but when it is "en" a
                // different OS language wins; for example, resource "en" with OS "de" gives
                // "&hl=de".
                if(deviceLang.equals("en")) {
                    String osLang = Locale.getDefault().getLanguage();
        
                    if(!osLang.equals("en")) deviceLang = osLang;
                }
        
                // The parameter is joined with "&", so getAuthUrl's result is expected to carry a
                // query already.
                pageUrl += ("&hl=" + deviceLang);
            } catch(Exception e) {
            }
            
            try {
                SharedPreferences immPref = activity.getSharedPreferences("im_navigator", Context.MODE_PRIVATE);

                // The hint is added only while the GOAuth2Already preference is false or absent.
                if(activity.preferences.getBoolean("GOAuth2Already", false) == false) {
                    String userId = immPref.getString("lastuserid", "");
                    
                    if((userId != null) && (userId.length() > 0)) {
                        if(userId.indexOf("@") == -1) userId += "@gmail.com";

                        pageUrl += ("&login_hint=" + URLEncoder.encode(userId));
                    }
                }
            } catch(Exception uex) {
            }

            result = new Object[1];
            result[0] = pageUrl;
        } catch(Throwable ex) {
            ex.printStackTrace();
        } finally {
            // This is in finally, so the dialog is dismissed whether or not the URL was built.
            try { activity.progressDialog.dismiss(); } catch(Exception e) { }
        }

        return result;
    }

    @Override
    protected final void onPostExecute(Object result) 
    {
        Object[] res = (Object[]) result;

        try {
            if((res == null) || (res.length <= 0)) {
                AppUtils.showMessageDialog(activity, activity.getResources().getString(R.string.ALERT_ALERT), 
                        activity.getResources().getString(R.string.PROMPT_NETWORKERROR));
            } else {
                // res[0] is the URL string that doInBackground built.
                activity.webView.loadUrl((String)res[0]);
            }
        } catch(Exception ex) {
        }
    }
    
    protected final void onPreExecute() 
    {
        try {
            activity.progressDialog.show();
        } catch(Exception ex) { }
    }
}
