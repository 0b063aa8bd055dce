/*
 * Reports the tapped list position to PlaceList.handler in a message with what 22 and the position
 * boxed in obj, then closes the list.
 */
package cynotor.immnavigator;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

final class PlaceListItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final PlaceList activity;

	PlaceListItemClickListener(PlaceList placeList) {
		this.activity = placeList;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,

	long id) {
		Message msg=new Message();
		msg.what = 22;
		msg.obj = new Integer(position);
		// With no handler set, the position is dropped, but the list still closes.
		if(PlaceList.handler!=null){

		PlaceList.handler.sendMessage(msg);
		}
		activity.finish();
	}

}
