/*
 * Handles the Block button of showLocationRequestDialog. It cancels the notification tagged jid
 * with id 777, marks jid false in actv5.avatarMap and inserts a grantlist row with grant 0. It
 * then broadcasts a Message with what 77 carrying SavedFlag(jid, false) on
 * messageEventReceiver.aclUpdateEventAction. Failures in those steps are printed and skipped;
 * MainTabActv is then started in a cleared task and the dialog cancelled.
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

final class BlockClickListener implements android.content.DialogInterface.OnClickListener {
	
	private final String jid;
	private final Context context;
	
	BlockClickListener(Context c, String s){
		this.context=c;
		this.jid=s;
	}
	
	
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The cancel applies only when tag and id both match those the notification was posted
		// with.
		nm.cancel(jid, 777);
		try{
			
			actv5.avatarMap.put(jid, new Boolean(false));
			
			ImmUserDbHelper mDbHelper = new ImmUserDbHelper(context);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("jid", jid);
			cv.put("nickname", jid);
			cv.put("grant", 0);
			cv.put("userid", actv5.userInfo.getGrant());
			
			db.insert("grantlist", null, cv);
			db.close();
			
			
			Message m = new Message();
			m.what=77;
			Bundle b = new Bundle();
			b.putSerializable("data", new SavedFlag(jid, false));
			m.setData(b);

			Intent i = new Intent(messageEventReceiver.aclUpdateEventAction);
			i.putExtra("MessageEvent", m);
			context.sendBroadcast(i);
			
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
        
		Intent in = new Intent();
		// CLEAR_TASK together with NEW_TASK makes MainTabActv the root of a fresh task.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		in.setClassName("cynotor.sn.immnavigator", MainTabActv.class.getName());
		context.startActivity(in);
		dialog.cancel();
	}
	
	
	
	
}
