/*
 * Reads and writes a user's friend records in the friend table, and the vip text for each fid in
 * the vip table, using the database handle from Rootdb.getDb. Every method opens its own handle,
 * runs its query, and closes the cursor and then the handle in finally, so no handle outlives a
 * call and calls need no set order. Friend queries filter on uid, but vip rows carry no uid. Any
 * exception is printed and swallowed: writes then do nothing, single lookups return null, and list
 * queries return whatever rows were read before the failure.
 */
package cn.net.fendario.xrbridge.friend;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.net.fendario.xrbridge.database.Rootdb;
import cn.net.fendario.xrbridge.entity.BridgeFriend;

import java.util.ArrayList;

public class FriendDao extends Rootdb {

	public FriendDao(Context context) {
		super(context);

	}

	/**
	 * 增加好友
	 */
	public void add(BridgeFriend friend, int uid) {
		SQLiteDatabase db = null;
		try {
			db = getDb();
			// dl and ls are bound as their decimal text, and uid comes from the argument rather
			// than the friend object; list and load read them back with getInt and getFloat.
			db.execSQL(
					"insert into friend(fid,type,fname,url,exp,pin,uid,dl,ls) values(?,?,?,?,?,?,?,?,?)",
					new Object[] { friend.fid, friend.type, friend.fname,
							friend.url, friend.exp, friend.pin, uid,
							new StringBuilder().append(friend.dl).toString(),
							new StringBuilder().append(friend.ls).toString() });
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void addvip(String vip, int fid) {
		SQLiteDatabase db = null;
		try {
			db = getDb();
			// No method here removes a single vip row; clearvip empties the whole table.
			db.execSQL("insert into vip(fid,vip) values(?,?)", new Object[] {
					fid, vip });
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public String getVip(int fid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDb();
			cursor = db.rawQuery("select vip from vip where fid=?",
					new String[] { new StringBuilder(String.valueOf(fid))
							.toString() });
			// Only the first matching row is read; no row, or any exception, yields null.
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("vip"));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	public void clearvip() {
		SQLiteDatabase db = null;
		try {
			db = getDb();
			// A null where clause deletes every vip row, for all fids.
			db.delete("vip", null, null);
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void deleteByUid(int uid) {
		SQLiteDatabase db = null;
		try {
			db = getDb();
			// Removes all friends of this uid; vip rows stay, since they have no uid column to
			// match.
			db.execSQL("delete from friend where  uid=?",
					new Object[] { uid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public ArrayList<BridgeFriend> list(int uid, int type, int order) {
		ArrayList<BridgeFriend> fs = new ArrayList<BridgeFriend>();
		// The left join keeps friends that have no vip row and gives them a null vip; a fid with
		// several vip rows appears once per row.
		String sql = "select friend.fid,type,fname,url,exp,pin,dl,ls,vip from friend left join vip on friend.fid=vip.fid where uid=?";

		// type picks the sort column: 0 sorts by pin ascending and ignores order, 1 sorts by dl
		// and 2 by ls, ascending when order is 0 and descending for any other value; any other
		// type adds no order by. For example, type 2 with order 1 ends the query with order by ls
		// desc.
		if (type == 0)
			sql += " order by pin asc";
		else if (type == 1)
			sql += " order by dl " + (order == 0 ? "asc" : "desc");
		else if (type == 2)
			sql += " order by ls " + (order == 0 ? "asc" : "desc");

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDb();
			cursor = db.rawQuery(sql, new String[] { uid + "" });
			while (cursor.moveToNext()) {
				// Columns are read by position, so this order must match the select list: fid,
				// type, fname, url, exp, pin, dl, ls, vip.
				int fid = cursor.getInt(0);
				int type1 = cursor.getInt(1);
				String fname = cursor.getString(2);
				String url = cursor.getString(3);
				String exp = cursor.getString(4);
				String pin = cursor.getString(5);
				int dl = cursor.getInt(6);
				float ls = cursor.getFloat(7);
				String vip = cursor.getString(8);
				BridgeFriend friend = new BridgeFriend(type1, fid, fname, url,
						exp, pin, dl, ls);
				friend.setVip(vip);
				fs.add(friend);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return fs;
	}

	/**
	 * 获取群里可以挑选的可以加群的账户
	 */
	public ArrayList<BridgeFriend> listGroupAdd(int uid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<BridgeFriend> fs = new ArrayList<BridgeFriend>();
		try {
			db = getDb();
			// Gives the same rows as listExclude with an empty exclusion list: this uid's friends
			// other than fid 671, sorted by pin; vip is not read, so the friends carry no vip.
			cursor = db
					.rawQuery(
							"select * from friend where uid=? and fid!=671 order by pin asc",
							new String[] { new StringBuilder(String
									.valueOf(uid)).toString() });
			while (cursor.moveToNext()) {
				int fid = cursor.getInt(cursor.getColumnIndex("fid"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				String fname = cursor.getString(cursor.getColumnIndex("fname"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String exp = cursor.getString(cursor.getColumnIndex("exp"));
				String pin = cursor.getString(cursor.getColumnIndex("pin"));
				int dl = cursor.getInt(cursor.getColumnIndex("dl"));
				float ls = cursor.getFloat(cursor.getColumnIndex("ls"));
				BridgeFriend f = new BridgeFriend(type, fid, fname, url, exp,
						pin, dl, ls);
				fs.add(f);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return fs;

	}

	/**
	 * 去除指定pkId后的好友列表
	 */
	public ArrayList<BridgeFriend> listExclude(int uid,
			ArrayList<Integer> pkIds) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<BridgeFriend> fs = new ArrayList<BridgeFriend>();
		try {
			db = getDb();

			String sql;
			// Joins the ids with commas and drops the trailing comma, so pkIds [3, 5] gives fid
			// not in(3,5,671); null or empty pkIds falls back to the fid!=671 query, so 671 is
			// left out either way.
			if (pkIds != null && !pkIds.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				for (Integer id : pkIds) {
					sb.append(id).append(",");
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				sql = "select * from friend where fid not in(" + sb.toString()
						+ ",671) and uid=? order by pin asc";

			} else {
				// 排除fid为671的记录
				sql = "select * from friend where uid=? and fid!=671 order by pin asc";
			}

			// Only uid is a bound parameter; the ids are already part of the SQL text.
			cursor = db.rawQuery(sql,
					new String[] { new StringBuilder(String.valueOf(uid))
							.toString() });
			while (cursor.moveToNext()) {
				int fid = cursor.getInt(cursor.getColumnIndex("fid"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				String fname = cursor.getString(cursor.getColumnIndex("fname"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String exp = cursor.getString(cursor.getColumnIndex("exp"));
				String pin = cursor.getString(cursor.getColumnIndex("pin"));
				int dl = cursor.getInt(cursor.getColumnIndex("dl"));
				float ls = cursor.getFloat(cursor.getColumnIndex("ls"));
				BridgeFriend f = new BridgeFriend(type, fid, fname, url, exp,
						pin, dl, ls);
				fs.add(f);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return fs;

	}

	public void delete(int fid, int uid) {
		SQLiteDatabase db = null;
		try {
			db = getDb();
			// Removes only this user's row for the fid; any vip row for that fid stays.
			db.execSQL("delete from friend where fid=? and uid=?",
					new Object[] { fid, uid });
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void updateUrl(int fid, int uid, String url) {
		SQLiteDatabase db = null;
		try {
			db = getDb();
			// The update matches on both fid and uid, so the same fid under another uid is
			// unchanged, and no matching row is not an error.
			db.execSQL("update friend set url=? where fid=? and uid=?",
					new Object[] { url, fid, uid });
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void updateFname(int fid, int uid, String fname) {
		SQLiteDatabase db = null;
		try {
			db = getDb();
			db.execSQL("update friend set fname=? where fid=? and uid=?",
					new Object[] { fname, fid, uid });
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void updateLs(int fid, int uid, double score) {
		SQLiteDatabase db = null;
		try {
			db = getDb();
			// The double is stored as given, but list and load read ls with getFloat, so they
			// return it at float precision.
			db.execSQL("update friend set ls=? where fid=? and uid=?",
					new Object[] { score, fid, uid });
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * 载入单个friend数据
	 */
	public BridgeFriend load(int fid, int uid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDb();
			cursor = db
					.rawQuery(
							"select * from friend where uid=? and fid=? ",
							new String[] {
									new StringBuilder(String.valueOf(uid))
											.toString(),
									new StringBuilder(String.valueOf(fid))
											.toString() });
			// Only the first matching row is used, and fid comes from the argument rather than the
			// row; vip is not set, and no match or an exception gives null.
			if (cursor.moveToFirst()) {
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				String fname = cursor.getString(cursor.getColumnIndex("fname"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String exp = cursor.getString(cursor.getColumnIndex("exp"));
				String pin = cursor.getString(cursor.getColumnIndex("pin"));
				int dl = cursor.getInt(cursor.getColumnIndex("dl"));
				float ls = cursor.getFloat(cursor.getColumnIndex("ls"));
				return new BridgeFriend(type, fid, fname, url, exp, pin, dl, ls);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	public String loadImageUrl(int fid, int uid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDb();
			cursor = db
					.rawQuery(
							"select url from friend where uid=? and fid=?",
							new String[] {
									new StringBuilder(String.valueOf(uid))
											.toString(),
									new StringBuilder(String.valueOf(fid))
											.toString() });
			// Reads the url column alone, the same value load would set as url, or gives null when
			// no row matches.
			if (cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndex("url"));
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}
}
