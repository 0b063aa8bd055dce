/*
 * The contact picker of the place menu's "send": lists the roster and sends the place given as the
 * "placeinfo" extra (a PlaceData) to the contact picked, then closes.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class RosterListSelector extends Activity {
	ListView contactList;
	PlaceData place;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.SELECT_SENDTO));
		place = (PlaceData) getIntent().getSerializableExtra("placeinfo");

		contactList = new ListView(this);
		// A copy, so that roster changes while the picker is open leave its list alone.
		contactList.setAdapter(new RosterListAdapter(this, new ArrayList(RosterList.rosterItems), new String[] {"key", "status", "nick", "statemessage", "personalmessage"}, new int[] {R.id.ImageView01, R.id.statusimage, R.id.contact, R.id.statusText, R.id.personalmessage}));
		contactList.setOnItemClickListener(new RosterPickListener(this));
		setContentView(contactList);
	}

	@Override
	public void onResume() {
		super.onResume();
		myservice.adjustLockCount(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		myservice.adjustLockCount(true);
	}
}
