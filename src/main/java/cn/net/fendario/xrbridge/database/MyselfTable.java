/*
 * Keeps a profile row per uid in myself_message, built from RespGetInfo. save calls getMyself to
 * decide between update and insert. getMyself reads rows through Rootdb.queryByUser and maps their
 * fields back by column position. Each write opens and closes its own database.
 */
package cn.net.fendario.xrbridge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.net.fendario.xrbridge.entity.RespGetInfo;

import java.util.ArrayList;

public class MyselfTable extends Rootdb {

	/*表名-字段id，用户id，用户名，头像，邮箱，出生日期，bid币，pk值，经验值*/
	private static final String TABLE_NAME = "myself_message";
	
	public MyselfTable(Context context) {
		super(context);
	}
	public static String getTableName(){
		return TABLE_NAME;
	}
	public void save(RespGetInfo info,int uid){
		if(info!=null){
			// getMyself returns null both when no row exists and when the query fails. In either
			// case an insert is attempted.
			RespGetInfo myself = getMyself(uid);
			if(myself!=null){
				update(info, uid);
			}else{
				SQLiteDatabase db = null;
				try{
					db = this.getDb();
					// The value order must match insertSql: bidsystem comes before birthday, and
					// experice before pkwin.
					Object[] obj = new Object[]{
							uid,info.getUsername(),info.getPortrait(),
							info.getEmail(),info.getBidsystem(),info.getBirthday(),info.getExperice(),info.getPkwin()
					};
					String insertSql = "insert into "+ TABLE_NAME + " (uid,username,portrait,email,bidsystem,birthday,experice,pkwin) values(?,?,?,?,?,?,?,?)";
					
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
	}
	public void update(RespGetInfo info,int uid) {
		try {
			if(info!=null){
				ContentValues values = new ContentValues();
				values.put("uid",uid+"");
				values.put("username",info.getUsername());
				values.put("portrait",info.getPortrait());
				values.put("email",info.getEmail());
				values.put("bidsystem",info.getBidsystem());
				values.put("birthday",info.getBirthday());
				values.put("experice",info.getExperice());
				values.put("pkwin",info.getPkwin());
				
				// The updated row count is discarded, so an update with no matching uid row does
				// nothing.
				modify(TABLE_NAME, " uid=?", new String[]{uid+""},values);
			}
			
		} catch (Exception e) {
			Log.e(TABLE_NAME, "更新失败",e);
		}
		
	}
	public RespGetInfo getMyself(int uid){
		RespGetInfo myself = null;
		// Ordered by id ascending, so when several rows share the uid, the one with the lowest id
		// is used.
		ArrayList<String[]> list = queryByUser(TABLE_NAME, uid+"", "id", false);
		if(list!=null && list.size()>0){
			String[] strings = list.get(0);
			myself = new RespGetInfo();
			// Indexes 2 to 8 depend on the table's declared column order; the first two columns
			// are not copied into the result.
			myself.setUsername(strings[2]);
			myself.setPortrait(strings[3]);
			myself.setEmail(strings[4]);
			myself.setBidsystem(strings[5]);
			myself.setBirthday(strings[6]);
			myself.setExperice(strings[7]);
			myself.setPkwin(strings[8]);
		}
		return myself;
	}

}
