/*
 * Watches the OAuth WebView to catch the redirect that carries the authorization code.
 * onPageStarted shows the progress dialog. For a URL starting with redirectUrl, it stops loading,
 * takes the code field from the query and passes its value to exchangeCode. A redirect without a
 * code clears the tokens and returns Auth=false. Failures on the redirect, load errors on the
 * accounts host and SSL errors raise alerts whose listeners clear tokens, end the activity with
 * Auth=false and can send a report. onPageFinished dismisses the dialog and scrolls the auth page
 * to its bottom.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.StringTokenizer;

final class OAuthWebViewClient extends WebViewClient 
{
    final GoogleOAuth2Activity activity;
    
    OAuthWebViewClient(GoogleOAuth2Activity activity)
    {
        this.activity = activity;
    }
    
    public final void onPageFinished(WebView view, String url) 
    {
        super.onPageFinished(view, url);

        try {
            // Only the authorization page is jumped to its bottom with pageDown(true).
            if(url.startsWith("https://accounts.google.com/o/oauth2/auth")) {
                activity.webView.pageDown(true);
            }
            
            // Each finished page closes the dialog that onPageStarted opened.
            activity.progressDialog.dismiss();
        } catch(Exception ex) {
        }
    }
    
    public final void onPageStarted(WebView view, String url, Bitmap favicon) 
    {
        super.onPageStarted(view, url, favicon);

        try {
            activity.progressDialog.show();
        } catch(Exception ex) {
        }
        
        // Declared outside the try so the report can include whatever query was read before a
        // failure; it stays "" if the failure came first.
        String query = "";

        if(url.startsWith(GoogleOAuth2Activity.redirectUrl)) {
            try {
                // Loading stops first, so the redirect target page itself is never shown.
                view.stopLoading();
                
                // A repeated redirect returns here, and only a first one reaches
                // onRedirectIntercepted and the code exchange; the finally block still hides the
                // view.
                if(activity.redirectHandled) return;

                activity.onRedirectIntercepted();

                URL redirect = new URL(url);

                StringTokenizer tokens;
                String token;
                query = redirect.getQuery();

                // getQuery gives null when the URL has no query, and "" makes the scan below end
                // at once.
                if(query == null) query = "";

                tokens = new StringTokenizer(query, "&");

                // Scans the "&"-separated fields for one named "code" in any letter case, leaving
                // token as that field or "" if there is none. For "state=x&code=abc", the scan
                // skips "state=x" and stops at "code=abc".
                while(true) {
                    if(tokens.hasMoreTokens() == false) {
                        token = "";
                        break;
                    }

                    token = tokens.nextToken();

                    StringTokenizer fieldTokens = new StringTokenizer(token, "=");
                    if(fieldTokens.hasMoreTokens()) {
                        if(fieldTokens.nextToken().equalsIgnoreCase("code")) {
                            break;
                        }
                    }
                }

                // For "code=abc", fieldName is "code" and "abc" goes to exchangeCode. With
                // "code=a=b", only "a" is passed. With "code=" and no value, nextToken throws and
                // the error dialog appears.
                tokens = new StringTokenizer(token, "=");
                String fieldName = "";

                if(tokens.hasMoreTokens()) fieldName = tokens.nextToken();

                // With no code field, the tokens are cleared and the caller gets Auth=false with
                // no alert.
                if(fieldName == null || !fieldName.equalsIgnoreCase("code")) {
                    TokenPreferenceStore tokenStore = new TokenPreferenceStore(activity.preferences);
                    tokenStore.clear();

                    Intent data = new Intent();
                    data.putExtra("Auth", false);

                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    activity.exchangeCode(tokens.nextToken());
                }
            } catch(Exception ex) {
                // Any failure in parsing or exchangeCode is captured as text so the Report button
                // can send it.
                ex.printStackTrace();
                
                String stackTrace = "";
                try {
                    ByteArrayOutputStream traceBytes = new ByteArrayOutputStream();
                    ex.printStackTrace(new PrintStream(traceBytes));
                    stackTrace = new String(traceBytes.toByteArray());
                } catch(Exception uex) {
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppUtils.themedContext(activity));

                dialogBuilder.setTitle(activity.getResources().getString(R.string.ALERT_ALERT));
                dialogBuilder.setMessage(activity.getResources().getString(R.string.PROMPT_NETWORKERROR));

                // Close runs LoginCancelListener, and Report runs ReportErrorListener with the
                // query and stack trace.
                dialogBuilder.setCancelable(true).setPositiveButton(activity.getResources().getString(R.string.ALERT_CLOSE), 
                    new LoginCancelListener(this))
                    .setNegativeButton(activity.getResources().getString(R.string.ALERT_REPORT), new ReportErrorListener(this, query, stackTrace));

                AlertDialog alert = dialogBuilder.create();
                alert.show();
            } finally {
                // The WebView is hidden for every redirect URL, including an early return or a
                // failure.
                try { view.setVisibility(View.INVISIBLE); } catch(Exception ex) { }
            }
        }
    }
    
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
    {
        try {
            activity.progressDialog.dismiss();
        } catch(Exception ex) { }

        try {
            // A load error on the redirect URL is blanked silently, without a dialog.
            if(failingUrl.startsWith(GoogleOAuth2Activity.redirectUrl)) {
                view.loadData("", "text/plain", "UTF-8");
            } else if(failingUrl.startsWith("https://accounts.google.com")) {
                view.loadData("", "text/plain", "UTF-8");

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppUtils.themedContext(activity));

                dialogBuilder.setTitle(activity.getResources().getString(R.string.ALERT_ALERT));
                dialogBuilder.setMessage(Html.fromHtml(activity.getResources().getString(R.string.PROMPT_NETWORKERROR) + 
                        "<BR><a href=\"https://accounts.google.com\">https://accounts.google.com</a>"));

                dialogBuilder.setCancelable(true).setPositiveButton(activity.getResources().getString(R.string.ALERT_CLOSE), 
                    new LoginErrorCancelListener(this));
                
                AlertDialog alert = dialogBuilder.create();

                // The link movement method is set after show(), once the dialog's message view
                // exists.
                try {
                    alert.show();
                    ((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                }  catch(Exception uex) { 
                }
            }
        } catch(Exception ex) {
        }
    }
    
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // The page with the certificate error is refused, then blanked, and the alert offers Close
        // or Report.
        handler.cancel();
        
        try {
            view.loadData("", "text/plain", "UTF-8");

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppUtils.themedContext(activity));

            dialogBuilder.setTitle(activity.getResources().getString(R.string.ALERT_ALERT));
            dialogBuilder.setMessage(activity.getResources().getString(R.string.PROMPT_NETWORKERROR));

            dialogBuilder.setCancelable(true).setPositiveButton(activity.getResources().getString(R.string.ALERT_CLOSE), 
                new SslCancelListener(this)) 
                .setNegativeButton(activity.getResources().getString(R.string.ALERT_REPORT), 
                        new SslReportListener(this));

            AlertDialog alert = dialogBuilder.create();
            alert.show();
        } catch(Exception ex) {
        }
    }
}
