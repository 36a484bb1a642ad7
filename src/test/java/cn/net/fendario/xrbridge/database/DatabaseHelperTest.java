package cn.net.fendario.xrbridge.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.net.fendario.xrbridge.R;

/**
 * the local database has every table, with the columns, that the tables' users read and
 * write, both on a fresh install and after an upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/** Each table the code uses, then the columns its users write or read by name. */
	private static final String[][] TABLES = {
			{ "data2_message", "id", "requid", "name", "img", "time", "type", "msg", "read", "status", "uid" },
			{ "data3_message", "id", "fid", "fname", "time", "type", "msg", "read", "uid", "me", "img", "msgid", "deal",
					"pkid", "pkresult", "pktitle" },
			{ "data4_message", "id", "msgid", "requid", "name", "msg", "time", "me", "read", "uid", "gid", "gname", "gurl",
					"head", "a", "state" },
			{ "myself_message", "uid", "username", "portrait", "email", "bidsystem", "birthday", "experice", "pkwin" },
			{ "group_message", "id", "uid", "img", "creater", "lastMsg", "date", "sameDate", "unread", "type", "maxId" },
			{ "errorrec", "_id", "recorddesc", "occurtime" },
			{ "people_message", "id", "tid", "uid", "name", "msg" },
			{ "friend", "fid", "type", "fname", "url", "exp", "pin", "uid", "dl", "ls" },
			{ "group_members", "guid", "uname", "url", "exp", "pin", "uid", "gid", "lasttime" },
			{ "groups", "gid", "gname", "url", "uid" },
			{ "comment", "id", "pbnid", "commentid", "uname", "msg", "uid", "url" },
			{ "bestpbn", "id", "best", "pbn", "point", "dealer", "vul", "pos", "total" },
			{ "vip", "vip", "fid" } };

	private static List<String> columns(SQLiteDatabase db, String table) {
		List<String> names = new ArrayList<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				names.add(c.getString(c.getColumnIndex("name")));
			}
		} finally {
			// Closed in finally so a failing getString does not leave the cursor open.
			c.close();
		}
		return names;
	}

	/**
	 * Columns are checked by containment: extra columns or a different order pass, and only a
	 * listed column that is missing fails.
	 */
	private static void assertSchema(Context context) {
		Rootdb root = new Rootdb(context);
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		try {
			// The resource is a string, so it is parsed to compare with the integer user version
			// the helper set.
			assertEquals(Integer.parseInt(context.getString(R.string.db_version)), db.getVersion());
			for (String[] t : TABLES) {
				assertTrue("no table " + t[0], root.tabIsExist(t[0]));
				List<String> have = columns(db, t[0]);
				// Starts at 1 because t[0] is the table name, not a column.
				for (int i = 1; i < t.length; i++) {
					assertTrue(t[0] + " lacks " + t[i], have.contains(t[i]));
				}
			}
		} finally {
			// Closing in finally keeps a failed assertion from leaving the database open for the
			// next test.
			db.close();
		}
	}

	/** A fresh install gets every table at the version of R.string.db_version. */
	@Test
	public void freshInstallCreatesEveryTable() {
		assertSchema(RuntimeEnvironment.getApplication());
	}

	/**
	 * An install at version 12 (friend without dl/ls, no newer tables) is upgraded in place: the
	 * friend rows stay and get dl/ls 0, and the missing tables are created.
	 */
	@Test
	public void upgradeFromVersion12KeepsRowsAndAddsColumns() {
		Context context = RuntimeEnvironment.getApplication();
		// Creates the file before DatabaseHelper ever runs, so the helper meets version 12 and
		// must upgrade rather than create.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("defdb.db"), null);
		old.execSQL("CREATE TABLE friend(id integer primary key autoincrement,fid integer, type integer, fname varchar(32),"
				+ "url VARCHAR(200),exp VARCHAR(50) NULL,pin varchar(10),uid integer)");
		old.execSQL("create table myself_message (id integer PRIMARY KEY autoincrement,uid text not null,username text not null,"
				+ "portrait text ,email text ,bidsystem text ,birthday text ,experice text,pkwin text)");
		old.execSQL("insert into friend(fid,type,fname,uid) values(9,1,'north',5)");
		// Sets SQLite's user version, the number the helper compares with its own to decide on an
		// upgrade.
		old.setVersion(12);
		// Closed so the helper opens the file afresh and sees version 12.
		old.close();

		assertSchema(context);
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("select fname, dl, ls from friend where fid=9", null);
		try {
			assertTrue(c.moveToFirst());
			assertEquals("north", c.getString(0));
			// dl and ls are read as strings, so the integer default 0 of the added columns comes
			// back as "0".
			assertEquals("0", c.getString(1));
			assertEquals("0", c.getString(2));
		} finally {
			c.close();
			db.close();
		}
	}
}
