/*
 * Item listener for the own-info list: a click on any row, whatever its position, opens
 * MyInfoActivity through an explicit intent naming that class in the package
 * cynotor.sn.immnavigator.
 */
package cynotor.immnavigator;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class MyInfoItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final RosterList rosterList;

    MyInfoItemClickListener(RosterList rosterlist)
    {
        super();
        rosterList = rosterlist;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Intent intent = new Intent();
        intent.setClassName("cynotor.sn.immnavigator", MyInfoActivity.class.getName());
        rosterList.startActivity(intent);
    }
}
