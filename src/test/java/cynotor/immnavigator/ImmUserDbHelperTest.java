/*
 * Checks ImmUserDbHelper's schema: a new database holds exactly four tables, and onUpgrade brings
 * a version 1 or version 2 schema to those same four.
 */
package cynotor.immnavigator;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImmUserDbHelperTest {

	private static Set<String> tables(SQLiteDatabase db) {
		Set<String> names = new TreeSet<String>();
		// The android_ and sqlite_ tables belong to the platform and to SQLite rather than to the
		// helper, so they are left out. The TreeSet sorts the names for comparison.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android_%' AND name NOT LIKE 'sqlite_%'", null);
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		return names;
	}

	@Test
	public void createsTheFourTables() {
		SQLiteDatabase db = new ImmUserDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("Account", "MyPlace", "grantlist", "notifylist")), tables(db));
		db.close();
	}

	@Test
	public void upgradesFromVersionsOneAndTwo() {
		ImmUserDbHelper helper = new ImmUserDbHelper(RuntimeEnvironment.getApplication());
		for (int from = 1; from <= 2; from++) {
			// create(null) opens an empty in-memory database, so each old schema is built from
			// nothing and the helper's own file is never touched.
			SQLiteDatabase db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE grantlist (jid TEXT NOT NULL, nickname TEXT, grant INTEGER,userid INTEGER);");
			db.execSQL("CREATE TABLE Account (userid INTEGER PRIMARY KEY,jid TEXT NOT NULL UNIQUE, nickname TEXT,avatar BLOB,frequence Integer,statusmessage TEXT);");
			// Version 1 starts with two tables and version 2 with three; the upgrade must reach
			// four from either.
			if (from == 2)
				db.execSQL("CREATE TABLE MyPlace (pid INTEGER PRIMARY KEY,name TEXT NOT NULL, address TEXT,phone TEXT,photo BLOB,longitude REAL,latitude REAL);");
			helper.onUpgrade(db, from, 3);
			assertEquals("from " + from, 4, tables(db).size());
			db.close();
		}
	}
}
