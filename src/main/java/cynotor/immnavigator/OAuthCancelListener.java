/*
 * Handles a view click that abandons sign-in. It finishes the OAuth activity with RESULT_OK and
 * Auth=false, but unlike the dialog listeners it does not clear stored tokens.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class OAuthCancelListener implements android.view.View.OnClickListener
{
    final GoogleOAuth2Activity activity;
    
    OAuthCancelListener(GoogleOAuth2Activity activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View v) 
    {
        Intent data = new Intent();
        data.putExtra("Auth", false);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
