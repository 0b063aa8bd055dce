package cynotor.immnavigator;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Routes session and broadcast events to the place list: 20 reloads places, 8 shows a location
 * request, 5 shows a contact status toast; the share card's thread sends 40 for an alert and 41 for
 * the share chooser, both dropped once the page has left its screen.
 */
final class PlaceListHandler extends Handler {
	
	final PlaceListFragment fragment ;
	
	PlaceListHandler(PlaceListFragment _fragment)
	{
		super() ;
		fragment = _fragment ;
	}
	
	public final void handleMessage(Message msg) {
		switch (msg.what) {
					case 20 :
						fragment.placeCursor.requery() ;
					 	fragment.placeAdapter.notifyDataSetChanged() ;
					break ;
					
					case 8 :
						String requestJid = (String) msg.obj ;
						try{
						AppUtils.showLocationRequestDialog(requestJid, fragment.getActivity()) ;
						}catch(Throwable e)
						{
							e.printStackTrace() ;
						}
					break ;
					
					case 5 :
						// For event 5 the payload is a string array with the jid at index 0 and
						// the new status at index 2.
						String[] updateInfo = (String[]) msg.obj ;
						String jid = updateInfo[0] ;
						Contact contact = (Contact) actv5.rosterMap.get(jid) ;
						String jidAddress = contact.getAddress() ;
						String jidName = contact.getName() ;
						String newStatus = updateInfo[2] ;
						AppUtils.showAvatarToast(fragment.getActivity(), jidName, jidAddress, newStatus);
					break ;
					
					case 40 :
						if(fragment.isAdded())
							AppUtils.showAlert(fragment.getActivity(), fragment.getResources().getString(R.string.ALERT_ALERT), fragment.getResources().getString(msg.arg1)) ;
					break ;
					
					case 41 :
						if(fragment.isAdded())
							fragment.startActivity((Intent) msg.obj) ;
					break ;
					
		}
	}
}
