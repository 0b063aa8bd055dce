/*
 * Opens a dialog for adding an e-mail address that back and outside taps cannot close. The click
 * inflates the addmaildlg layout and publishes its text field to the activity's emailEdit. It then
 * hands the select, add and cancel buttons to one AddMailDialogListener, which shares the dialog.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

final class AddMailClickListener implements View.OnClickListener {
	final CclActivity activity;

	AddMailClickListener(CclActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		LayoutInflater inflater = LayoutInflater.from(AppUtils.themedContext(activity));
		View view = inflater.inflate(R.layout.addmaildlg, null);
		// Stored on the activity because AddMailDialogListener reads the typed address through
		// host.activity.emailEdit; each click replaces it with the new dialog's field.
		activity.emailEdit = (EditText) view.findViewById(R.id.ivdlgedit);

		AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.themedContext(activity));

		builder.setTitle(activity.getResources().getString(R.string.ALERT_ADD));
		builder.setView(view);
		// The dialog closes only when the listener calls dismiss.
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();

		AddMailDialogListener listener = new AddMailDialogListener(this, dialog);

		ImageButton selContactButton = (ImageButton) view.findViewById(R.id.select);
		selContactButton.setOnClickListener(listener);

		Button button = null;

		button = (Button) view.findViewById(R.id.add);
		button.setOnClickListener(listener);

		button = (Button) view.findViewById(R.id.cancel);
		button.setOnClickListener(listener);

		dialog.show();
	}
}
