package cynotor.immnavigator;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

/**
 * Applies the chosen presence: sets the session presence, relabels the settings row, updates the
 * icon, then broadcasts roster event 61.
 */
final class StatusChoiceListener implements DialogInterface.OnClickListener
{
	private final int statusIndex ;
	
	final SettingsItemClickListener parent ;
	
	StatusChoiceListener(SettingsItemClickListener parent, int index)
	{
		this.parent = parent ;
		statusIndex = index ;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
    	String[] modes = {"chat", "away", "dnd"} ;
		String[] statusText = {parent.host.getResources().getString(R.string.ST_ONLINE), parent.host.getResources().getString(R.string.ST_AWAY), parent.host.getResources().getString(R.string.ST_BUSY)} ;
		int[] icons = {R.drawable.im_available, R.drawable.im_away, R.drawable.im_dnd} ;
		try
		{
	    		// Only the three listed modes are accepted; other indices leave everything
	    		// unchanged.
	    		if(which>=0&&which<=2)
	    		{
	    			String header = parent.host.getResources().getString(R.string.TAB_STATUS) ;
	    			// The session call comes first, so without a session the row and icon keep the
	    			// presence the session has.
	    			actv5.session.setPresence(modes[which]) ;
	    			parent.host.adapter.setItemValue(statusIndex, header+statusText[which]) ;
	    			parent.host.adapter.notifyDataSetChanged() ;
	    			actv5.userInfo.setIconRes(icons[which]) ;
	    			Message itemMessage = new Message() ;
					itemMessage.what = 61 ;
					Intent it = new Intent(messageEventReceiver.rosterEventAction) ;
					it.putExtra("MessageEvent", itemMessage) ;
					parent.host.getActivity().sendBroadcast(it) ;
				}
		}
		catch(Exception e)
		{
			
		}
	}
}
