/*
 * Handles the Report button of the redirect-failure dialog. It first ends sign-in the way Close
 * does: it clears tokens, returns Auth=false and finishes the activity. It then opens a chooser
 * for an email carrying the redirect query, stack trace, locale, Build.PRODUCT, network operator
 * code and carrier name. The two halves have separate try blocks, so a failure in one does not
 * skip the other, and the dialog is cancelled afterward.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

final class ReportErrorListener implements DialogInterface.OnClickListener
{
    final OAuthWebViewClient host;
    /**
     * The query string of the redirect URL, or "" if it was never read.
     */
    private final String urlQuery;
    private final String stackTrace;
    
    ReportErrorListener(OAuthWebViewClient host, String query, String stackTrace)
    {
        this.host = host;
        
        this.urlQuery = query;
        this.stackTrace = stackTrace;
    }

    public final void onClick(DialogInterface dialog, int id) 
    {
        try {
            TokenPreferenceStore tokenStore = new TokenPreferenceStore(host.activity.preferences);
            tokenStore.clear();

            Intent data = new Intent();
            data.putExtra("Auth", false);

            host.activity.setResult(Activity.RESULT_OK, data);
            host.activity.finish();
        } catch(Exception ex) {
        }

        try {
            String localeStr = Locale.getDefault().toString();
            String model = Build.PRODUCT;
            String carrier = ((TelephonyManager)host.activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            // getNetworkOperator gives the MCC followed by the MNC as digits, and an empty string
            // when the phone is not registered.
            String mcc = ((TelephonyManager)host.activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();

            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.setData(Uri.parse("bugreport@mail.example")); 
            // The message/rfc822 type narrows the chooser to email apps.
            Email.setType("message/rfc822");
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{ "bugreport@mail.example" });
            Email.putExtra(Intent.EXTRA_SUBJECT, "IM Map Navigator login error report");
            // The body has an "auth-2:" line, then the query, the trace and a blank line, then the
            // locale, product, operator code and carrier, one per line.
            Email.putExtra(Intent.EXTRA_TEXT, "auth-2:\n" + urlQuery  + "\n" + stackTrace + 
                    "\n\n" + localeStr + "\n" + model + "\n" + mcc + "\n" + carrier);
            host.activity.startActivity(Intent.createChooser(Email, host.activity.getResources().getString(R.string.ALERT_REPORT)));
        } catch(Exception uex) { 
        }
        
        dialog.cancel();
    }
}
