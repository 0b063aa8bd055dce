/*
 * Chrome client for the tip dialog's WebView; it keeps a dialog reference and ignores progress
 * updates, leaving everything else to WebChromeClient's defaults.
 */
package cynotor.immnavigator;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class TipWebChromeClient extends WebChromeClient {
	final TipDialog dialog;

	TipWebChromeClient(TipDialog tipDialog) {
		super();
		dialog = tipDialog;
	}

	public final void onProgressChanged(WebView view, int newProgress) {
	}
}
