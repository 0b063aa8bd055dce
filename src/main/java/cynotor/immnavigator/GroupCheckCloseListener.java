/*
 * Click handler that closes the group check selector activity it was built with, whatever view was
 * clicked.
 */
package cynotor.immnavigator;

import android.view.View;

final class GroupCheckCloseListener implements View.OnClickListener {
    final GroupCheckSelector activity;

    GroupCheckCloseListener(GroupCheckSelector active) { activity = active; }

    @Override
    public final void onClick(View view) { activity.finish(); }
}
