package cn.net.fendario.xrbridge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.fendario.xrbridge.entity.GroupMsg;

import java.util.ArrayList;

/**
 * Group chat messages kept on the device, one row per message (or time marker, me 3) per user
 * uid and group gid. state is 0 while the user is in the group and 1 after he has left it.
 */
public class Datas4MsgTable extends Rootdb{
	private static final String TABLE_NAME = "data4_message";

	public Datas4MsgTable(Context context) {
		super(context);
	}

	public static String getTableName(){
		return TABLE_NAME;
	}

	/**
	 * Inserts one message and writes the generated row id back into data.Id. The return value is
	 * false when the insert fails.
	 */
	public boolean add(GroupMsg data) {
		boolean boo = true;
		SQLiteDatabase db = null;
		try {
			db = getDb();
			ContentValues values = new ContentValues();
			values.put("msgid", data.msgid);
			values.put("requid", data.requid);
			values.put("name", data.name == null ? "" : data.name);
			values.put("msg", data.msg == null ? "" : data.msg);
			values.put("time", data.time);
			values.put("me", data.me);
			values.put("read", data.read);
			values.put("uid", data.uid);
			values.put("gid", data.gid);
			values.put("gname", data.gname);
			values.put("gurl", data.gurl);
			values.put("head", data.head);
			values.put("a", data.a);
			values.put("state", 0);
			long id = db.insert(TABLE_NAME, null, values);
			if (id == -1) {
				boo = false;
			}
			data.Id = (int) id;
		} catch (Exception e) {
			boo = false;
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return boo;
	}

	/**
	 * Returns count messages of group gid for uid, skipping offset of them, in the order they
	 * were stored, or newest first when desc is true. The list is empty, not null, when there are
	 * none or when the query fails.
	 */
	public ArrayList<GroupMsg> list(int uid, int gid, int offset, int count, boolean desc) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<GroupMsg> list = new ArrayList<GroupMsg>();
		try {
			db = getDb();
			String sql = "select * from " + TABLE_NAME + " where uid=? and gid=? order by id"
					+ (desc ? " desc" : "") + " limit ? offset ?";
			cursor = db.rawQuery(sql, new String[] { uid + "", gid + "", count + "", offset + "" });
			while (cursor.moveToNext()) {
				GroupMsg data = new GroupMsg();
				data.Id = cursor.getInt(cursor.getColumnIndex("id"));
				data.msgid = cursor.getInt(cursor.getColumnIndex("msgid"));
				data.requid = cursor.getInt(cursor.getColumnIndex("requid"));
				data.name = cursor.getString(cursor.getColumnIndex("name"));
				data.msg = cursor.getString(cursor.getColumnIndex("msg"));
				data.time = cursor.getString(cursor.getColumnIndex("time"));
				data.me = cursor.getInt(cursor.getColumnIndex("me"));
				data.read = cursor.getInt(cursor.getColumnIndex("read"));
				data.uid = cursor.getInt(cursor.getColumnIndex("uid"));
				data.gid = cursor.getInt(cursor.getColumnIndex("gid"));
				data.gname = cursor.getString(cursor.getColumnIndex("gname"));
				data.gurl = cursor.getString(cursor.getColumnIndex("gurl"));
				data.head = cursor.getString(cursor.getColumnIndex("head"));
				data.a = cursor.getString(cursor.getColumnIndex("a"));
				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDb(db);
		}
		return list;
	}

	/**
	 * Marks every message of group gid for uid as read.
	 */
	public void updateRead(int uid, int gid) {
		try {
			ContentValues values = new ContentValues();
			values.put("read", 1);
			modify(TABLE_NAME, "uid=? and gid=?", new String[] { uid + "", gid + "" }, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the state of every message of group gid for uid (1: the user has left the group).
	 */
	public void updateState(int uid, int gid, int state) {
		try {
			ContentValues values = new ContentValues();
			values.put("state", state);
			modify(TABLE_NAME, "uid=? and gid=?", new String[] { uid + "", gid + "" }, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除一条消息
	 * @param id 行id
	 */
	public void delete(int id) {
		delete(TABLE_NAME, "id", id);
	}
}
