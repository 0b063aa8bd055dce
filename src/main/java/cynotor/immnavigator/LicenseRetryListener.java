/*
 * Handles the retry button of the license dialog: it shows the activity's progress dialog, starts
 * a new license check whose callback reports to the activity's license handler, then cancels the
 * dialog.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class LicenseRetryListener implements DialogInterface.OnClickListener {
	final LicenseHandler handler;

	LicenseRetryListener(LicenseHandler licensehandler) {
		handler = licensehandler;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		handler.activity.progressDialog.show();
		NiLicenseCheckerCallback nlc=new NiLicenseCheckerCallback(
			0, handler.activity.progressDialog, handler.activity.licenseHandler);
		handler.activity.licenseChecker.checkAccess(nlc);
		dialoginterface.cancel();
	}
}
