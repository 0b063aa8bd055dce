package cynotor.immnavigator;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher. It holds the state the whole app shares.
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
}
