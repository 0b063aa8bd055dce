/*
 * Handles the Close button of the SSL error dialog. It clears stored tokens, finishes the OAuth
 * activity with RESULT_OK and Auth=false, and closes the dialog.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class SslCancelListener implements DialogInterface.OnClickListener 
{
    final OAuthWebViewClient host;
    
    SslCancelListener(OAuthWebViewClient host)
    {
        this.host = host;
    }
    
    public final void onClick(DialogInterface dialog, int id) 
    {
        TokenPreferenceStore tokenStore = new TokenPreferenceStore(host.activity.preferences);
        tokenStore.clear();

        Intent data = new Intent();
        data.putExtra("Auth", false);

        host.activity.setResult(Activity.RESULT_OK, data);
        host.activity.finish();

        dialog.cancel();
    }
}
