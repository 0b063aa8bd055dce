/*
 * Handles the Close button of the dialog shown when the OAuth redirect could not be processed. It
 * clears the stored tokens, returns Auth=false to the activity's caller, finishes the activity and
 * closes the dialog.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class LoginCancelListener implements DialogInterface.OnClickListener 
{
    final OAuthWebViewClient host;
    
    LoginCancelListener(OAuthWebViewClient host)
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
