/*
 * Caches comments per pbn id in the "comment" table. add inserts one comment. When a photo URL
 * prefix is given, add stores prefix + uid + "&lut=" + lut on the new row and also rewrites that
 * URL on every existing row of the same user through updateUserPhoto, which goes through the
 * inherited modify. list returns one pbn's comments, and isSave reports whether a given comment id
 * is already stored for a pbn. Each query method opens and closes its own handle.
 */
package cn.net.fendario.xrbridge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.net.fendario.xrbridge.entity.Comment;

import com.caltario.text.StringUtil;

import java.util.ArrayList;

public class CommentTable extends Rootdb {
	private static final String TABLE = "comment";

	public CommentTable(Context context) {
		super(context);
	}
	
	public long add(Comment c,int pbnid,String url){
		long result = 0;
		SQLiteDatabase db = null;
		try{
			db = getDb();
			ContentValues val = new ContentValues();
			val.put("pbnid", pbnid);
			val.put("commentid", c.getId());
			val.put("uname", c.getUname());
			val.put("msg", c.getMsg());
			val.put("uid", c.getUid());
			// An empty or null prefix stores no url at all and leaves older rows of this user
			// unchanged. For example, prefix "P", uid 7 and lut 3 give "P7&lut=3".
			if (!StringUtil.isEmptyOrNull(url)) {
				val.put("url", url + c.getUid() + "&lut=" + c.getLut());
				// The update runs before this row is inserted, so it touches only older rows; the
				// new row already carries the same URL.
				updateUserPhoto(c.getUid(), c.getLut(), url);//更新头像lut信息
			}
			// insert returns -1 if the row is rejected.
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
	
	/**
	 * Only uid, uname, url and msg are read back; commentid is not. Returns an empty list when
	 * nothing matches and null only when an exception is caught.
	 */
	public ArrayList<Comment> list(int pbnid){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDb();
			String sql = "select * from " + TABLE + " where pbnid=?";
			cursor = db.rawQuery(sql, new String[]{pbnid+""});
			ArrayList<Comment> list = new ArrayList<Comment>();
			while(cursor.moveToNext()){
				Comment c = new Comment();
				c.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				c.setUname(cursor.getString(cursor.getColumnIndex("uname")));
				c.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				c.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				list.add(c);
			}
			return list;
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
		return null;
	}
	
	public boolean isSave(int pbnid,int commentid){
		boolean res = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDb();
			// A row counts as saved only when both pbnid and commentid match; any error also
			// yields false.
			String sql = "select id from " + TABLE + " where pbnid=? and commentid=?";
			cursor = db.rawQuery(sql, new String[]{pbnid+"",commentid+""});
			if(cursor.moveToFirst()){
				res = true;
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
		return res;
	}
	 //更新用户头像URL
    public int updateUserPhoto(int uid, int lut, String url) {
            // -1 means modify threw. The match is on uid alone, so rows under every pbnid get the
            // new URL.
            int updateNum = -1;
            try{
                    ContentValues values = new ContentValues();
                    values.put("url", url + uid +"&lut=" + lut);
                    updateNum = modify(TABLE, " uid=?", new String[] {uid+ ""}, values);
            }catch (Exception e) {
                    Log.e(TABLE, "更新失败", e);
            }
            return updateNum;
    }
}
