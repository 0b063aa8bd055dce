/*
 * Saves the refresh interval chosen in the settings frequency list. The interval goes to the
 * current jid's Account row and to userInfo's timeout, and then the dialog closes.
 */
package cynotor.immnavigator;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

final class FrequencyClickListener implements DialogInterface.OnClickListener 
{
	final SettingsItemClickListener parent ;
	
	FrequencyClickListener(SettingsItemClickListener parent)
	{
		this.parent = parent ;
	}
	
	public final void onClick(DialogInterface dialog, int which) 
	{
		ImmUserDbHelper myUserDB = new ImmUserDbHelper(parent.host.getActivity()) ;
		SQLiteDatabase database = myUserDB.getWritableDatabase() ;
		// The list starts at 3 seconds and then goes up in 5-second steps, so index 0 is handled
		// apart from the formula.
		if(which==0)
		{
			ContentValues values = new ContentValues() ;
			values.put("frequence", 3000) ;
			database.update("Account", values, "jid=?", new String[] {actv5.userInfo.getJid()}) ;
			actv5.userInfo.setTimeout(3000) ;
		}
		else
		{
			ContentValues values = new ContentValues() ;
			// For example, which = 4 gives 4 * 5 * 1000 = 20000 ms, which matches the "20 sec"
			// entry.
			values.put("frequence", which*5*1000) ;
			database.update("Account", values, "jid=?", new String[] {actv5.userInfo.getJid()}) ;
			actv5.userInfo.setTimeout(which*5*1000) ;
		}
		database.close() ;
		dialog.dismiss() ;
	}
}
