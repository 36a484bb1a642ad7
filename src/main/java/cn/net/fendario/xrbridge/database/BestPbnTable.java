/*
 * Stores and reads back one RespPbn record per pbn id in the "bestpbn" table. Each call opens its
 * own handle through the inherited getDb and closes it in finally. add writes the record's fields
 * under the given id, and load rebuilds a RespPbn from the row with that id. Exceptions are
 * printed and swallowed: add then returns 0, and load returns null, which is also its result when
 * no row matches.
 */
package cn.net.fendario.xrbridge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.fendario.xrbridge.entity.RespPbn;

public class BestPbnTable extends Rootdb{
	private static final String TABLE = "bestpbn";
	public BestPbnTable(Context context) {
		super(context);
	}
	
	/**
	 * The bestpbn id column is the primary key, so a second add for the same pbnid is rejected,
	 * and SQLiteDatabase.insert reports that as -1 rather than throwing. The result is 0 only when
	 * an exception is thrown before the insert runs.
	 */
	public long add(int pbnid,RespPbn res){
		long result = 0;
		SQLiteDatabase db = null;
		try{
			db = getDb();
			ContentValues val = new ContentValues();
			val.put("id", pbnid);
			val.put("best", res.getBest());
			val.put("pbn", res.getPbn());
			val.put("point", res.getPoint());
			val.put("dealer", res.getDealer());
			val.put("vul", res.getVul());
			// The record's index is kept in the "pos" column, and load maps it back the same way.
			val.put("pos", res.getIndex());
			val.put("total", res.getTotal());
			result = db.insert(TABLE, null, val);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	public RespPbn load(int pbnid){
		RespPbn res = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDb();
			String sql = "select * from " + TABLE + " where id=?";
			cursor = db.rawQuery(sql, new String[]{pbnid+""});
			if(cursor.moveToFirst())	{
				res = new RespPbn();
				res.setBest(cursor.getString(cursor.getColumnIndex("best")));
				res.setPbn(cursor.getString(cursor.getColumnIndex("pbn")));
				res.setPoint(cursor.getString(cursor.getColumnIndex("point")));
				res.setDealer(cursor.getString(cursor.getColumnIndex("dealer")));
				res.setVul(cursor.getString(cursor.getColumnIndex("vul")));
				res.setIndex(cursor.getInt(cursor.getColumnIndex("pos")));
				res.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
			}
		} catch(Exception e) {
			e.printStackTrace();
			res = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return res;
	}
}
