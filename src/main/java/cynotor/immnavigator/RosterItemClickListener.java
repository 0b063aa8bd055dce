package cynotor.immnavigator;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * A tap on a contact runs the licence check of type 2 with its jid; RosterMessageHandler's code 6
 * then opens the contact's map.
 */
final class RosterItemClickListener implements AdapterView.OnItemClickListener
{
	final RosterList rosterList;

	RosterItemClickListener(RosterList rosterlist)
	{
		rosterList = rosterlist;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		String jid = (String) ((Map) parent.getItemAtPosition(position)).get("name");
		rosterList.progressDialog.show();
		rosterList.licenseChecker.checkAccess(new NiLicenseCheckerCallback(rosterList.progressDialog, rosterList.licenseHandler, jid));
	}
}
