/*
 * A WebChromeClient for PlaceActivity whose progress callback is empty, so page load progress is
 * ignored.
 */
package cynotor.immnavigator;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class PlaceWebChromeClient extends WebChromeClient {

	final PlaceActivity activity;

    PlaceWebChromeClient(PlaceActivity placeActivity) {
    	this.activity = placeActivity;
    }

	public void onProgressChanged(WebView view, int newProgress) {
	}
	
}
