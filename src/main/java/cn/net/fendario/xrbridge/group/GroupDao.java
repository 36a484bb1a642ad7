/*
 * Stores the groups each signed-in user belongs to in the local "groups" table, one row per gid
 * and owner uid. Every method gets a database from the Rootdb parent and closes it (and any
 * cursor) in finally, so no connection is held between calls. Most methods catch errors, print
 * them and return 0L or null; listExclude lets them reach the caller.
 */
package cn.net.fendario.xrbridge.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.fendario.xrbridge.database.Rootdb;
import cn.net.fendario.xrbridge.entity.RespMyGroup;

import java.util.ArrayList;

public class GroupDao extends Rootdb{
	
	private static final String TABLE = "groups";

	public GroupDao(Context context) {
		super(context);
	}
	/**
	 * Returns the row id from insert, which is -1 when SQLite rejects the row, or 0L if an
	 * exception was caught.
	 */
	public long add(RespMyGroup.MyGroup group,int uid){
		SQLiteDatabase db = null;
		try{
			db = getDb();
			ContentValues val = new ContentValues();
			val.put("gid", group.gid);
			val.put("gname", group.gname);
			val.put("url", group.url);
			val.put("uid", uid);
			long res = db.insert(TABLE, null, val);
			return res;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return 0L;
	}
	
	/**
	 * Same insert as the other overload, taking the group fields directly instead of a MyGroup.
	 */
	public long add(int gid,String gname,String url,int uid){
		SQLiteDatabase db = null;
		try{
			db = getDb();
			ContentValues val = new ContentValues();
			val.put("gid", gid);
			val.put("gname", gname);
			val.put("url", url);
			val.put("uid", uid);
			long res = db.insert(TABLE, null, val);
			return res;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return 0L;
	}
	
	/**
	 * Returns an empty list when the user has no groups, but null when the query fails, so callers
	 * must check both.
	 */
	public ArrayList<RespMyGroup.MyGroup> list(int uid){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = getDb();
			String sql = "select * from "+TABLE+" where uid=?";
			cursor = db.rawQuery(sql, new String[]{uid+""});
			ArrayList<RespMyGroup.MyGroup> rs = new ArrayList<RespMyGroup.MyGroup>();
			while(cursor.moveToNext()){
				RespMyGroup.MyGroup group = cursor2MyGroup(cursor);
				rs.add(group);
			}
			return rs;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * 列出排除群组
	 */
	public ArrayList<RespMyGroup.MyGroup> listExclude(int uid,ArrayList<Integer>  excludeIds){
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = getDb();
			String sql = null;
			if(excludeIds==null||excludeIds.isEmpty()){
				sql = "select * from "+TABLE+" where uid=?";
			}else{
				// The ids are joined into the SQL text, so [3,5] gives "gid not in(3,5) and
				// uid=?"; only uid is bound as a parameter.
				StringBuffer sb = new StringBuffer();
				for(Integer id:excludeIds){
					sb.append(id).append(",");
				}
				if(sb.length()>0){
					sb.deleteCharAt(sb.length()-1);
				}
				sql = "select * from "+TABLE+" where gid not in(" + sb.toString()+") and uid=?";
			}
			cursor = db.rawQuery(sql, new String[]{uid+""});
			ArrayList<RespMyGroup.MyGroup> rs = new ArrayList<RespMyGroup.MyGroup>();
			while(cursor.moveToNext()){
				RespMyGroup.MyGroup group = cursor2MyGroup(cursor);
				rs.add(group);
			}
			return rs;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
	
	}
	
	/**
	 * Reads columns by name, so it works whatever column order the table has.
	 */
	private RespMyGroup.MyGroup cursor2MyGroup(Cursor cursor){
		RespMyGroup.MyGroup group = new RespMyGroup.MyGroup();
		group.gid = cursor.getInt(cursor.getColumnIndex("gid"));
		group.gname = cursor.getString(cursor.getColumnIndex("gname"));
		group.url = cursor.getString(cursor.getColumnIndex("url"));
		return group;
	}
	
	/**
	 * Returns the first row matching both ids, or null when none matches or the query fails.
	 */
	public RespMyGroup.MyGroup load(int gid,int uid){

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = getDb();
			String sql = "select * from "+TABLE+" where uid=? and gid=?";
			cursor = db.rawQuery(sql, new String[]{uid+"",gid+""});
			if(cursor.moveToFirst()){
				RespMyGroup.MyGroup group = null;
				group = new RespMyGroup.MyGroup();
				group.gid = cursor.getInt(cursor.getColumnIndex("gid"));
				group.gname = cursor.getString(cursor.getColumnIndex("gname"));
				group.url = cursor.getString(cursor.getColumnIndex("url"));
				return group;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return null;
	
	
	}
	/**
	 * Rewrites both url and gname for one group of one user.
	 */
	public void updateUrl(String url,String gname,int gid,int uid){
		SQLiteDatabase db = null;
		try{
			db = getDb();
			String sql = "update "+TABLE+" set url=?,gname=? where uid=? and gid=?";
			db.execSQL(sql,new String[]{url,gname,uid+"",gid+""});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	
	/**
	 * Deletes every row, for all users, not just the current one.
	 */
	public void trucateTable(){
		SQLiteDatabase db = null;
		try{
			db = getDb();
			String sql = "delete from "+TABLE;
			db.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
}
