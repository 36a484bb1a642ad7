/*
 * Wraps an Android SQLite helper bound to one fixed database file, with a version code supplied by
 * the caller. Each data method lazily opens a writable handle and caches it in a field. The helper
 * itself creates no tables; callers pass their own DDL to createTable, then insert, update, query
 * or delete by table name and a single key column. On a version change every user table is
 * dropped.
 */
package com.caltario.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class DatabaseHelperUtil  extends SQLiteOpenHelper{


	/**
	 * Cached handle shared by all methods; it is reopened whenever it is null or has been closed.
	 */
	private SQLiteDatabase db;
	
	private static final String defaultDB_Name = "defdb.db";
	
	public static String getDefaultdbName(){
		return defaultDB_Name;
	}
	
	/**
	 * A versionCode above the one stored in the file triggers onUpgrade when the database is first
	 * opened.
	 */
	public DatabaseHelperUtil(Context context,int versionCode) 
	{   
		//父类的构造函数
		super(context, defaultDB_Name, null, versionCode);   
	}  
	
	//创建数据库
	@Override
	public void onCreate(SQLiteDatabase db) 
	{   
		//初始化变量db
		this.db =db;   
	}  
	

	/**
	 * 获取默认数据库路径
	 * @param context
	 * @return
	 */
	public File getDefaultDBFile(Context context){
		
	    // Only resolves the path; the file may not exist yet.
	    File dbfile = context.getDatabasePath(DatabaseHelperUtil.getDefaultdbName());//获取数据库文件路径
	    
	    return dbfile;
	}
	
	
	public boolean createTable(String[] createTableSQL)
	{  
		
		boolean flag = false;
		
		try{
			
			// getWritableDatabase creates or upgrades the file as needed before any statement
			// runs.
			if(db==null||db.isOpen()==false){
				 db = this.getWritableDatabase();
			}
									
			// Statements run in array order outside a transaction, so a failure leaves earlier
			// tables created, skips the rest and returns false.
			for(String ts:createTableSQL){
				 db.execSQL(ts); 
			}
			flag=true;
			
		}catch (SQLException e) {
			Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0771\ufffd\ufffd\ufffd\ufffd", e.getMessage());
			e.printStackTrace();
		}catch (NullPointerException e) {
			Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0771\ufffd\ufffd\ufffd\ufffd-\ufffd\ufffd\u0237\ufffd\ufffdContext\ufffd\u01f7\ufffd\ufffd\ufffd\u0427", e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			Log.e("\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd-E", e.getMessage());
			e.printStackTrace();
		}
		
		return flag;
	}   
	 


	/**
	 * 新增数据
	 * @param tableName
	 * @param cv
	 * @return
	 */
	public long insert(String tableName,ContentValues cv) throws Exception
	{  
		
		try{
			 
			if(db==null||db.isOpen()==false){
				db = this.getWritableDatabase();
			}
			// SQLiteDatabase.insert reports failure as -1 instead of throwing, so it is turned
			// into an exception here.
			long row = db.insert(tableName, null, cv);
			if(row==-1){
			   throw new RuntimeException();
			}
			return row;
			
		}catch (Exception e) {
			e.printStackTrace();
			// The exception is rethrown after printing, so callers see the original failure.
			throw e;
		}
	}  
	
	/**
	 * 修改数据
	 * @param tableName
	 * @param pkName
	 * @param pkValue
	 * @param cv
	 * @return
	 */
	public int modify(String tableName,String pkName,int pkValue,ContentValues cv){  
	        
		if(db==null||db.isOpen()==false){
			db = this.getWritableDatabase();
		}
		
		int flag = -1;
			try{
				
				// Returns the number of rows updated, 0 when no row has that key, and -1 only when
				// an exception was caught.
				flag = db.update(tableName, cv, pkName + "=?", new String[]{String.valueOf(pkValue)});
				
			}catch (Exception e) {
			
				Log.e("\ufffd\u07b8\ufffd\ufffd\ufffd\u0773\ufffd\ufffd", e.getMessage());
			}

			return flag;
	}   

	/**
	 * 查询，返回list
	 * 
	 * @param tableName
	 * @return
	 */
	public ArrayList<String[]> query(String tableName) {

		if (db == null || db.isOpen() == false) {
			db = this.getWritableDatabase();
		}
		// 遍历数据表的所有数据
		Cursor c = null;
		ArrayList<String[]> list = null;
		try {
			// Null arguments select every column and every row, in unspecified order.
			c = db.query(tableName, null, null, null, null, null, null);

			list = converCursorToList(c);

		} catch (Exception e) {
			Log.e("\ufffd\ufffd\u046f\ufffd\ufffd\u0773\ufffd\ufffd", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Null means the query failed; an empty list means the table had no rows.
		return list;
	}

	public static ArrayList<String[]> converCursorToList(Cursor cursor) {
		ArrayList<String[]> result = new ArrayList<String[]>();
		// Each row becomes one string array in column order, with getString giving null for NULL
		// cells.
		while (cursor.moveToNext()) {
			String[] str = new String[cursor.getColumnCount()];
			for (int i = 0; i < cursor.getColumnCount(); i++)
				str[i] = cursor.getString(i);
			result.add(str);
		}
		return result;
	}


	
	/**
	 * 删除 int pkValue
	 * @param tableName 删除表
	 * @param pkName 删除条件主键名称
	 * @param pkValue //主键值
	 * @return
	 */

	public int del(String tableName,String pkName,Integer pkValue)
	{     
		if(db==null||db.isOpen()==false){
			db = this.getWritableDatabase();
		}
		
		 try{
			   
			   // A null key name deletes every row in the table; otherwise only rows whose key
			   // equals pkValue are removed.
			   return pkName==null?db.delete(tableName, null, null):db.delete(tableName,pkName + "=?", new String[]{String.valueOf(pkValue)});  

		 }catch (Exception e) {
			 e.printStackTrace(); 
			 try{
				 return -1;  
			 }catch (Exception e1) {
				 return -1;  
			 }
		}
	} 
	
	
	
	/**
	 * 交易结束关闭连接
	 */
	@Override
	public void close() {
		// Closes only the cached handle, which a later call reopens on demand.
		if (null != db && db.isOpen()) {     
			db.close();     
		} 
	}
	
	
	/**
	 * 升级，删除所有的表
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Lists user tables only, leaving out the internal autoincrement and locale tables.
		String sql = "select name from sqlite_master where type='table' and name!='sqlite_sequence' and name!='android_metadata' order by name;";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			String tablename = c.getString(0);
			Log.e("\ufffd\ufffd\ufffd\ufffd-----------", tablename+","+oldVersion+"->"+newVersion);
			String dropsql = "drop table if exists '" + tablename + "'";
			// Tables are dropped but not recreated, so callers must run createTable again after an
			// upgrade.
			db.execSQL(dropsql);
		}
		c.close();
	}
	
}
