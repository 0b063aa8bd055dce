package cynotor.immnavigator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.StrictPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The roster page of the home screen: the own row on top (a tap opens MyInfoActivity), the guide
 * bot invite button and the contacts, kept up to date by RosterUpdateHandler from the roster
 * broadcasts. A tap on a contact opens its map and the group map opens the group picker, both
 * behind the licence check (RosterMessageHandler codes 6 and 7).
 */
public final class RosterList extends SherlockFragment
{
	static RosterList instance = null;

	/**
	 * The contact rows, one map each: name (jid), key (avatar, Base64 text or a drawable id), nick,
	 * status (icon), statemessage and personalmessage. The adapter keeps this very list, so it is
	 * cleared, never replaced.
	 */
	static List rosterItems = new ArrayList();

	/** jid to the nickname given when accepting an invite; the session's own map once signed in. */
	static Map nicknames = new HashMap();

	ListView rosterListView;
	ListView myInfoListView;
	/** Holds the one own row: key (own photo), nick, statemessage and personalmessage. */
	List myInfoItems = new ArrayList();
	SimpleAdapter myInfoAdapter;
	ProgressDialog progressDialog;
	LicenseChecker licenseChecker;
	Handler licenseHandler = new RosterMessageHandler(this);
	Handler rosterUpdateHandler = new RosterUpdateHandler(this);
	messageEventReceiver rosterReceiver = null;
	messageEventReceiver inviteReceiver = null;

	static void reset()
	{
		rosterItems.clear();
	}

	/**
	 * The receivers stay registered for the fragment's whole life, so the rows keep up while other
	 * screens are in front.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		instance = this;
		if (actv5.session != null)
			nicknames = actv5.session.nicknames;

		progressDialog = new ProgressDialog(AppUtils.themedContext(getActivity()));
		progressDialog.setMessage(getResources().getString(R.string.PGOGRESS_WAIT));
		progressDialog.setCancelable(false);
		licenseChecker = new LicenseChecker(getActivity(), new StrictPolicy(), actv5.LICENSE_KEY);

		rosterReceiver = new messageEventReceiver(rosterUpdateHandler);
		getActivity().registerReceiver(rosterReceiver, new IntentFilter(messageEventReceiver.rosterEventAction));
		inviteReceiver = new messageEventReceiver(new InviteEventHandler(this));
		getActivity().registerReceiver(inviteReceiver, new IntentFilter(messageEventReceiver.inviteEventAction));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.rosterlist, null);

		HashMap myInfo = new HashMap();
		myInfo.put("nick", getActivity().getSharedPreferences("im_navigator", Context.MODE_PRIVATE).getString("lastuserid", ""));
		myInfoItems.clear();
		myInfoItems.add(myInfo);
		myInfoAdapter = new RosterListAdapter(getActivity(), myInfoItems, new String[] {"key", "nick", "statemessage", "personalmessage"}, new int[] {R.id.ImageView01, R.id.contact, R.id.statusText, R.id.personalmessage});
		myInfoListView = (ListView) view.findViewById(R.id.MyInfoList);
		myInfoListView.setAdapter(myInfoAdapter);
		myInfoListView.setOnItemClickListener(new MyInfoItemClickListener(this));
		// own status text, photo and message, filled in as their updates fill them
		rosterUpdateHandler.sendEmptyMessage(61);
		rosterUpdateHandler.sendEmptyMessage(62);
		rosterUpdateHandler.sendEmptyMessage(63);

		view.findViewById(R.id.InviteBot).setOnClickListener(new InviteBotClickListener(this));

		// The rows start from the contacts the session already holds; later changes come as events.
		rosterItems.clear();
		for (Map.Entry<String, Contact> entry : actv5.rosterMap.entrySet())
		{
			Contact contact = entry.getValue();
			HashMap row = new HashMap();
			row.put("name", entry.getKey());
			row.put("nick", contact.getName() != null ? contact.getName() : entry.getKey().split("@")[0]);
			row.put("key", contact.getAddress() != null ? (Object) contact.getAddress() : (Object) R.drawable.avatar);
			row.put("status", contact.getIcon());
			if (contact.getIcon() == R.drawable.im_away)
				row.put("statemessage", getResources().getString(R.string.ST_AWAY));
			else if (contact.getIcon() == R.drawable.im_dnd)
				row.put("statemessage", getResources().getString(R.string.ST_BUSY));
			else
				row.put("statemessage", getResources().getString(R.string.ST_ONLINE));
			row.put("personalmessage", contact.getNote());
			rosterItems.add(row);
		}
		rosterListView = (ListView) view.findViewById(R.id.RosterListView);
		rosterListView.setAdapter(new RosterListAdapter(getActivity(), rosterItems, new String[] {"key", "status", "nick", "statemessage", "personalmessage"}, new int[] {R.id.ImageView01, R.id.statusimage, R.id.contact, R.id.statusText, R.id.personalmessage}));
		rosterListView.setOnItemClickListener(new RosterItemClickListener(this));
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.add(0, R.id.action_groupmap, 0, getResources().getString(R.string.AM_GROUPMAP));
		super.onCreateOptionsMenu(menu, inflater);
	}

	/** The group map is a licence check of type 3, whose code 7 opens GroupCheckSelector. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_groupmap)
		{
			progressDialog.show();
			licenseChecker.checkAccess(new NiLicenseCheckerCallback(3, progressDialog, licenseHandler));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Asks whether to take up an invitation from jid, who named itself nickname. */
	final void showInviteDialog(String jid, String nickname)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.INVITE_TITLE));
		builder.setMessage(jid + " " + getResources().getString(R.string.INVITE_PROMPT));
		builder.setCancelable(true)
		.setPositiveButton(getResources().getString(R.string.ALERT_ACCEPT), new InviteAcceptClickListener(this, jid, nickname))
		.setNeutralButton(getResources().getString(R.string.ALERT_CLOSE), new RosterDismissClickListener(this))
		.setNegativeButton(getResources().getString(R.string.ALERT_CANCEL), new RosterCancelClickListener(this));
		builder.create().show();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			getActivity().unregisterReceiver(rosterReceiver);
			getActivity().unregisterReceiver(inviteReceiver);
		}
		catch (Exception e)
		{
		}
		licenseChecker.onDestroy();
		if (instance == this)
			instance = null;
	}
}
