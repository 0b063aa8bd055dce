/*
 * Retry button of the alert from RosterMessageHandler case 2: it shows the roster's progress
 * dialog, starts a new checkAccess run with a callback built from the argument 1, that dialog and
 * licenseHandler, then closes the alert.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class LicenseRetryClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final RosterMessageHandler handler;

    LicenseRetryClickListener(RosterMessageHandler rosterMessageHandler)
    {
        super();
        handler = rosterMessageHandler;
    }

    public final void onClick(DialogInterface dialog, int i)
    {
        handler.rosterList.progressDialog.show();
        NiLicenseCheckerCallback nilicensecheckercallback = new NiLicenseCheckerCallback(1, handler.rosterList.progressDialog, handler.rosterList.licenseHandler);
        handler.rosterList.licenseChecker.checkAccess(nilicensecheckercallback);
        dialog.cancel();
    }
}
