/*
 * A dialog button action that opens a mail chooser for a login error report. The mail holds the
 * report text followed by the device's locale, product name and network operator code and name.
 * The dialog is cancelled afterwards in every case.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Offers to email the report with device details, then closes the dialog.
 */
final class LoginErrorReportListener implements DialogInterface.OnClickListener {
	final Context context;
	private final String report;

	LoginErrorReportListener(Context context, String report) {
		this.context = context;
		this.report = report;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// Any exception while building or starting the mail is swallowed, so the cancel below
		// still runs.
		try {
			String localeStr = Locale.getDefault().toString();
			// The product name is sent as the model line.
			String model = Build.PRODUCT;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			Intent Email = new Intent(Intent.ACTION_SEND);
			Email.setType("message/rfc822");
			Email.putExtra(Intent.EXTRA_EMAIL, new String[] { "bugreport@mail.example" });
			Email.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name) + " login error report");
			// The report, then locale, product, operator code and operator name, one per line.
			Email.putExtra(Intent.EXTRA_TEXT, report + "\n\n" + localeStr + "\n" + model + "\n"
					+ tm.getNetworkOperator() + "\n" + tm.getNetworkOperatorName());
			context.startActivity(Intent.createChooser(Email, context.getResources().getString(R.string.ALERT_REPORT)));
		} catch (Exception ex) {
		}

		dialog.cancel();
	}
}
