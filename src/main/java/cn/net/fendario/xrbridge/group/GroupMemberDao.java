/*
 * Keeps a local copy of group members in the "group_members" table, scoped by owner uid and gid,
 * with guid holding the member's own user id. Each method opens a database from Rootdb and closes
 * it in finally. getLastTime gives the newest lasttime stored for a group, which callers can use
 * alongside add for syncing members.
 */
package cn.net.fendario.xrbridge.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.fendario.xrbridge.database.Rootdb;
import cn.net.fendario.xrbridge.entity.RespGroupGinfo;

import java.util.ArrayList;

public class GroupMemberDao extends Rootdb{

	private static final String TABLE = "group_members";
	public GroupMemberDao(Context context) {
		super(context);
	}
	
	/**
	 * The member's uid goes into guid, while uid is the owner of this local copy.
	 */
	public long add(RespGroupGinfo.GroupMember gm,int uid,int gid,int lasttime){
		SQLiteDatabase db = null;
		try{
			db = getDb();
			ContentValues val = new ContentValues();
			val.put("guid", gm.uid);
			val.put("uname", gm.uname);
			val.put("url", gm.url);
			val.put("exp", gm.exp);
			val.put("pin", gm.pin);
			val.put("uid", uid);
			val.put("gid", gid);
			val.put("lasttime", lasttime);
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
	 * Removes a member only from the given group and owner.
	 */
	public void delete(int guid,int gid,int uid){
		SQLiteDatabase db = null;
		try{
			db = getDb();
			String sql = "delete from "+TABLE+" where guid=? and gid=? and uid=?";
			db.execSQL(sql,new Object[]{guid,gid,uid});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
		
	/**
	 * An aggregate query always returns one row, so the moveToFirst branch runs even when the
	 * group has no stored members. Errors are not caught here.
	 */
	public int getLastTime(int gid,int uid){
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
		
		db = getDb();
		String sql = "select max(lasttime) as lasttime from "+TABLE+" where gid=? and uid=?";
		c = db.rawQuery(sql, new String[]{gid+"",uid+""});
		if(c.moveToFirst()){
			return c.getInt(c.getColumnIndex("lasttime"));
		}
		return 0;
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
		
	}
	
	/**
	 * Ordered by pin so members come out alphabetically; returns an empty list when none match.
	 */
	public ArrayList<RespGroupGinfo.GroupMember> list(int gid,int uid){
		ArrayList<RespGroupGinfo.GroupMember> rs = new ArrayList<RespGroupGinfo.GroupMember>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
		
			db = getDb();
			String sql = "select * from "+TABLE+" where gid=? and uid=? order by pin";
			c = db.rawQuery(sql, new String[]{gid+"",uid+""});
			while(c.moveToNext()){
				RespGroupGinfo.GroupMember gm = new RespGroupGinfo.GroupMember();
				gm.uid = c.getInt(c.getColumnIndex("guid"));
				gm.uname = c.getString(c.getColumnIndex("uname"));
				gm.url = c.getString(c.getColumnIndex("url"));
				gm.exp = c.getString(c.getColumnIndex("exp"));
				gm.pin = c.getString(c.getColumnIndex("pin"));
				rs.add(gm);
			}
			return rs;
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
	}
	
	
	/**
	 * Matches on guid alone, so the new avatar applies to that member in every group and for every
	 * owner.
	 */
	public void updateUrl(String url,int guid){
		SQLiteDatabase db = null;
		try{
			db = getDb();
			String sql = "update "+TABLE+" set url=? where guid=?";
			db.execSQL(sql,new Object[]{url,guid});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * Updates name and pin for one member row through Rootdb.modify; errors are printed and
	 * swallowed.
	 */
	public void updateUname(int uid,int guid,int gid,String uname,String pin){
		try{
			ContentValues cv = new ContentValues();
			cv.put("uname", uname);
			cv.put("pin", pin);
			super.modify(TABLE, "  uid=? and guid= ? and gid=?", new String[]{uid+"",guid+"",gid+""}, cv);
		}catch(Exception e){
			 e.printStackTrace();
		}
	}
}
