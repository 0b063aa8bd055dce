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
	 * Opens this app's store page using the package of MainTabActv. If no store app is present,
	 * the dialog stays open.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		try {
			String uri = "market://details?id=" + MainTabActv.class.getPackage().getName();
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(uri));
			activity.startActivity(marketIntent);
			dialog.cancel();
		} catch (Exception e) {
		}
	}

}
