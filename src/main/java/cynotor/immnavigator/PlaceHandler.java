/*
 * Turns messages for PlaceActivity into UI actions, chosen by msg.what. It can store a location,
 * show a contact's avatar toast, show a location request dialog, or show an error dialog picked by
 * arg1. It can also save a place received from a contact into the MyPlace table and post a
 * notification for it. Any exception inside the switch is printed and dropped, so a bad message
 * leaves the activity running.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class PlaceHandler extends Handler {
	
	final PlaceActivity activity;
	PlaceHandler(PlaceActivity actv){this.activity = actv;}
	public final void handleMessage(Message msg) {
		try{
		switch(msg.what){
		case 2 :
			// Replaces the activity's current LocationData with the one carried in obj.
			activity.locator = (LocationData) msg.obj;
			break;
		case 5       :
			// obj is a String array whose element 0 is the key into actv5.rosterMap and whose
			// element 2 is passed on to the toast; a key with no contact ends in the outer catch
			// with no toast.
			String[] values=(String[])msg.obj;
			String user = values[0];

			Contact contact = (Contact)actv5.rosterMap.get(user);
			String imid =contact.getAddress();
			String name=contact.getName();
			String localesn=values[2];
			
			AppUtils.showAvatarToast(activity, name, imid, localesn );
			break;
		case 8:

				String id=(String)msg.obj;

				// Catches any Throwable from the dialog, not just exceptions.
				try{
					AppUtils.showLocationRequestDialog(id,activity);
				}catch(Throwable t){
					t.printStackTrace();
				}
			
			break;
			
				
 		case 90:
		// An arg1 of 1, 3 or 4 shows a network error, 2, 6 or 7 shows a not-found message, and any
		// other value shows nothing.
		switch(msg.arg1){
		case 1:
			AppUtils.showMessageDialog(activity,activity.getResources().getString(R.string.ALERT_ALERT),
					activity.getResources().getString(R.string.PROMPT_NETWORKERROR));
			break;
		case 2:
			AppUtils.showMessageDialog(activity, activity.getResources().getString(R.string.ALERT_ALERT), activity.getResources().getString(R.string.Search_NOTFOUNT));
			break;
		case 3:
			
			AppUtils.showMessageDialog(activity,activity.getResources().getString(R.string.ALERT_ALERT), activity.getResources().getString(R.string.PROMPT_NETWORKERROR));
			break;
		case 4:
			AppUtils.showMessageDialog(activity,activity.getResources().getString(R.string.ALERT_ALERT), activity.getResources().getString(R.string.PROMPT_NETWORKERROR));
			break;
		case 6:
			AppUtils.showMessageDialog(activity,activity.getResources().getString(R.string.ALERT_ALERT), activity.getResources().getString(R.string.Search_NOTFOUNT));
			break;	
		case 7:
			AppUtils.showMessageDialog(activity,activity.getResources().getString(R.string.ALERT_ALERT), activity.getResources().getString(R.string.Search_NOTFOUNT));
			break;	
		default:
			break;
		}
		
		break;
 		case 20 :

			// obj is an Object array holding the sender key first and the PlaceData second.
			PlaceData pd = (PlaceData) ((Object[])msg.obj)[1];
			String from=(String)((Object[])msg.obj)[0];
			
			
			SQLiteDatabase db=new ImmUserDbHelper(activity).getWritableDatabase();
			// A place whose name is already stored is dropped, with no insert and no notification.
			Cursor c=db.query("MyPlace",new String[] {"name"},"name=?",new String[] {String.valueOf(pd.getName())},null,null,null );
			
			if(c.getCount()>0){
				c.close();
				db.close();
				return;
			}
			ContentValues cv=new ContentValues();
			cv.put("name", pd.getName());
			cv.put("longitude", pd.getLongitude());
			cv.put("latitude", pd.getLatitude());
			cv.put("address", pd.getAddress());
			cv.put("phone", pd.getPhone());
			if(pd.getPhoto()!=null){
				
				try{
					
					// The photo is Base64 text; if decoding fails, the place is saved without one.
					cv.put("photo", Base64.decode(pd.getPhoto().toCharArray())  );
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			long pid=db.insert("MyPlace", null, cv);
			c.close();
			db.close();
			
			

			Map map=new HashMap();				
			if(pd.getPhoto()!=null){
				map.put("icon", pd.getPhoto());
			}else{
				map.put("icon", R.drawable.pnglogo);
			}
			map.put("name",pd.getName() );
			map.put("pid", pid);
			map.put("longitude", pd.getLongitude() );
			map.put("latitude", pd.getLatitude() );
			map.put("address",pd.getAddress() );
			map.put("phone",pd.getPhone() );
			
		    
		       Notification n = new Notification();
		        Intent i= new Intent();
		        i.setClassName("cynotor.sn.immnavigator", PlaceMap.class.getName());
		        i.putExtra("place", pd);
		        // The action includes the current time and the new pid, so each notification's
		        // Intent differs under Intent.filterEquals and gets its own PendingIntent with
		        // this place's extra rather than reusing an older one.
		        String actionPrefix="from"+System.currentTimeMillis();
		        i.setAction(actionPrefix+pid);
		       
		        PendingIntent pi = PendingIntent.getActivity(activity, 0, i, 0);
		           n.icon=R.drawable.icon;
		           n.tickerText = activity.getResources().getString(R.string.NOTIFICATION_PLACERECEIVE);
		     	   Contact placeContact=(Contact)actv5.rosterMap.get(from);
		     	   String senderName=placeContact.getAddress();
		     	   {
		 			  // The sender is shown by contact name, which replaces the address read just
		 			  // above.
		 			  senderName=placeContact.getName();
		 		   }
		     	  String prefix="";
		     	  // For Portuguese, "O " is added before the sender's name.
		     	  if(Locale.getDefault().getLanguage().equals("pt")){
		     		 prefix="O ";

		     	  }
		     	   
		     	  n.setLatestEventInfo(activity, new StringBuilder(activity.getResources().getString(R.string.NOTIFICATION_PLACERECEIVE)).append("-").append(pd.getName()).toString(),new StringBuilder(prefix).append(senderName).append(" ").append(activity.getResources().getString(R.string.NOTIFICATION_SENDPROMPT)).toString(), pi   );
		           // FLAG_AUTO_CANCEL removes the notification when it is tapped.
		           n.flags = Notification.FLAG_AUTO_CANCEL;

		           NotificationManager  notificationManager =(NotificationManager)activity.getSystemService(Activity.NOTIFICATION_SERVICE);
		           // The new row id serves as the notification id, so each stored place gets its
		           // own notification.
		           notificationManager.notify((int) pid, n);
				break;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

}
