/*
 * Keeps data2_message rows per user. save inserts a batch with read and status set to 0 and tagged
 * with the given uid. getDatas2 reads the rows back through the inherited queryByUser, sorted on
 * time, and maps the columns by position. countUnreadByType counts rows with read=0 for the user.
 * delete removes one row or all of the user's rows through the inherited delete.
 */
package cn.net.fendario.xrbridge.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.fendario.xrbridge.entity.Datas2;

import java.util.ArrayList;

public class Datas2MsgTable extends Rootdb{
	private static final String TABLE_NAME = "data2_message";
	public Datas2MsgTable(Context context) {
		super(context);
	}

	public void save(ArrayList<Datas2> datas,int uid) {
		// A null or empty batch returns before any database handle is opened.
		if(datas == null || datas.size()<=0)return;
		SQLiteDatabase db = null;
		try {
			db = getDb();
			for (Datas2 d : datas) {
				String url = d.getImg();
				Object[] obj = new Object[] { d.getId(), d.getRequid(),
						d.getName(), url, d.getTime(),d.getType(),
						d.getMsg(), 0, 0,uid };
				String sql = "insert into "
						+ TABLE_NAME
						+ " (id,requid,name,img,time,type,msg,read,status,uid) "
						+ "values(?,?,?,?,?,?,?,?,?,?)";
				// One insert per item and no transaction: if an item throws (for example a
				// duplicate text id), the loop stops and the items before it stay stored.
				db.execSQL(sql, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	public ArrayList<Datas2> getDatas2(int uid){
		ArrayList<Datas2> Datas2List = new ArrayList<Datas2>();
		// Each array follows the table's column order: 0 id, 1 requid, 2 name, 3 img, 4 time, 5
		// type, 6 msg, 7 read, 8 status. The time value fills both time and date.
		ArrayList<String[]> strings = queryByUser(TABLE_NAME,uid + "", "time", true);
		if (strings != null && strings.size() > 0) {
			for(String s[] : strings){
				Datas2 d = new Datas2();
				d.setId(Integer.valueOf(s[0]));
				d.setRequid(Integer.valueOf(s[1]));
				d.setName(s[2]);
				d.setImg(s[3]);
				d.setTime(s[4]);
				d.setType(Integer.valueOf(s[5]));
				d.setMsg(s[6]);
				d.setRead(Integer.valueOf(s[7]));
				d.setStatus(Integer.valueOf(s[8]));
				d.setDate(s[4]);
				Datas2List.add(d);
			}
			return Datas2List;
		}
		// Callers get null, not an empty list, when the user has no rows or the query returns
		// null.
		return null;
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
				+ " where read=0" + " and uid = '" + uid + "'";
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
	 * 根据用户，删除消息表
	 * @param tid
	 * @param uid
	 */
	public void delete(Integer tid,int uid) {
		// A null tid deletes every row of the user; otherwise only the row with that id is
		// deleted, and only if it also belongs to uid.
		try {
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
