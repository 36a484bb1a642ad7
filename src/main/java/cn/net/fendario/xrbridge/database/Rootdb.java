package cn.net.fendario.xrbridge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Base class for the tables. Each method opens the database and closes it before returning, so no
 * connection is kept between calls.
 */
public class Rootdb {

	public DatabaseHelper dbhelper = null;
	/**
	 * 创建数据库的上下文
	 */
	protected Context context = null;
	
	public Rootdb(Context context){
		this.context = context;
	}
	
	public DatabaseHelper getHelper(){
		// While dbhelper is null, every call builds a new DatabaseHelper.
		return this.dbhelper == null ? new DatabaseHelper(this.context) : this.dbhelper;
	}
	public SQLiteDatabase getDb(){
		// The writable database is used for reads as well as writes.
		return this.getHelper().getWritableDatabase();
	}
	/**
	 * 创建数据
	 * @param tableName
	 * @param values
	 */
	public long create(String tableName , ContentValues values )throws Exception{
		SQLiteDatabase db = null;
		long r;
		try{
			db =this.getDb();
			r = db.insert(tableName, null, values);
			// insert() reports failure as -1 instead of throwing, so it is turned into an
			// exception for the caller.
			if(r==-1){
				throw new RuntimeException();
			}
		}catch(Exception e){
			// The exception is rethrown, and the finally block still closes the database.
			throw e;
		}finally{
			closeDb(db);
		}
		return r;
	}
	
	/**
	 * 删除数据
	 * @param tableName
	 * @param keyName
	 * @param id
	 * @return
	 */
	public int delete( String tableName , String keyName , int id ){
		SQLiteDatabase db = null;
		int r;
		try {
			db = this.getDb();
			// A null key name deletes every row in the table.
			if(keyName==null){
				r = db.delete(tableName, null, null);
			}else{
				r = db.delete(tableName, keyName+"=?", new String[]{String.valueOf(id)});
			}
		} catch (Exception e) {
			// -1 marks a failure, so it cannot be confused with 0 rows deleted.
			return -1;
		}finally{
			closeDb(db);
		}
		return r;
	}
	/**
	 * 删除数据
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int delete(String tableName , String whereClause, String[] whereArgs){
		SQLiteDatabase db = null;
		int r;
		try {
			db = this.getDb();
			// A null where clause deletes every row in the table.
			if(whereClause == null){
				r = db.delete(tableName, null, null);
			}else{
				r = db.delete(tableName, whereClause, whereArgs);
			}
		} catch (Exception e) {
			return -1;
		}finally{
			closeDb(db);
		}
		return r;
	}
	
	/**
	 * Errors are caught and logged, not thrown, so the result is -1 on failure and the number of
	 * updated rows otherwise.
	 */
	public int modify(String tableName , String condition, String[] conditionValue ,ContentValues values ) throws Exception{
		SQLiteDatabase db = null;
		int r = -1;
		try {
			db = this.getDb();
			r = db.update(tableName, values , condition, conditionValue);
		} catch (Exception e) {
			// Concatenation turns a null message into the text "null" so the log call always gets
			// a string.
			Log.e("修改数据出错", e.getMessage()+"");
		}finally{
			closeDb(db);
		}
		return r;
	}

	/***************************************************************************************
	 * 从一张表里查询所有的信息
	 * 
	 * @param tableName
	 *            表名
	 * @return ArrayList<String[]>
	 * 
	 ****************************************************************************************/
	public ArrayList<String[]> queryAll(String tableName) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = this.getDb();
			c = db.query(tableName, null, null, null, null, null, null);
			// The list is built before the finally block closes the cursor. Null is returned only
			// on failure.
			return converCursorToList(c);
		} catch (Exception e) {
			Log.e("查询数据出错", e.getMessage()+"");
		}finally{
			if(c!=null){
				c.close();
			}
			closeDb(db);
		}
		return null;
	}

	/***************************************************************************************
	 * 查询数据 从一张表里查询所有的信息
	 * 
	 * @param tableName
	 *            表名
	 * @param orderBy
	 *            排序字段
	 * @param isDesc
	 *            是否为降序（true）还是升序（false）
	 * @return ArrayList<String[]>
	 * 
	 ****************************************************************************************/
	public ArrayList<String[]> query(String tableName, String orderBy, boolean isDesc) {
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<String []> result = null;
		try {
			db = this.getDb();
			// orderBy must not be null: concatenation makes it the text "null", the query fails
			// and null is returned.
			c = db.query(tableName, null, null, null, null, null, orderBy + ((isDesc) ? " desc" : ""));
			result = converCursorToList(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return result;
	}
	/************************************************************************************************
	 * 查询某个用户的所有数据
	 * 
	 * @param tableName
	 *            表名
	 * @param uid
	 *            用户id
	 * @param orderBy
	 *            排序的字段
	 * @param isDesc
	 *            是否逆序
	 * @return ArrayList<String[]>
	 * 
	 * 
	 ************************************************************************************************/
	public ArrayList<String[]> queryByUser(String tableName, String uid, String orderBy, boolean isDesc) {
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<String[]> result = null;
		// tableName and orderBy are spliced into the SQL text and only uid is bound, so they must
		// be plain table and column names.
		String query = "select * from " +tableName + " where uid = ? order by " + orderBy + (isDesc ? " desc" : "");
		try {
			db = this.getDb();
			c = db.rawQuery(query, new String[]{String.valueOf(uid)});
			result = converCursorToList(c);
		} catch (Exception e) {
			// Null on failure, but an empty list when no row matches.
			e.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return result;
	}
	/***************************************************************************************
	 * 从一张表里查询所有符合条件值的的信息
	 * columns,	A list of which columns to return. Passing null will return all columns, which is discouraged to prevent reading data from storage that isn't going to be used.
	 * selection,	A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE itself). Passing null will return all rows for the given table.
	 * selectionArgs,	You may include ?s in selection, which will be replaced by the values from selectionArgs, in order that they appear in the selection. The values will be bound as Strings.
	 * groupBy,	A filter declaring how to group rows, formatted as an SQL GROUP BY clause (excluding the GROUP BY itself). Passing null will cause the rows to not be grouped.
	 * having,	A filter declare which row groups to include in the cursor, if row grouping is being used, formatted as an SQL HAVING clause (excluding the HAVING itself). Passing null will cause all row groups to be included, and is required when row grouping is not being used.
	 * orderBy,	How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, which may be unordered.
	 * 
	 * @param tableName
	 *            表名
	 * @return ArrayList<String[]>
	 * 
	 ****************************************************************************************/
	public ArrayList<String[]> query(String tableName, String[] columns, String selection, 
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<String []> result = null;
		try {
			db = this.getDb();
			c = db.query(tableName, columns, selection, selectionArgs, groupBy, having,orderBy);
			result = converCursorToList(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return result;
	}
	/************************************************************************************************
	 * 将游标cursor对象里数据转换成List<String[]>存ArrayList中,每行的数据放在一个String[]中 .
	 * 
	 * @param cursor
	 * @return
	 * 
	 ************************************************************************************************/
	public static ArrayList<String[]> converCursorToList(Cursor cursor){
		ArrayList<String []> result = new ArrayList<String []>() ;
		// Reads from the cursor's current position to the end and leaves closing the cursor to the
		// caller.
		while(cursor.moveToNext()){
			String [] t = new String[cursor.getColumnCount()];
			for (int i = 0 ,len = cursor.getColumnCount() ; i<len ;i++ ){
				// Every column is read as text, with numbers converted to strings and a SQL NULL
				// kept as null.
				t[i] = cursor.getString(i);
			}
			result.add(t);	
		}
	    return result;
	}
	public void closeDb(SQLiteDatabase db){
		// Skips a database that is already closed, so calling this twice is harmless.
		if(db!=null && db.isOpen()){
			db.close();
		}
	}
	/****
	 * 判断表是否存在
	 * @param tabName
	 * @return
	 */
	public boolean tabIsExist(String tabName){
		boolean result = false;
		// A null name gives false without opening the database.
		if (tabName == null) {
		return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getDb();
			// count(*) always returns exactly one row. The name is compared after trimming spaces
			// at both ends.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
			cursor = db.rawQuery(sql, new String[]{tabName.trim()});
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
			if (count > 0) {
			result = true;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
			}
			closeDb(db);
		}
		return result;
	}
}
