/*
 * The group picker, opened from the roster's group map: the contacts with a check box each. Done
 * opens the group map with the checked jids (SelectDoneListener); Close just leaves.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class GroupCheckSelector extends Activity {
	ListView groupList;
	/** Rows are the roster rows, so the checked names are jids. */
	CheckableListAdapter groupAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupcheck);

		groupAdapter = new CheckableListAdapter(this, new ArrayList(RosterList.rosterItems), new String[] {"key", "nick"}, new int[] {R.id.ImageView01, R.id.contact});
		groupList = (ListView) findViewById(R.id.GroupList);
		groupList.setAdapter(groupAdapter);
		groupList.setOnItemClickListener(new GroupCheckItemClickListener(this));
		findViewById(R.id.GroupClose).setOnClickListener(new GroupCheckCloseListener(this));
		findViewById(R.id.GroupDone).setOnClickListener(new SelectDoneListener(this));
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
