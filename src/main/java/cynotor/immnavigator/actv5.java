package cynotor.immnavigator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * The launcher. It holds the state the whole app shares, and its screen asks for the account
 * address, saves it as "lastuserid" and signs in: the licence check runs first, and its result
 * code 5 (LicenseHandler) starts LoginTask. Started with "reconnect" (AppUtils.reconnect) it
 * signs in again at once.
 */
public class actv5 extends Activity {
	public static XmppClient session = null;
	public static ContactStatus userInfo = null;
	// bare jid -> roster contact
	public static HashMap<String, Contact> rosterMap = new HashMap<String, Contact>();
	// bare jid -> location grant (true granted, false blocked), from the grantlist table
	public static HashMap<String, Boolean> avatarMap = new HashMap<String, Boolean>();
	// bare jid -> chat history
	public static HashMap<String, ArrayList<UserStatus>> statusMap = new HashMap<String, ArrayList<UserStatus>>();
	// recent messages from all senders
	public static ArrayList<UserStatus> pendingList = new ArrayList<UserStatus>();
	public static myservice service = null;
	public static String currentUser = "";
	// the access token the session signs in with
	public static String selectedAccount = "";
	public static XmppClient gpsTracker = null;

	// request code of the sign-in screen
	static final int AUTH_REQUEST = 1;
	static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

	ProgressDialog progressDialog;
	LicenseHandler licenseHandler;
	LicenseChecker licenseChecker;
	PlaceNotificationHandler handler;
	messageEventReceiver receiver;
	EditText userIdEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		handler = new PlaceNotificationHandler(this);
		licenseHandler = new LicenseHandler(this);
		licenseChecker = new LicenseChecker(this, new StrictPolicy(), LICENSE_KEY);

		progressDialog = new ProgressDialog(AppUtils.themedContext(this));
		progressDialog.setMessage(getResources().getString(R.string.PGOGRESS_WAIT));
		progressDialog.setCancelable(false);

		SharedPreferences settings = getSharedPreferences("im_navigator", Context.MODE_PRIVATE);
		userIdEdit = (EditText) findViewById(R.id.UserIdInput);
		userIdEdit.setText(settings.getString("lastuserid", ""));
		findViewById(R.id.SignInButton).setOnClickListener(new SignInClickListener(this));

		if (getIntent().getBooleanExtra("reconnect", false))
			signIn();
	}

	// Saves the address for AuthUrlTask and the service, then runs the licence check.
	final void signIn() {
		String userId = userIdEdit.getText().toString().trim();
		if (userId.length() == 0)
			return;

		SharedPreferences settings = getSharedPreferences("im_navigator", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The stored tokens belong to the address they were issued for: another address signs in anew,
		// and the old account is signed off (its session, roster and messages) first.
		if (!userId.equals(settings.getString("lastuserid", ""))) {
			getSharedPreferences("im_auth", Context.MODE_PRIVATE).edit().clear().commit();
			if (session != null) {
				session.disconnect();
				session = null;
				RosterList.reset();
			}
			editor.remove("islogon");
			rosterMap.clear();
			statusMap.clear();
			pendingList.clear();
		}
		editor.putString("lastuserid", userId);
		editor.commit();

		progressDialog.show();
		licenseChecker.checkAccess(new NiLicenseCheckerCallback(0, progressDialog, licenseHandler));
	}

	// The sign-in screen always answers RESULT_OK; "Auth" tells whether it stored tokens.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == AUTH_REQUEST && data != null && data.getBooleanExtra("Auth", false))
			new LoginTask(this).execute(new Void[0]);
	}

	// While in front, the session's events fill the location fields and show its reports (PlaceNotificationHandler).
	@Override
	public void onResume() {
		super.onResume();
		receiver = messageEventReceiver.register(this, handler);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		licenseChecker.onDestroy();
	}
}
