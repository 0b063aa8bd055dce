/*
 * Handles the Close button of the dialog shown after a page error on the accounts host. It clears
 * stored tokens, finishes the OAuth activity with Auth=false and closes the dialog.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class LoginErrorCancelListener implements DialogInterface.OnClickListener 
{
    final OAuthWebViewClient host;
    
    LoginErrorCancelListener(OAuthWebViewClient host)
    {
        this.host = host;
    }
    
    public final void onClick(DialogInterface dialog, int id) 
    {
        TokenPreferenceStore tokenStore = new TokenPreferenceStore(host.activity.preferences);

        tokenStore.clear();

        Intent data = new Intent();
        data.putExtra("Auth", false);

        // The result code is RESULT_OK even on failure, so the caller has to read the Auth extra.
        host.activity.setResult(Activity.RESULT_OK, data);
        host.activity.finish();

        dialog.cancel();
    }
}
