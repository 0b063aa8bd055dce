/*
 * Handles the Grant button of showLocationRequestDialog the same way BlockClickListener handles
 * Block, but with true in actv5.avatarMap, grant 1 in the grantlist row and SavedFlag(jid, true)
 * in the what-77 broadcast. Failures in those steps are printed and skipped before MainTabActv is
 * restarted in a cleared task. The listener does not cancel the dialog itself; AlertDialog buttons
 * dismiss it after the click.
 */
package cynotor.immnavigator;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

final class GrantClickListener implements android.content.DialogInterface.OnClickListener {
	
	private final String jid;
	private final Context context;
	
	GrantClickListener(Context c, String s){
		this.context=c;
		this.jid=s; 
	}
	
	
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The cancel applies only when tag jid and id 777 both match those the notification was
		// posted with.
		nm.cancel(jid, 777);
		
		try{
			actv5.avatarMap.put(jid, new Boolean(true));
			ImmUserDbHelper mDbHelper = new ImmUserDbHelper(context);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("jid", jid);
			cv.put("nickname", jid);
			cv.put("grant", 1);
			cv.put("userid", actv5.userInfo.getGrant());
			db.insert("grantlist", null, cv);
			db.close();
			
			
			
			Message m = new Message();
			m.what=77;
			Bundle b = new Bundle();
			b.putSerializable("data", new SavedFlag(jid, true));
			m.setData(b);

			Intent i = new Intent(messageEventReceiver.aclUpdateEventAction);
			i.putExtra("MessageEvent", m);
			context.sendBroadcast(i);
			
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		Intent in = new Intent();
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		in.setClassName("cynotor.sn.immnavigator", MainTabActv.class.getName());
		context.startActivity(in);
		
		
	}
	
}
