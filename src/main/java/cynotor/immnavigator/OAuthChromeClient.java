/*
 * A WebChromeClient for the OAuth activity that ignores page-load progress and never reads the
 * activity it stores.
 */
package cynotor.immnavigator;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class OAuthChromeClient extends WebChromeClient
{
    final GoogleOAuth2Activity activity;
    
    OAuthChromeClient(GoogleOAuth2Activity activity)
    {
        this.activity = activity;
    }
    
    public final void onProgressChanged(WebView view, int newProgress) 
    {
    }
}
