/*
 * Handler that applies roster and profile events, picked by message.what, to the screen held in
 * rosterList. The row cases 3, 4, 6, 13, 14 and 15 search RosterList.rosterItems for the first row
 * whose "name" equals the account, then rebuild, add or drop it using the Contact kept in
 * actv5.rosterMap, and tell the list's SimpleAdapter to redraw. Cases 61 to 63 edit the single
 * own-info row in myInfoItems, 20 stores a received place and posts a notification, and 5, 7, 8
 * and 12 show dialogs or toasts or restart the connection. One catch of Throwable wraps the whole
 * switch.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The no-argument Handler constructor binds it to the creating thread's looper, so every case
 * below runs on that thread, whichever thread sent the message.
 */
final class RosterUpdateHandler extends Handler
{

    final RosterList rosterList;

    RosterUpdateHandler(RosterList rosterlist)
    {
        super();
        rosterList = rosterlist;
    }

    public final void handleMessage(Message message)
    {
        // Any exception in a case, such as a bad cast of message.obj, a missing Contact or a row
        // with no name, is printed; the rest of that case and super.handleMessage are then
        // skipped.
        try{
        switch (message.what) {
        default:
        break;
        
        case 7:
        	// message.obj is the requesting account name; it is shown in the prompt and handed to
        	// the accept listener.
        	final String joiner = (String)message.obj;
        	
        	android.app.AlertDialog.Builder jointDialog = new android.app.AlertDialog.Builder(rosterList.getActivity());
            jointDialog.setTitle(rosterList.getResources().getString(R.string.ALERT_JOINT_TITLE));
            // For Portuguese locales the prompt is prefixed with the article "O ", e.g. "O
            // user@host <prompt>"; other languages get "user@host <prompt>".
            if(Locale.getDefault().getLanguage().equals("pt"))
            {
            	String msgtext = "O "+joiner+" "+rosterList.getResources().getString(R.string.ALERT_JOINT_PROMPT);
            	jointDialog.setMessage(msgtext);
            }
            else
            {
            	String msgtext = joiner+" "+rosterList.getResources().getString(R.string.ALERT_JOINT_PROMPT);
            	 jointDialog.setMessage(msgtext);
            }
            // Not cancelable, so the back key does not dismiss it and the user must pick accept or
            // cancel.
            jointDialog.setCancelable(false).setPositiveButton(rosterList.getResources().getString(R.string.ALERT_ACCEPT), new JointAcceptClickListener(this,joiner)).setNegativeButton(rosterList.getResources().getString(R.string.ALERT_CANCEL), new JointCancelClickListener(this));
            AlertDialog jointAlert = jointDialog.create();
            
            try{
            // AlertDialog buttons exist only once the dialog is shown, so the styling comes after
            // show(); an error in this block is ignored without logging.
            jointAlert.show();
            
            Button btnpositive = jointAlert.getButton(DialogInterface.BUTTON_POSITIVE);
            if(btnpositive != null){
            	btnpositive.setBackgroundDrawable(rosterList.getResources().getDrawable(R.drawable.color_button));
            }
        	
            Button btnnegative = jointAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
            if(btnnegative != null){
            	btnnegative.setBackgroundDrawable(rosterList.getResources().getDrawable(R.drawable.color_button2));
            }
            }catch(Exception ex){
            }
        	
        break;
        case 14:
        	
        	// The row map is built fresh and replaces the old one; "statemessage" is left out when
        	// the Contact's icon is none of the three known drawables.
        	Map albumMap14 = new HashMap();
			/** 
			 * 14	// update for personal message
			 * 		// String[0] = account name
			 * 		// String[1] = note
			 */
        	
			
			String[] personalMessage = (String[])message.obj;
			// A null account leaves the list untouched.
			if(personalMessage[0] != null){
				albumMap14.put("name", personalMessage[0]);
				// The note is stored with a " -" prefix, e.g. "hi" becomes " -hi", both in the row
				// and in the Contact.
				albumMap14.put("personalmessage", " -"+personalMessage[1]);
				
				// Linear search; only the first matching row is replaced, because the break below
				// leaves this loop rather than the switch.
				for(int i=0; i < rosterList.rosterItems.size(); i++){
					Map tempMap = (Map)rosterList.rosterItems.get(i);
					String rowName = (String)tempMap.get("name");
					if (rowName.equals(personalMessage[0])) {
						int index = rosterList.rosterItems.indexOf(rosterList.rosterItems.get(i));

						if (index >= 0) {
							// The Contact is looked up by account; if the row has no Contact in
							// actv5.rosterMap, the call below throws and the outer catch ends the
							// case.
							Contact contact = (Contact)actv5.rosterMap.get(personalMessage[0]);
							contact.setLabel(personalMessage[0]);
							contact.setNote(" -" + personalMessage[1]);
							
							albumMap14.put("nick", contact.getName());
							albumMap14.put("key", contact.getAddress());
							albumMap14.put("status", contact.getIcon());
							
							if(contact.getIcon() == R.drawable.im_available){
								albumMap14.put("statemessage", rosterList.getResources().getString(R.string.ST_ONLINE));
							}
							else if(contact.getIcon() == R.drawable.im_away){
								albumMap14.put("statemessage", rosterList.getResources().getString(R.string.ST_AWAY));
							}
							else if(contact.getIcon() == R.drawable.im_dnd){
								albumMap14.put("statemessage", rosterList.getResources().getString(R.string.ST_BUSY));
							}
							
							// The row is swapped for the new map rather than edited, then the
							// SimpleAdapter is notified so the ListView rebinds its rows.
							rosterList.rosterItems.set(index,albumMap14);
								
							((SimpleAdapter) rosterList.rosterListView.getAdapter()).notifyDataSetChanged();	
							break;
						}
					}
				}
			}
        	
        break;
        case 13:
        	
        	// Same search-and-replace as case 14, driven by a status code instead of a note.
        	Map albumMap13 = new HashMap();
			/** 
			 * 13	// update for status
			 * 		// String[0] = account name
			 * 		// String[1] = status
			 */
			
			String[] updaterStatus = (String[])message.obj;
			if(updaterStatus[0] != null){
				
				albumMap13.put("name", updaterStatus[0]);
				
				// Status codes map as "0" to available, "1" to away, "2" to do-not-disturb and
				// anything else to available; e.g. {"user@host", "1"} yields im_away and the
				// ST_AWAY label.
				int statusInt = -1;
				// updaterStatus[1] must not be null, since equals on it would throw into the outer
				// catch.
				if(updaterStatus[1].equals("0")){
					statusInt = R.drawable.im_available;
				}
				else if(updaterStatus[1].equals("1")){
					statusInt = R.drawable.im_away;
				}
				else if(updaterStatus[1].equals("2")){
					statusInt = R.drawable.im_dnd;
				}
				else{
					statusInt = R.drawable.im_available;
				}
				
				albumMap13.put("status", statusInt); 
				
				for(int i=0; i < rosterList.rosterItems.size(); i++){
					Map tempMap = (Map)rosterList.rosterItems.get(i);
					String rowName = (String)tempMap.get("name");
					if (rowName.equals(updaterStatus[0])) {
						int index = rosterList.rosterItems.indexOf(rosterList.rosterItems.get(i));

						if (index >= 0) {
							Contact contact = (Contact)actv5.rosterMap.get(updaterStatus[0]);
							contact.setLabel(updaterStatus[0]);
							// The icon is written to the Contact before it is read back, so the
							// "statemessage" chosen below always matches statusInt.
							contact.setIcon(statusInt);
							
							albumMap13.put("nick", contact.getName());
							// The note is copied as stored, so it can carry the " -" prefix that
							// case 14 adds.
							albumMap13.put("personalmessage", contact.getNote());
							albumMap13.put("key", contact.getAddress());
							
							if(contact.getIcon() == R.drawable.im_available){
								albumMap13.put("statemessage", rosterList.getResources().getString(R.string.ST_ONLINE));
							}
							else if(contact.getIcon() == R.drawable.im_away){
								albumMap13.put("statemessage", rosterList.getResources().getString(R.string.ST_AWAY));
							}
							else if(contact.getIcon() == R.drawable.im_dnd){
								albumMap13.put("statemessage", rosterList.getResources().getString(R.string.ST_BUSY));
							}
							
							rosterList.rosterItems.set(index,albumMap13);
								
							((SimpleAdapter) rosterList.rosterListView.getAdapter()).notifyDataSetChanged();	
							break;
						}
					}
				}
			}
			
        break;
        case 15:
        	
        	Map albumMap15 = new HashMap();
			/** 
			 * 15	// update for nickname
			 * 		// String[0] = account name
			 * 		// String[1] = nickname
			 */
			
			String[] updaterName = (String[])message.obj;
			if(updaterName[0] != null){
				
				albumMap15.put("name", updaterName[0]);
				// The new nickname goes into both the row's "nick" and the Contact's name, so
				// later rebuilds in cases 6, 13 and 14 keep it.
				albumMap15.put("nick", updaterName[1]);
				
				for(int i=0; i < rosterList.rosterItems.size(); i++){
					Map tempMap = (Map)rosterList.rosterItems.get(i);
					String rowName = (String)tempMap.get("name");
					if (rowName.equals(updaterName[0])) {
						int index = rosterList.rosterItems.indexOf(rosterList.rosterItems.get(i));

						if (index >= 0) {
							Contact contact = (Contact)actv5.rosterMap.get(updaterName[0]);
							contact.setLabel(updaterName[0]);
							contact.setName(updaterName[1]);
							
							albumMap15.put("personalmessage", contact.getNote());
							albumMap15.put("key", contact.getAddress());
							albumMap15.put("status", contact.getIcon());
							
							if(contact.getIcon() == R.drawable.im_available){
								albumMap15.put("statemessage", rosterList.getResources().getString(R.string.ST_ONLINE));
							}
							else if(contact.getIcon() == R.drawable.im_away){
								albumMap15.put("statemessage", rosterList.getResources().getString(R.string.ST_AWAY));
							}
							else if(contact.getIcon() == R.drawable.im_dnd){
								albumMap15.put("statemessage", rosterList.getResources().getString(R.string.ST_BUSY));
							}
							
							rosterList.rosterItems.set(index,albumMap15);
								
							((SimpleAdapter) rosterList.rosterListView.getAdapter()).notifyDataSetChanged();	
							break;
						}
					}
				}
			}
			
        break;
        case 63:
        	// Index 0 of myInfoItems holds the own-info row, which is changed in place rather than
        	// replaced.
        	HashMap myData2 = (HashMap)rosterList.myInfoItems.get(0);
			// A non-empty status message becomes " -message", an empty one clears the field to "",
			// and a null userInfo or message leaves the row as it was but still refreshes it.
			if(actv5.userInfo != null){
				if(actv5.userInfo.getStatusMessage() != null){
					if(actv5.userInfo.getStatusMessage().length() > 0){
						myData2.put("personalmessage", " -"+actv5.userInfo.getStatusMessage());
						rosterList.myInfoAdapter.notifyDataSetChanged();
						// This break leaves the switch, so the notify after the if block is not
						// run a second time.
						break;
					}
					else{
						myData2.put("personalmessage", "");
					}
				}
			}
			
			rosterList.myInfoAdapter.notifyDataSetChanged();
        break;
        case 62:	// update for own photo 
        	
        	HashMap myData = (HashMap)rosterList.myInfoItems.get(0);
			if(actv5.userInfo != null){
				if(actv5.userInfo.getAvatar() != null){
					// The avatar bytes are kept as Base64 text under "key"; with no avatar the
					// previous value stays.
					myData.put("key", new String(Base64.encode(actv5.userInfo.getAvatar())));
				}
			}
			
			rosterList.myInfoAdapter.notifyDataSetChanged();
        break;
        case 61:
        	
        	HashMap myData3 = (HashMap)rosterList.myInfoItems.get(0);
        	String[] dataset = new String[3];
        	dataset[0] = rosterList.getResources().getString(R.string.ST_ONLINE);
			dataset[1] = rosterList.getResources().getString(R.string.ST_AWAY);
			dataset[2] = rosterList.getResources().getString(R.string.ST_BUSY);
			
			int myStatus = -1;
			// Defaults to the online label, which is used when userInfo is null or its icon is
			// none of the three drawables; e.g. an im_dnd icon yields the ST_BUSY text.
			String myStateMessage = dataset[0]; 
			if(actv5.userInfo != null){
				myStatus = actv5.userInfo.getIconRes();
				switch (myStatus) {
				case R.drawable.im_available:
					myStateMessage = dataset[0];
					break;
				case R.drawable.im_away:
					myStateMessage = dataset[1];
					break;
				case R.drawable.im_dnd:
					myStateMessage = dataset[2];
					break;
				}
			}
			
			myData3.put("statemessage", myStateMessage);
			
			rosterList.myInfoAdapter.notifyDataSetChanged();
        break;
        case 20:	// place received from a contact
        	// message.obj is Object[]{sender account String, PlaceData}; any other shape throws
        	// ClassCastException into the outer catch.
        	Object[] senderAndPlace = (Object[])message.obj;
			
			PlaceData place = (PlaceData)senderAndPlace[1];
			String fromAccount = (String)senderAndPlace[0];
			
			ImmUserDbHelper dbHelper  = new ImmUserDbHelper(rosterList.getActivity());
			SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
			String[] columns = new String[1];
			columns[0] = "name";
			// Looks for a saved place with the same name; String.valueOf turns a null name into
			// the text "null" for this lookup.
			Cursor cursor = sqldb.query("MyPlace",columns," name=? ",new String[]{String.valueOf(place.getName())},null, null, null);
			// A place whose name is already stored is not saved again, no notification is posted,
			// and the return also skips super.handleMessage.
			if(cursor.getCount() > 0){
				
				cursor.close();
		    	sqldb.close();
				
				return;
			}
			ContentValues values = new ContentValues();
			values.put("name", place.getName());
			values.put("longitude", place.getLongitude());
			values.put("latitude", place.getLatitude());
			values.put("address", place.getAddress());
			values.put("phone", place.getPhone());
			
			
			if(place.getPhoto() != null){
				try{
					// The photo arrives as Base64 text and is saved as bytes; if decoding fails,
					// the place is inserted without a photo.
					byte[] photoBytes = Base64.decode(place.getPhoto().toCharArray());
					values.put("photo", photoBytes);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}

			// SQLiteDatabase.insert returns the new row id, or -1 on error; that id becomes the
			// intent action suffix and the notification id below.
			long insertedRow = sqldb.insert("MyPlace",null,values);
			
			cursor.close();
			sqldb.close();
			
			
			Map placeMap = new HashMap();
			if(place.getPhoto() != null){
				placeMap.put("icon", place.getPhoto());
			}
			else{
				placeMap.put("icon", R.drawable.pnglogo);
			}
			
			placeMap.put("name", place.getName());
			placeMap.put("pid", insertedRow);
			
			placeMap.put("longitude", place.getLongitude());
			placeMap.put("latitude", place.getLatitude());
			placeMap.put("address", place.getAddress());
			placeMap.put("phone", place.getPhone());

			
			Notification notification = new Notification();
			String action = "";


			//simple intent for notify
			Intent actionIntent = new Intent();
			actionIntent.setClassName("cynotor.sn.immnavigator",cynotor.immnavigator.PlaceMap.class.getName());
			actionIntent.putExtra("place", place);
			// A time-based action plus the row id makes each intent differ under
			// Intent.filterEquals, so PendingIntent.getActivity with flags 0 creates a new
			// PendingIntent instead of returning an earlier one that carries an older place extra.
			action = "from"+System.currentTimeMillis();

			actionIntent.setAction(action+insertedRow);
			PendingIntent contentIntent = PendingIntent.getActivity(rosterList.getActivity(), 0, actionIntent, 0);
			notification.icon = R.drawable.icon;

			notification.tickerText = rosterList.getResources().getString(R.string.NOTIFICATION_PLACERECEIVE);
			
			// The sender must be in actv5.rosterMap; its name goes into the notification text,
			// after "O " for Portuguese.
			Contact sender = (Contact) actv5.rosterMap.get(fromAccount);
			String jid = sender.getAddress();
			String senderName = sender.getName();
			String article = "";
			if(Locale.getDefault().getLanguage().equals("pt"))
			{
				article = "O ";
	        }
			

			notification.setLatestEventInfo(rosterList.getActivity(), 
					
					rosterList.getResources().getString(R.string.NOTIFICATION_PLACERECEIVE)+"-"+place.getName(), 
					
					article+senderName+" "+rosterList.getResources().getString(R.string.NOTIFICATION_SENDPROMPT), 
					contentIntent);
	        
	        // Auto-cancel removes the notification once the user taps it.
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
	
	        //send the notification
	        NotificationManager manager = (NotificationManager)rosterList.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	        // The row id, cast to int, is the notification id, so each saved place gets its own
	        // entry.
	        manager.notify( (int) insertedRow, notification);
			
        break;
        case 12:
    		// The hosting activity is finished first, then AppUtils reconnects using it; any
    		// Throwable from reconnecting is printed.
    		rosterList.getActivity().finish();
    		try{
    			AppUtils.reconnect(rosterList.getActivity());
    		}catch(Throwable ex){
    			ex.printStackTrace();
    		}
    		
			break;
        case 8:	// location request alert
        	
        	// message.obj is the requesting account, passed to the AppUtils location-request
        	// dialog.
        	String requestor = (String)message.obj;
        	try{
				AppUtils.showLocationRequestDialog(requestor,rosterList.getActivity());
			}catch(Throwable ex){
				ex.printStackTrace();
			} 
        break;
        
        case 6:	// update for avatar key
        	
        	Map albumMap = new HashMap();
			
			/** 
			 * 6
			 * String[0] = name
			 * String[1] = key
			 */
			
			String[] contacts = (String[])message.obj;
			if(contacts[0] != null){
				albumMap.put("name", contacts[0]);
				albumMap.put("key", contacts[1]);
				
				for(int i=0; i < rosterList.rosterItems.size(); i++){
					Map tempMap = (Map)rosterList.rosterItems.get(i);
					String rowName = (String)tempMap.get("name");
					if (rowName.equals(contacts[0])) {
						int index = rosterList.rosterItems.indexOf(rosterList.rosterItems.get(i));

						if (index >= 0) {
							Contact contact = (Contact)actv5.rosterMap.get(contacts[0]);
							contact.setLabel(contacts[0]);
							// The key is saved as the Contact's address, which is the field the
							// other cases copy into "key".
							contact.setAddress(contacts[1]);
							
							albumMap.put("status", contact.getIcon());	
							albumMap.put("nick", contact.getName());
							
							if(contact.getIcon() == R.drawable.im_available){
								albumMap.put("statemessage", rosterList.getResources().getString(R.string.ST_ONLINE));
							}
							else if(contact.getIcon() == R.drawable.im_away){
								albumMap.put("statemessage", rosterList.getResources().getString(R.string.ST_AWAY));
							}
							else if(contact.getIcon() == R.drawable.im_dnd){
								albumMap.put("statemessage", rosterList.getResources().getString(R.string.ST_BUSY));
							}
							// Unlike cases 13 to 15, "personalmessage" is put only when the
							// Contact has a note.
							if(contact.getNote() != null){
								albumMap.put("personalmessage", contact.getNote());
							}
							rosterList.rosterItems.set(index,albumMap);
								
							((SimpleAdapter) rosterList.rosterListView.getAdapter()).notifyDataSetChanged();	
							break;
						}
					}
				}
			}
			
        break;
        
        case 5:
        	String[] avatarparams = (String[])message.obj;
        	// avatarparams is a String[] whose index 0 is the account and index 2 is passed to
        	// showAvatarToast with the contact's name and address.
        	final String number = avatarparams[0];
        	Contact c = (Contact)actv5.rosterMap.get(number);
			String name = c.getAddress();
			String nickname= c.getName();
			AppUtils.showAvatarToast(rosterList.getActivity(), nickname, name, avatarparams[2]);
        break;
        
        case 3: // adicao de novo contato
        	Map albumMap2 = new HashMap();
			
			/** 
			 * 3
			 * message.obj = jid
			 * */
			
			albumMap2.put("name",(String)message.obj);
			// Defaults for a fresh row are the placeholder avatar, the online icon and the online
			// label.
			albumMap2.put("key", R.drawable.avatar);
			String ct = (String) RosterList.nicknames.get((String)message.obj);
			String nick = ct;
			// With no stored or an empty nickname, the text before the first "@" is used, e.g.
			// "user@host" gives "user"; an empty account makes nextToken throw into the outer
			// catch.
			if(ct==null || ct.equals(""))
			{
				StringTokenizer tokenizer = new StringTokenizer((String)message.obj, "@");
				nick = tokenizer.nextToken();
			}
			// This fixed account always shows the Traveler string, overriding the nickname found
			// above.
			if(((String)message.obj).equals("guidebot@bot.example"))
			{
				nick = rosterList.getResources().getString(R.string.Traveler);
			}
			albumMap2.put("nick", nick);
			albumMap2.put("status", R.drawable.im_available);
			albumMap2.put("statemessage", rosterList.getResources().getString(R.string.ST_ONLINE));
			
			// Set to 1 when a row with this name already exists, so 0 means the contact is added
			// as a new row.
			int isNewContact = 0;
			for(int i=0; i < rosterList.rosterItems.size(); i++){
				if (((Map)rosterList.rosterItems.get(i)).get("name").equals((String)message.obj)) {
					int index = rosterList.rosterItems.indexOf(rosterList.rosterItems.get(i));
					if (index >=0) {
						isNewContact = 1;
						break;
					}
				}
			}
			
			if(isNewContact == 0){
				// The local Contact is used for the label check below, which gives the fixed
				// account the app icon as its "key".
				Contact contact = new Contact();
				contact.setLabel((String)message.obj);
				contact.setName(nick);
				if(contact.getLabel().equals("guidebot@bot.example")){
					albumMap2.put("key", R.drawable.icon);
				}

				// The row is appended at the end of the list, with no sorting here.
				rosterList.rosterItems.add(albumMap2);
				((SimpleAdapter) rosterList.rosterListView.getAdapter()).notifyDataSetChanged();
			}
			else{
				// For an existing row, albumMap2 is filled from the stored Contact, but only the
				// adapter is refreshed; the list entry itself stays as it was.
				Contact contact = (Contact)actv5.rosterMap.get((String)message.obj);
				albumMap2.put("status", contact.getIcon());
				albumMap2.put("key", contact.getAddress());
				albumMap2.put("nick", contact.getName());
				
				if(contact.getIcon() == R.drawable.im_available){
					albumMap2.put("statemessage", rosterList.getResources().getString(R.string.ST_ONLINE));
				}
				else if(contact.getIcon() == R.drawable.im_away){
					albumMap2.put("statemessage", rosterList.getResources().getString(R.string.ST_AWAY));
				}
				else if(contact.getIcon() == R.drawable.im_dnd){
					albumMap2.put("statemessage", rosterList.getResources().getString(R.string.ST_BUSY));
				}
				
				if(contact.getNote() != null){
					albumMap2.put("personalmessage", contact.getNote());
				}
				
				((SimpleAdapter) rosterList.rosterListView.getAdapter()).notifyDataSetChanged();
			}
        break;

        case 4: // remocao de contato
			Map albumMap3 = new HashMap();
			
			/** 
			 * 4
			 * message.obj = jid
			 * */
			
			albumMap3.put("name",(String)message.obj);
			albumMap3.put("key", R.drawable.avatar);
			String nick2 = (String) RosterList.nicknames.get((String)message.obj);
			if(nick2 == null){
				nick2 = "";
			}
			albumMap3.put("nick", nick2);
			albumMap3.put("status", R.drawable.im_available);
			
			// Removes only the first row whose name equals the account, then refreshes the
			// adapter; an account with no row changes nothing.
			for(int i=0; i < RosterList.rosterItems.size(); i++){
				if (((Map)RosterList.rosterItems.get(i)).get("name").equals((String)message.obj)) {
					int index = RosterList.rosterItems.indexOf(RosterList.rosterItems.get(i));
					if (index >= 0) {
						RosterList.rosterItems.remove(index);
						((SimpleAdapter) rosterList.rosterListView.getAdapter()).notifyDataSetChanged();
						break;
					}
				}
			}
			
        break;
        }
        // Reached only when the case finished without throwing or returning early.
        super.handleMessage(message);
            
        }catch(Throwable ex){
			ex.printStackTrace();
		}
    }
}
