package cn.net.fendario.xrbridge;

/**
 * Java side of the game's native library "cocos2dcpp". Callers load the library with
 * System.loadLibrary("cocos2dcpp") first. Each jump* call hands the game the parameters of the
 * screen it is to open; the game shows it when XRBridge is started right after. uid is the
 * logged-in user and sessionid the session of that login.
 */
public class MyjniHelper {

	/** A match of the given type (3 group pair match, 51 SAYC, ...); gmid is -1 when none. */
	public static native void jumpGame(int uid, String sessionid, String title, int type, int gmid);

	/** A table by id: type 4 friend PK (pkid), 6 championship/Swiss table (cmtid), 7 PK arena (rarrid). */
	public static native void jumpGamePk(int uid, String sessionid, int id, String title, int type);

	/** The PK history against friend fid. */
	public static native void jumpPkHistory(int uid, String sessionid, int fid, int kind, String title, int type);

	/** The ranking history of a group match (id = gmid, or -gid when there is none). */
	public static native void jumpHistory(int uid, String sessionid, String title, int type, int id);

	/** The play log of one deal. */
	public static native void jumpDealLog(int uid, String sessionid, int matchtype, int dealid);

	/** The records of one day (date) of a match type; gmid 0 when not a group match. */
	public static native void jumpHisRecord(int uid, String sessionid, String date, int gmid, int type);

	/** The history of a people match. */
	public static native void jumpPeopleHistory(int uid, String sessionid, int matchid);

	/** Enters a people match. */
	public static native void jumpPeopleMatch(int uid, String sessionid, int matchid);

	/** The records of player fid in a championship table. */
	public static native void cpHisRecord(int uid, String sessionid, int cmtid, String title, int fid);

	/** A team match table, seen from seat "N", "S", "E" or "W". */
	public static native void jumpTxMatch(int uid, String sessionid, String seat, int txid, int no);

	/** The records of player fid in a PK arena race. */
	public static native void pkRaceRecord(int uid, String sessionid, int raceid, int fid, int type, String title);

	/** Tells the running game that a deal was collected (type 1) or uncollected (type 2). */
	public static native void getCollectNotice(int type, int dealid);

	/** Tells the running game that deal messages changed; canCheck allows it to open them. */
	public static native void updateDealMessage(boolean canCheck);

	/** Ends the game. */
	public static native void finishCocos2d();
}
