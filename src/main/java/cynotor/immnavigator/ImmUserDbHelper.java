/*
 * Creates and migrates the local SQLite database "immuser" at schema version 3, which holds
 * granted contacts, accounts, saved places and a notify list. SQLiteOpenHelper calls onCreate when
 * no database exists yet and onUpgrade when the stored version is lower; each upgrade branch adds
 * only the tables that the old version lacks.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ImmUserDbHelper extends SQLiteOpenHelper {
	public ImmUserDbHelper(Context ctx) {
		// The version passed here must match the highest newVersion handled in onUpgrade, or
		// databases opened at an older version get no new tables.
		super(ctx, "immuser", null, 3);
	}

	/**
	 * Builds the whole version-3 schema at once; the unique indexes let each (userid, jid) pair
	 * appear at most once in grantlist and in notifylist, so inserting a duplicate pair fails.
	 */
	public final void onCreate(SQLiteDatabase sqlitedatabase) {
		sqlitedatabase
				.execSQL("CREATE TABLE grantlist (jid TEXT NOT NULL, nickname TEXT, grant INTEGER,userid INTEGER);");
		sqlitedatabase
				.execSQL("CREATE TABLE Account (userid INTEGER PRIMARY KEY,jid TEXT NOT NULL UNIQUE, nickname TEXT,avatar BLOB,frequence Integer,statusmessage TEXT);");
		sqlitedatabase
				.execSQL("create UNIQUE index acc_idx on grantlist (userid,jid asc);");
		sqlitedatabase
				.execSQL("CREATE TABLE MyPlace (pid INTEGER PRIMARY KEY,name TEXT NOT NULL, address TEXT,phone TEXT,photo BLOB,longitude REAL,latitude REAL);");
		sqlitedatabase
				.execSQL("create index place_idx on MyPlace (pid,name asc);");
		sqlitedatabase
				.execSQL("CREATE TABLE notifylist (jid TEXT NOT NULL, nickname TEXT, userid INTEGER);");
		sqlitedatabase
				.execSQL("create UNIQUE index notify_idx on notifylist (userid,jid asc);");
	}

	/**
	 * Matches exact (old, new) pairs: 1 to 2 adds MyPlace, 1 to 3 adds MyPlace and notifylist, 2
	 * to 3 adds notifylist; any other pair changes nothing.
	 */
	public final void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
		if (oldVersion == 1 && newVersion == 2) {
			sqlitedatabase
					.execSQL("CREATE TABLE MyPlace (pid INTEGER PRIMARY KEY,name TEXT NOT NULL, address TEXT,phone TEXT,photo BLOB,longitude REAL,latitude REAL);");
			sqlitedatabase
					.execSQL("create index place_idx on MyPlace (pid,name asc);");

		} else if (oldVersion == 1 && newVersion == 3) {
			sqlitedatabase
					.execSQL("CREATE TABLE MyPlace (pid INTEGER PRIMARY KEY,name TEXT NOT NULL, address TEXT,phone TEXT,photo BLOB,longitude REAL,latitude REAL);");
			sqlitedatabase
					.execSQL("create index place_idx on MyPlace (pid,name asc);");
			sqlitedatabase
					.execSQL("CREATE TABLE notifylist (jid TEXT NOT NULL, nickname TEXT, userid INTEGER);");
			sqlitedatabase
					.execSQL("create UNIQUE index notify_idx on notifylist (userid,jid asc);");

		} else if (oldVersion == 2 && newVersion == 3) {

			sqlitedatabase
					.execSQL("CREATE TABLE notifylist (jid TEXT NOT NULL, nickname TEXT, userid INTEGER);");
			sqlitedatabase
					.execSQL("create UNIQUE index notify_idx on notifylist (userid,jid asc);");

		}

	}
}
