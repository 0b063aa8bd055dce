/*
 * Applies checked-state updates posted to this handler to the activity's list adapter, then
 * refreshes the list.
 */
package cynotor.immnavigator;

import android.os.Handler;
import android.os.Message;

final class AdapterUpdateHandler extends Handler {
    final AclActivity activity;

    AdapterUpdateHandler(AclActivity acl) {
        super();
        activity = acl;
    }

    @Override
    public final void handleMessage(Message msg) {
    	switch(msg.what){
    	// Only code 77 is handled, and its obj must be a SavedFlag; any failure is printed and
    	// dropped.
    	case 77:
    		try{
    			SavedFlag flag = (SavedFlag)msg.obj;
    			activity.adapter.setItemChecked(flag.getLabel(), flag.isEnabled());
    			
    			activity.adapter.notifyDataSetChanged();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		break;
    	}
    }
}
