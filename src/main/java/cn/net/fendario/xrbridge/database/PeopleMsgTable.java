/*
 * Stores group member entries in people_message, each row holding tid, uid, name and msg. Every
 * read and delete is scoped by uid: deleteByTid and list filter on both tid and uid, and listByTid
 * collects the distinct tid values for one uid. Each method opens and closes its own database.
 * Failures are printed and become an empty list or false, not an exception.
 */
package cn.net.fendario.xrbridge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.net.fendario.xrbridge.entity.PeopleMsg;

import java.util.ArrayList;

public class PeopleMsgTable extends Rootdb {

	private static final String TABLE_NAME = "people_message";
	
	public PeopleMsgTable(Context context) {
		super(context);
	}
	public static String getTableName(){
		return TABLE_NAME;
	}
	/**
	 * 删除
	 * @param tid
	 */
	public void deleteByTid(int tid,int uid){
		try{
			// Removes every row for this (tid, uid) pair. The -1 that Rootdb.delete returns on
			// failure is ignored here.
			String whereClause = " tid=? and uid=? ";String[] whereArgs = new String[]{tid +"",uid +""};
			delete(TABLE_NAME, whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * 查询群成员列表
	 * @param uid
	 * @param tid
	 * @return
	 */
	public ArrayList<PeopleMsg> list(int tid,int uid){
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList<PeopleMsg> arrayList = new ArrayList<PeopleMsg>();
		try {
			db = getDb();
			cursor = db.rawQuery("select * from "+ TABLE_NAME +" where tid=? and uid=? order by id ",new String[] {tid+"",uid+""});
			while(cursor.moveToNext()){
				// The row's id column is not passed to PeopleMsg; only tid, uid, name and msg are
				// read.
				PeopleMsg data = new PeopleMsg(cursor.getInt(cursor.getColumnIndex("tid")),cursor.getInt(cursor.getColumnIndex("uid")),
						cursor.getString(cursor.getColumnIndex("name")),cursor.getString(cursor.getColumnIndex("msg")));
				arrayList.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return arrayList;
	}
	/**
	 * 群成员列表
	 * @param uid
	 * @return
	 */
	public ArrayList<Integer> listByTid(int uid){
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		try {
			db = getDb();
			// group by returns each tid once; for example, rows with tid 5, 5 and 7 give [5, 7].
			cursor = db.rawQuery("select tid from "+ TABLE_NAME +"  where  uid=? group by tid",new String[] {uid+""});
			while(cursor.moveToNext()){
				arrayList.add(cursor.getInt(cursor.getColumnIndex("tid")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return arrayList;
	}
	public boolean add(PeopleMsg pmsg){
		SQLiteDatabase db = null;
		try{
			db = getDb();
			ContentValues cv = new ContentValues();
			cv.put("tid",pmsg.getTid());
			// A null name is replaced with "" on the caller's own object before it is inserted.
			if(pmsg.name==null){
				pmsg.setName("");
			}
			cv.put("name",pmsg.name);
			cv.put("msg",pmsg.msg);
			cv.put("uid",pmsg.uid);
			// SQLiteDatabase.insert signals failure by returning -1 instead of throwing. That -1
			// is then stored in pmsg.Id and the method still returns true.
			long l = db.insert(TABLE_NAME, null, cv);
			// The long row id is narrowed to int when it is stored.
			pmsg.Id = new Long(l).intValue();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	/**
	 * 插入群信息
	 * @param uid
	 * @param tid
	 * @param name
	 * @param msg
	 * @return
	 */
	public boolean add(int uid,int tid,String name,String msg){
		
		SQLiteDatabase db = null;
		try{
			db = getDb();
			ContentValues cv = new ContentValues();
			cv.put("tid",tid);
			
			// Unlike the other add, a null name is passed through unchanged here.
			cv.put("name",name);
			cv.put("msg",msg);
			cv.put("uid",uid);
			long l = db.insert(TABLE_NAME, null, cv);
			// The new row id is only logged and is not returned to the caller.
			Log.i("peoplecreate", new Long(l).intValue()+"");
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	

}
