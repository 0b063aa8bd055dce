/*
 * Sends an invitation mail to every contact checked in the adapter through a chooser of mail apps,
 * then finishes the activity. With nothing checked it shows an alert instead.
 */
package cynotor.immnavigator;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;

final class InviteMailClickListener implements View.OnClickListener {
	final ContactCheckSelectActv activity; // outer activity

	InviteMailClickListener(ContactCheckSelectActv activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		HashSet<String> set = activity.contactAdapter.getCheckedNames();

		if (set.size() > 0) {
			Iterator itr = set.iterator();

			// The first name seeds the string and each further one is appended after a semicolon,
			// so a, b, c gives "a;b;c"; HashSet iteration order is unspecified.
			String mailStr = (String) itr.next();

			while (itr.hasNext()) {
				mailStr = mailStr + ";" + (String) itr.next();
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			Uri uri = Uri.parse(mailStr);

			intent.setDataAndType(uri, "message/rfc822");
			// Recipients go in EXTRA_EMAIL as an array, separate from the joined string used as
			// the data URI.
			intent.putExtra(Intent.EXTRA_EMAIL, set.toArray(new String[set.size()]));
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					activity.getResources().getString(R.string.INVITATION_SUBJECT));

			String invitationMail = activity.getResources().getString(R.string.INVITATION_MAIL);

			// Every occurrence of that package text in the mail body is replaced with this class's
			// package name.
			invitationMail = invitationMail.replaceAll("cynotor.sn.immnavigatorlite",
					ContactCheckSelectActv.class.getPackage().getName());

			intent.putExtra(android.content.Intent.EXTRA_TEXT, invitationMail);

			activity.startActivity(Intent.createChooser(
					intent,
					activity.getResources().getString(
							R.string.CHOOSER_EMAIL)));
			activity.finish();
		} else {
			AppUtils.showAlert(activity,
					activity.getResources().getString(R.string.ALERT_ALERT),
					activity.getResources().getString(R.string.ALERT_EMPTYSELECT));
		}

	}
}
