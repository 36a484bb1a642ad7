/*
 * Stores one summary row per group and user id in group_message. getGroupInfo appends all of a
 * user's rows to a list that the caller supplies. save asks HavaGroupInfo whether the row exists,
 * then either updates it through Rootdb.modify or inserts a new one. Each method opens its own
 * writable database with getDb and closes it before returning. Exceptions are printed or logged,
 * not rethrown.
 */
package cn.net.fendario.xrbridge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.net.fendario.xrbridge.entity.MsgCreater;

import java.util.ArrayList;

public class GroupTable extends Rootdb {

	/*表名-字段群id，用户id，首位图像，创建者，最后的消息，消息时间（完整），消息时间（与当前时间比较后的结果），未读消息，消息类型（群...），消息最大id*/
	private static final String TABLE_NAME = "group_message";
	

	public GroupTable(Context context) {
		super(context);
	}
	public static String getTableName(){
		return TABLE_NAME;
	}
	/**
	 * 获取群信息
	 * @param uid
	 * @param message 
	 * @return
	 */
	public ArrayList<MsgCreater> getGroupInfo(int uid,ArrayList<MsgCreater> message ){
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getDb();
			// The int uid is bound as text through uid+"", the same way every other query in these
			// tables binds it.
			cursor = db.rawQuery("select * from "+ TABLE_NAME +" where uid=? ",new String[] {uid+""});
			while(cursor.moveToNext()){
				// Columns are looked up by name, so their order in the table does not matter. The
				// argument order (img, creater, lastMsg, date, sameDate, unread, type, id, maxId)
				// must match the MsgCreater constructor.
				MsgCreater data = new MsgCreater(cursor.getString(cursor.getColumnIndex("img")),cursor.getString(cursor.getColumnIndex("creater")),
						cursor.getString(cursor.getColumnIndex("lastMsg")),cursor.getString(cursor.getColumnIndex("date")),cursor.getString(cursor.getColumnIndex("sameDate")),
						cursor.getInt(cursor.getColumnIndex("unread")),cursor.getInt(cursor.getColumnIndex("type")),cursor.getInt(cursor.getColumnIndex("id")),cursor.getInt(cursor.getColumnIndex("maxId")));
				message.add(data);
			}
		} catch (Exception e) {
			// If a row fails partway through, the rows read before it stay in the caller's list.
			e.printStackTrace();
		} finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		// Returns the same list object that was passed in, now holding the added rows.
		return message;
	}
	/**
	 * 判断有没有这个群信息
	 * @param uid
	 * @param fid
	 * @return
	 */
	public boolean HavaGroupInfo(int uid,int fid){
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getDb();
			// fid is matched against the id column, so a row is identified by the pair (uid, id).
			cursor = db.rawQuery("select * from "+ TABLE_NAME +" where uid=? and id = ?",new String[] {uid+"",fid+""});
			if(cursor.moveToNext()){
				// Returning inside try still runs the finally block, so the cursor and database
				// are closed.
				return true;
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
		// Returns false both when no row matches and when the query throws.
		return false;
	}
	/**
	 * 添加群信息
	 * @param message
	 */
	public void save(int uid, MsgCreater message) {
		if(message ==null){
			return;
		}
		// The existence check and the write that follows each open and close their own database,
		// outside any transaction.
		if(HavaGroupInfo(uid,message.getFid())){
			update(uid,message);
		}else{
			SQLiteDatabase db = null;
			try{
				db = this.getDb();
				// The order of values must match the column list in insertSql; fid is written to
				// the id column.
				Object[] obj = new Object[]{
						message.getFid(),uid,message.getImg(),message.getCreater(),message.getLastMsg(),message.getDate(),message.getSameDate(),message.getUnread(),message.getType(),message.getMaxId()
				};
				String insertSql = "insert into "+ TABLE_NAME + " (id,uid,img,creater,lastMsg,date,sameDate,unread,type,maxId) values(?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(insertSql,obj);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db!=null){
					db.close();
				}
			}	
		}
		
	}
	
	/**
	 * 更新群信息
	 * @param message
	 * @return
	 */
	public int update(int uid,MsgCreater message) {
		// Stays -1 if building the values throws. modify also returns -1 when the database update
		// fails.
		int updateCount = -1;
		try {
			ContentValues values = new ContentValues();
			// id and uid are rewritten with the same values the where clause matches on, so they
			// are unchanged.
			values.put("id",message.getFid());
			values.put("uid", uid+"");
			values.put("img",message.getImg());
			values.put("creater",message.getCreater());
			values.put("lastMsg",message.getLastMsg());
			values.put("date",message.getDate());
			values.put("sameDate",message.getSameDate());
			values.put("unread",message.getUnread());
			values.put("type",message.getType());
			values.put("maxId",message.getMaxId());
			
			// Returns the number of rows updated, which is 0 when no row matches the (id, uid)
			// pair.
			updateCount = modify(TABLE_NAME, " id=? and uid=?", new String[]{message.getFid()+"",uid+""},values);
		} catch (Exception e) {
			Log.e(TABLE_NAME, "更新失败",e);
		}
		return updateCount;
	}

}
