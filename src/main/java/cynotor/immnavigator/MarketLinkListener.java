package cynotor.immnavigator;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketLinkListener implements DialogInterface.OnClickListener {

	final MainTabActv activity;

	MarketLinkListener(MainTabActv activity) {
		this.activity = activity;
	}

	/**
	 * Opens this app's store page under the application id. If no store app is present, the
	 * dialog stays open.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		try {
			String uri = "market://details?id=" + activity.getPackageName();
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(uri));
			activity.startActivity(marketIntent);
			dialog.cancel();
		} catch (Exception e) {
		}
	}

}
