/*
 * Web client for the tip dialog's WebView: load errors and page completion are ignored, while any
 * page that starts loading from an http address is stopped, opened with a view intent, and the
 * dialog is dismissed.
 */
package cynotor.immnavigator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TipWebViewClient extends WebViewClient {
	final TipDialog dialog;

	TipWebViewClient(TipDialog tipDialog) {
		super();
		dialog = tipDialog;
	}

	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {

	}

	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The prefix test also matches https, so the locally loaded tip page stays in the dialog
		// while any web link leaves it.
		if (url.startsWith("http")) {
			view.stopLoading();
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			dialog.getContext().startActivity(intent);
			dialog.dismiss();
		}

	}

	public final void onPageFinished(WebView view, String url) {
	}
}
