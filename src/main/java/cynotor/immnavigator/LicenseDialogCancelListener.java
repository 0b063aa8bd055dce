/*
 * Click handler for the close button of the license retry dialog built in LicenseHandler; a click
 * just cancels that dialog.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class LicenseDialogCancelListener implements DialogInterface.OnClickListener {
	final LicenseHandler handler;

	LicenseDialogCancelListener(LicenseHandler licensehandler) {
		handler = licensehandler;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
	}
}
