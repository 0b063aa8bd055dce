/*
 * Handles the Report button of the SSL error dialog. It first ends sign-in the way Close does. It
 * then opens an email chooser whose body holds an "ssl" marker plus the locale, Build.PRODUCT,
 * network operator code and carrier name. The two halves have separate try blocks, so a failure
 * while ending sign-in still lets the report open, and the dialog is cancelled afterward.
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

final class SslReportListener implements DialogInterface.OnClickListener 
{
    final OAuthWebViewClient host;
    
    SslReportListener(OAuthWebViewClient host)
    {
        this.host = host;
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
        } catch(Exception e) {
        }

        try {
            String localeStr = Locale.getDefault().toString();
            String model = Build.PRODUCT;
            String carrier = ((TelephonyManager)host.activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            String mcc = ((TelephonyManager)host.activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            
            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.setData(Uri.parse("bugreport@mail.example"));
            Email.setType("message/rfc822");
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{ "bugreport@mail.example" });
            Email.putExtra(Intent.EXTRA_SUBJECT, "IM Map Navigator login error report");
            // The body carries no URL or certificate details, only the "ssl" marker and device
            // facts, one per line after a blank line.
            Email.putExtra(Intent.EXTRA_TEXT, "ssl" + "\n\n" + localeStr + "\n" + model + 
                    "\n" + mcc + "\n" + carrier);
            host.activity.startActivity(Intent.createChooser(Email, 
                    host.activity.getResources().getString(R.string.ALERT_REPORT)));
        } catch(Exception ex) {
        }
        
        dialog.cancel();                    
    }
}
