/*
 * Chat-message store over data3_message, with each call opening and closing its own handle. add
 * inserts a Datas3 and writes the generated row id back into that object. The two
 * countUnreadByType overloads count rows with read=0 and me other than 3, either for a user
 * overall or for a user and one contact. list loads all of a user's rows into Datas3 objects, and
 * delete removes one row or all of them.
 */
package cn.net.fendario.xrbridge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.fendario.xrbridge.entity.Datas3;

import java.util.ArrayList;

public class Datas3MsgTable extends Rootdb{
	private static final String TABLE_NAME = "data3_message";
	private Context context;
	
	public Datas3MsgTable(Context context) {
		super(context);
		this.context=context;
	}
	
	public boolean add(Datas3 data) {
		boolean boo = true;
		SQLiteDatabase db = null;
		try {
			db = getDb();
			ContentValues values = new ContentValues();
			// The object's requid is stored as the contact id fid.
			values.put("fid", data.getRequid());
			// fname is declared not null in the schema, so a null name becomes "", and the
			// caller's object is changed too.
			if(data.getName() == null)
				data.setName("");
			values.put("fname", data.getName());
			values.put("time", data.getTime());
			values.put("type", data.getType());
			values.put("msg", data.getMsg());
			values.put("read", data.getRead());
			values.put("uid", data.getUid());
			
			values.put("me", data.getMe());
			values.put("img", data.getImg());
			values.put("msgid", data.getMsgid());
			values.put("pkid", data.getPkid());
			values.put("pkresult",data.getPkresult());
			values.put("pktitle", data.getPktitle());
			// A rejected insert returns -1, which then becomes the object's id; only a thrown
			// exception makes the method return false.
			long id = db.insert(TABLE_NAME, null, values);
			// A row id above Integer.MAX_VALUE would be cut to its low 32 bits here.
			data.setId(new Long(id).intValue());
		}catch (Exception e) {
			boo = false;
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.close();
			}
		}
		return boo;
	}

	/**
	 * 获取未读消息数
	 * @param uid 用户ID
	 * @param fid 联系人id
	 */
	public int countUnreadByType(int uid,String fid) {
		int count = 0;
		// Rows with me = 3 never count as unread. uid is written into the SQL text, while fid is
		// passed as a bound argument.
		String selectCount = "select count(*) from " + TABLE_NAME
				+ " where read=0"+" and me != 3"
				+ " and uid = '" + uid + "'"
				+ " and fid=?";
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getDb();
			c = db.rawQuery(selectCount, new String[]{fid});
			// count(*) yields exactly one row, so the loop reads it once and stops.
			while (c.moveToNext()) {
				count = c.getInt(0);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	
	/**
	 * 获取未读消息数
	 * 
	 * @param uid
	 *            用户ID
	 */
	public int countUnreadByType(int uid) {
		int count = 0;
		String selectCount = "select count(*) from " + TABLE_NAME
				+ " where read=0"+" and me != 3"
				+ " and uid = '" + uid + "' ";
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getDb();
			c = db.rawQuery(selectCount, null);
			while (c.moveToNext()) {
				count = c.getInt(0);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * Unlike Datas2MsgTable.getDatas2, this returns an empty list rather than null when nothing
	 * matches or an exception is caught.
	 */
	public ArrayList<Datas3> list(int uid){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<Datas3> list = new ArrayList<Datas3>();
		try {
			db = getDb();
			String sql = "select * from " + TABLE_NAME + " where uid=?  ";
			cursor = db.rawQuery(sql, new String[]{uid+""});
			while(cursor.moveToNext()){
				Datas3 data = new Datas3(cursor.getInt(cursor.getColumnIndex("id")),
						cursor.getInt(cursor.getColumnIndex("fid")),
						cursor.getInt(cursor.getColumnIndex("uid")),
						cursor.getInt(cursor.getColumnIndex("read")),
						cursor.getString(cursor.getColumnIndex("fname")),
						cursor.getString(cursor.getColumnIndex("time")),
						cursor.getString(cursor.getColumnIndex("msg")),
						cursor.getInt(cursor.getColumnIndex("me")),
						cursor.getInt(cursor.getColumnIndex("deal")),
						cursor.getInt(cursor.getColumnIndex("msgid")),
						cursor.getInt(cursor.getColumnIndex("pkid")),
						cursor.getString(cursor.getColumnIndex("pkresult")),
						cursor.getString(cursor.getColumnIndex("pktitle")),
						cursor.getString(cursor.getColumnIndex("img")));
				list.add(data);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * 根据用户，删除消息表
	 * @param tid
	 * @param uid
	 */
	public void delete(Integer tid,int uid) {
		try {
			// A null tid deletes every row of the user; otherwise only the row with that id is
			// deleted, and only if it also belongs to uid.
			if (tid == null) {
				String[] args = { uid + "" };
				delete(TABLE_NAME, " uid=? ", args);
			} else {
				String[] args = { tid + "", uid + "" };
				delete(TABLE_NAME, " id=? and uid=? ", args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
