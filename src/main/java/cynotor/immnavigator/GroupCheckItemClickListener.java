/*
 * Makes a tap anywhere on a list row act like a tap on that row's checkbox.
 */
package cynotor.immnavigator;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

final class GroupCheckItemClickListener implements AdapterView.OnItemClickListener {
    final GroupCheckSelector groupCheckSelector;

    GroupCheckItemClickListener(GroupCheckSelector root) { groupCheckSelector = root; }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getItemAtPosition(position);
        CheckBox check = (CheckBox)view.findViewById(R.id.ListCheckBox);
        // performClick toggles the box and runs its own change listener, so row taps and box taps
        // share one path.
        check.performClick();
    }

}
