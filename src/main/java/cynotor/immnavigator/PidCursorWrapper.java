/*
 * Wraps a cursor so that a lookup of the BaseColumns _ID column resolves to its "pid" column,
 * letting CursorAdapter, which requires an _id column, work with a pid-keyed table.
 */
package cynotor.immnavigator;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.BaseColumns;

public final class PidCursorWrapper extends CursorWrapper {

	Cursor cursor;
	public PidCursorWrapper(Cursor cur) {
		super(cur);
		this.cursor=cur;
		
	}
	public int getColumnIndexOrThrow(String columnName){
		if(columnName.equals(BaseColumns._ID)){
			return super.getColumnIndexOrThrow("pid");
		}

		return super.getColumnIndexOrThrow(columnName);
	}
	public boolean requery(){
		
		return super.requery();
	}
}
