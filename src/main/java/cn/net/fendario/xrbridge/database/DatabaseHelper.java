/*
 * Defines the schema of the app's SQLite database and how an older schema is brought forward. The
 * one-argument constructor opens "defdb.db" with the version taken from the db_version string
 * resource, which must parse as an integer or construction throws NumberFormatException. onCreate
 * issues only "create table if not exists", so it can be rerun. onUpgrade relies on that by
 * calling it first and then applying column and data changes chosen by the old version number. The
 * table and column names used by the other table classes here are fixed by these statements.
 */
package cn.net.fendario.xrbridge.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.net.fendario.xrbridge.R;

public class DatabaseHelper extends SQLiteOpenHelper {

	private Context context;

	private static final String defaultDB_Name = "defdb.db";// 默认数据库名称

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	public DatabaseHelper(Context context) {
		super(context, defaultDB_Name, null, Integer.parseInt(context
				.getResources().getString(R.string.db_version)));
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id here is a text primary key with no autoincrement, so callers supply it, and
		// inserting an id that is already present fails.
		final String data2MsgTable = "create table if not exists data2_message "
				+ " (id text PRIMARY KEY not null,requid text not null, name text not null,img text not null,time text not null,type text,msg text not null,read text not null,status text not null,uid text not null);";

		// The autoincrement id is the row id that SQLiteDatabase.insert returns, which
		// Datas3MsgTable.add copies back into its object.
		final String data3MsgTable = "create table if not exists data3_message "
				+ " (id integer PRIMARY KEY autoincrement,fid text not null,fname text not null,time integer not null,type text not null,msg text not null,read text not null,uid text not null,me text not null,img text,msgid integer,deal integer,pkid integer default 0,pkresult text,pktitle text);";
		
		final String data4MsgTable = "create table if not exists "
				+ Datas4MsgTable.getTableName()
				+ " (id integer PRIMARY KEY autoincrement,msgid integer,requid integer,name text,msg text not null,time text,me integer,read integer,uid integer not null,gid integer not null,gname text,gurl text,head text,a text,state integer default 0);";

		final String myselfTable = "create table if not exists "
				+ MyselfTable.getTableName()
				+ " (id integer PRIMARY KEY autoincrement,uid text not null,username text not null,portrait text ,email text ,bidsystem text ,birthday text ,experice text,pkwin text);";
		final String groupInfoTable = "create table if not exists "
				+ GroupTable.getTableName()
				+ " (id integer PRIMARY KEY not null,uid integer not null,img text ,creater text,lastMsg text,date text,sameDate text,unread integer ,type integer,maxId integer);";
		String createFaultTable = "create table if not exists errorrec"
				+ "(_id integer primary key autoincrement,recorddesc text,occurtime text)";
		final String peopleMsgTable = "create table if not exists "
				+ PeopleMsgTable.getTableName()
				+ " (id integer PRIMARY KEY autoincrement,tid integer not null,uid integer not null,name text not null,msg text not null);";
		db.execSQL(myselfTable);
		db.execSQL(groupInfoTable);
		db.execSQL(createFaultTable);
		db.execSQL(peopleMsgTable);
		db.execSQL(data2MsgTable);
		db.execSQL(data3MsgTable);
		db.execSQL(data4MsgTable);
		// New installs get dl and ls here; databases older than version 13 get them from onUpgrade
		// instead.
		db.execSQL("CREATE TABLE if not exists friend"//朋友表
				+ "(id integer primary key autoincrement,fid integer, type integer, fname varchar(32),"
				+ "url VARCHAR(200),exp VARCHAR(50) NULL,pin varchar(10),uid integer,dl VARCHAR(50) default 0,ls VARCHAR(50) default 0)");
		db.execSQL("CREATE TABLE if not exists group_members"//群组成员列表
				+ "(id integer primary key autoincrement,guid integer, uname varchar(32),"
				+ "url VARCHAR(200),exp VARCHAR(50) NULL,pin varchar(10),uid integer,gid integer,lasttime integer)");
		db.execSQL("CREATE TABLE if not exists groups"//群组表
				+ "(id integer primary key autoincrement,gid integer,gname VARCHAR(300),url VARCHAR(200),uid integer)");
		db.execSQL("CREATE TABLE if not exists comment"//评论表
				+ "(id integer primary key autoincrement,pbnid integer,commentid integer,uname VARCHAR(200),msg VARCHAR(300),uid integer,url VARCHAR(200))");
		// id is a plain primary key holding the caller's pbn id, so there is at most one row per
		// pbn.
		db.execSQL("CREATE TABLE if not exists bestpbn"//最佳牌例表
				+ "(id integer primary key,best VARCHAR(64),pbn VARCHAR(100),point VARCHAR(15),dealer VARCHAR(2),vul VARCHAR(10),pos integer,total integer)");
		db.execSQL("CREATE TABLE if not exists vip"//特别关注
				+ "(id integer primary key autoincrement,vip VARCHAR(64),fid integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rerunning onCreate adds any table missing from the old schema; tables that already exist
		// keep their old columns, which is why the ALTER statements below follow.
		onCreate(db);
		// Only an exact 1-to-2 upgrade empties group_members; going from 1 straight to 3 skips
		// this.
		if (oldVersion == 1 && newVersion == 2) {// 清空群组成员表
			db.execSQL("delete from group_members");
		}
		// These checks are cumulative, not exclusive: upgrading from 9 runs both the pkwin and the
		// friend ALTERs, while upgrading from 12 runs only the friend one.
		if(oldVersion > 0 && oldVersion < 10){//添加字段 pkwin
			db.execSQL("ALTER TABLE " + MyselfTable.getTableName() + " ADD pkwin text ");
		}
		if(oldVersion > 0 && oldVersion < 13){//friend 添加列  dl, ls
			db.execSQL("ALTER TABLE friend ADD dl VARCHAR(50) default 0");
			db.execSQL("ALTER TABLE friend ADD ls VARCHAR(50) default 0");
		}
	}
}
