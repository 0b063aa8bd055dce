/*
 * Sends the tapped direction row's position, boxed as an Integer, to DirectionList's static
 * handler as message 22, then closes the list screen.
 */
package cynotor.immnavigator;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

final class DirectionListItemClickListener implements AdapterView.OnItemClickListener
{
    final DirectionList list;
    
    DirectionListItemClickListener(DirectionList list)
    {
        this.list = list;
    }
    
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Message msg = new Message();
        msg.what = 22;
        msg.obj = new Integer(position);

        DirectionList.handler.sendMessage(msg);

        list.finish();        
    }
}
