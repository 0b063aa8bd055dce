/*
 * Handles the positive button of the status message dialog. The edited text is written to the
 * current jid's Account row and stored in userInfo. It is then sent to the session, and message 63
 * is broadcast on the roster event action so that listeners can refresh.
 */
package cynotor.immnavigator;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.widget.EditText;

final class StatusMessageSaveListener implements DialogInterface.OnClickListener 
{
	private final EditText statusEdit ;
	
	final SettingsItemClickListener parent ;
	
	StatusMessageSaveListener(SettingsItemClickListener parent, EditText statusEdit)
	{
		this.parent = parent ;
		this.statusEdit = statusEdit ;
	}
	
	public final void onClick(DialogInterface dialog, int which) 
	{
    	if(statusEdit.getText().toString()!=null)
    	{
    		String newmsg = statusEdit.getText().toString() ;
    		ImmUserDbHelper myUserDB = new ImmUserDbHelper(parent.host.getActivity()) ;
    		// A writable database is opened for this one update and closed straight after it.
    		SQLiteDatabase database = myUserDB.getWritableDatabase() ;
	    	ContentValues values = new ContentValues();
			values.put("statusmessage", newmsg) ;
			database.update("Account", values, "jid=?", new String[] {actv5.userInfo.getJid()}) ;
			database.close() ;
			actv5.userInfo.setStatusMessage(newmsg) ;
			// The database and userInfo are updated first, so if this session call throws, the
			// saved message stays changed and no broadcast is sent.
			actv5.session.setStatusText(statusEdit.getText().toString()) ;
    		Message lmessage = new Message() ;
			// The Message travels inside the broadcast Intent under the "MessageEvent" extra.
			lmessage.what = 63 ;
			Intent it = new Intent(messageEventReceiver.rosterEventAction) ;
			it.putExtra("MessageEvent", lmessage) ;
			parent.host.getActivity().sendBroadcast(it) ;
    	}
	}
}
