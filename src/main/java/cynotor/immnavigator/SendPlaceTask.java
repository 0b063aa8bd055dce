package cynotor.immnavigator;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Sends a place off the UI thread behind a progress dialog (the session waits until PlaceSendTask
 * has written it), then closes the picker.
 */
final class SendPlaceTask extends AsyncTask {

	final RosterListSelector activity;
	final String target;
	final PlaceData place;
	ProgressDialog progressDialog;

	SendPlaceTask(RosterListSelector actv, String target, PlaceData place) {
		this.activity = actv;
		this.target = target;
		this.place = place;
	}

	protected final void onPreExecute() {
		progressDialog = ProgressDialog.show(AppUtils.themedContext(activity), null, activity.getResources().getString(R.string.PGOGRESS_SENDING), true);
	}

	protected final Object doInBackground(Object[] objects) {
		if (actv5.session != null)
			actv5.session.sendPlace(target, place);
		return null;
	}

	protected final void onPostExecute(Object obj) {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
		activity.finish();
	}
}
