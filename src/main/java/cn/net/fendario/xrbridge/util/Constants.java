/*
 * Holds the app's shared constants: server addresses, user-facing messages, result codes, key
 * strings, and relative endpoint paths grouped by prefixes such as authen, ucenter, friend, group,
 * message, pkmatch, payment, offlinematch and cpmatch. Every field is static final and set from a
 * literal, so each one is a compile-time constant inlined into the code that uses it. Changing a
 * value therefore requires recompiling its users.
 */
package cn.net.fendario.xrbridge.util;

public class Constants {
	 /**
	  * A bare host name with no scheme or path, unlike URL further down, which carries both.
	  */
	 public static final String SOCKET_URL ="www.cardgame.example";
	
	/**
	 * User-facing messages in Chinese: the first says the connection failed and to retry later,
	 * the second that the network is disconnected.
	 */
	public static final String RCODE_ERROR = "连接失败，请稍后重试！";
	public static final String NET_ERROR = "您的网络已断开！";
	/**
	 * Result codes are four-digit strings, not numbers, so they must be compared with equals; a
	 * numeric 0 never matches SUCCESS_CODE.
	 */
	public static final String SUCCESS_CODE = "0000";
	public static final String AUTH_CODE = "9998";
	public static final String MSG_CODE = "9945";
	/**
	 * Plain key strings, not endpoint paths. Any code matching on them compares the exact text, so
	 * editing a value breaks lookups made with the old text.
	 */
	public static final String ERROR_SWITCH = "errorSwitch";
	public static final String ERROR_TO_LOGIN = "error_2_login";
	public static final String COCOS2D_STR = "fromcocos2d";
	public static final String SESSIONID_STR = "sessionid";
	public static final String UID_STR = "uid";
	public static final String YAN_ZHENG = "yanzheng";
	/**
	 * The value 671 appears twice as an int and once as a string, so it can be compared both
	 * numerically and as text; all three must change together.
	 */
	public static final int XR_ID = 671;
	public static final String XR_KEFU = "671";
	public static final int XR_KEFU_INT = 671;
	/**
	 * Ends with an underscore, so it reads as a prefix for a longer key rather than a whole key.
	 */
	public static final String FRIEND_TAB = "friends_from_";
	public static final String GNAME_IS_NEW = "gnameIsNew";
	public static final String CMID = "cmid";
	/**
	 * UURL and UNAME hold the same text, so either name yields the same key.
	 */
	public static final String UURL = "uname";
	public static final String UNAME = "uname";
	/**
	 * A string "0", not an int, so comparisons against it need equals.
	 */
	public static final String OFF = "0";

	/**
	 * Endpoint paths have no leading slash, and URL ends with one. Appending LOGIN to URL
	 * therefore yields URL's text followed by authen/login, with exactly one slash between them.
	 */
	public static final String REGCODE = "authen/regcode";
	public static final String REGMSISDN = "authen/regmsisdn";
	public static final String NAMEEXISTS = "authen/nameexists";
	public static final String SENDCODE = "authen/sendcode";
	public static final String REPWDCODE = "authen/repwdcode";
	public static final String REPWD = "authen/repwd";
	public static final String LOGIN = "authen/login";
	public static final String LOGIN_OUT = "authen/logout";
	public static final String REGISTER = "authen/register";
	public static final String GET_INFO = "ucenter/getinfo";
	public static final String SET_INFO = "ucenter/setinfo";
	public static final String CHANGEPWD = "ucenter/chgpwd";
	public static final String REPWDMSISDN = "authen/repwdmsisdn";
	public static final String SETMSISDN = "ucenter/setmsisdn";
	public static final String LISTCARD = "ucenter/listbidsystem";
	public static final String CHANGE_BS = "bid/changebidsystem";
	public static final String CHANGE_BID_CONTENT = "bid/changebidcontent";
	public static final String F_INFO = "friend/finfo";
	public static final String FEED_BACK = "other/feedback";
	public static final String FRIEND_DEL = "friend/del";
	public static final String FRIEND_SET_NICK_NAME = "friend/setnickname";
	public static final String FRIEND_ADDCONFIRM = "friend/addconfirm";
	public static final String ADD_REQ = "friend/addreq";
	public static final String FRIEND_MYFRIEND = "friend/myfriend";
	public static final String TOTAL_MSG = "message/totalmsg";
	public static final String SEND_GROUP_MSG = "message/sendgroupmsg";
	public static final String SEND_FRIEND_MSG = "message/sendfriendmsg";
	public static final String GROUP_GETGROUPMSG = "message/getgroupmsg";
	public static final String DEL_MSG = "message/delmsg";
	public static final String DEL_GROUPMSG = "message/delgroupmsg";

	public static final String GROUPMATCH_CREATE = "groupmatch/create";
	public static final String GROUPMATCH_MYGMATCH = "groupmatch/mygmatch";
	public static final String GROUPMATCH_MINPUT = "groupmatch/minput";

	public static final String GROUP_GSET_CREATEMATCH = "group/gsetcreatematch";
	public static final String GROUP_ADD = "group/gadd";
	public static final String GROUP_UADD = "group/guadd";
	public static final String GROUP_INFO = "group/ginfo";
	public static final String GROUP_GSETPWD = "group/gsetpwd";
	public static final String GROUP_ADDCONFIRM = "group/addconfirm";
	public static final String GROUP_GUPD = "group/gupd";
	public static final String GROUP_SEARCH = "group/search";
	public static final String GROUP_SEARCH_ADD = "group/searchadd";
	public static final String GROUP_MOD_NAMES = "group/gmodnames";
	public static final String GROUP_FUNCTION = "group/gfunction";
	public static final String GROUP_GSETSECRET = "group/gsetsecret";
	public static final String GROUP_GSETFIND = "group/gsetfind";
	public static final String GROUP_GNAMES = "group/gnames";
	public static final String GROUP_USER_REMOVE = "group/guremove";
	public static final String GROUP_MYGROPU = "group/mygroup";
	public static final String GROUP_QUIT = "group/guquit";
	public static final String GROUP_PREVENT_MSG = "group/gsetpreventmsg";
	public static final String GROUP_USERS = "group/gusers";

	public static final String RACE_RANK = "pkrace/racerank";
	public static final String RACE_SEARCH = "pkrace/ranksearch";
	public static final String RACE_APPLY = "pkrace/raceapply";
	public static final String RACE_ARRANGE = "pkrace/racearrange";

	public static final String PEOPLE_MSG = "people/msg";
	public static final String PEOPLE_APPLY_FRIEND = "people/applyfriend";
	public static final String PEOPLE_APPLY = "people/apply";
	public static final String PEOPLE_ACCEPT = "people/accept";
	public static final String PEOPLE_RECOVERPORTAL = "people/recoverportal";
	
	/**
	 * The ready and apply paths end in 4 but the cancel path does not, so callers must use these
	 * constants rather than derive one path from another.
	 */
	public static final String PEOPLE_FOUR_READY = "people/getready4";
	public static final String PEOPLE_FOUR_APPLY = "people/apply4";
	public static final String PEOPLE_FOUR_CANCLEMATCH = "people/cancelmatch";

	public static final String PK_MY = "pkmatch/mypkmatch";
	public static final String PK_CREATE = "pkmatch/create";
	public static final String PK_REFUSE = "pkmatch/refuse";
	public static final String PK_CHECK = "pkmatch/check";
	public static final String PK_ACCEPT = "pkmatch/accept";

	public static final String PBN = "comment/pbn";
	public static final String PBN_COMMENT = "comment/pbncomment";
	public static final String VIEW_PBN = "txmatch/viewpbn";

	public static final String PICTURE = "load/imgurl";
	public static final String INSTALL = "load/install";
	/**
	 * The rongcloud entries here are endpoint paths; RONG_MSG_SYSTEM and RONG_MSG_VERIFY further
	 * down are plain labels.
	 */
	public static final String RONG_CHECK_GROUP = "rongcloud/getgroupmatchset";
	public static final String RONG_CHECK_FRIEND = "rongcloud/checkfriendship";
	public static final String RONG_GET_GROUP_INFO = "rongcloud/getgroupinfo";
	public static final String RONG_GET_GUSER_INFO = "rongcloud/getguserinfo";
	public static final String RONG_GET_USER_INFO = "rongcloud/getuserinfo";

	public static final String GET_PK_MATCH_TYPE = "pkmatch/getpkmatchtype";
	public static final String MATCH_GAMES_STATIC = "ucenter/portal_static";
	public static final String MATCH_GAMES_DYNAMIC = "ucenter/portal_dynamic";
	public static final String PUSH_OPEN = "ucenter/pushopen";
	public static final String PUSH_INFO = "other/setandroidpushinfo";
	public static final String HISTORY_CARDRECORD = "history/cardrecord";
	public static final String HISTORY_DEALCOLLECT = "history/dealcollect";
	public static final String HISTORY_SET_DEALCOLLECT = "history/setdealcollect";

	/**
	 * The only entry in the payment block that is not an endpoint path.
	 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String PAYMENT_GETORDERNUM = "payment/getordernum";
	public static final String PAYMENT_ORDERNOTIFY = "payment/ordernotify";
	public static final String PAYMENT_MYBAG = "payment/mybag";
	public static final String PAYMENT_TRADE_HISTORY = "payment/tradehistory";
	public static final String PAYMENT_STORE = "payment/store";
	public static final String PAYMENT_QUERY_MATCH_POINT = "payment/querymatchpoint";
	public static final String PAYMENT_MATCH_QUERY = "payment/matchquery";
	public static final String PAYMENT_CONSUME = "payment/consume";
	public static final String PAYMENT_GET_MATCH_POINT = "payment/getmatchpoint";
	public static final String PAYMENT_WEAPONINFO = "payment/weaponinfo";
	public static final String PAYMENT_WO_GET_CODE = "payment/wogetcode";
	public static final String PAYMENT_WO_CHECK_CODE = "payment/wocheckcode";
	public static final String PAYMENT_BANK_INFO = "payment/bankinfo";
	/**
	 * wx-prefixed paths for getting an order number and notifying an order sit alongside the
	 * generic PAYMENT_GETORDERNUM and PAYMENT_ORDERNOTIFY.
	 */
	public static final String PAYMENT_WX_GETORDERNUM = "payment/wxgetordernum";
	public static final String PAYMENT_WX_ORDERNOTIFY = "payment/wxordernotify";
	
	public static final String OFFLINE_MATCH_CREATE = "offlinematch/create";
	public static final String OFFLINE_MATCH_BEGIN_MATCH ="offlinematch/beginmatch";
	public static final String OFFLINE_MATCH_STATUS = "offlinematch/getmatchstatus";
	public static final String OFFLINE_MATCH_ENTER_UID ="offlinematch/setenteruid";
	public static final String OFFLINE_MATCH_CREATE_INPUT = "offlinematch/createinput";
	public static final String OFFLINE_MATCH_ENTER_RESULT_INPUT ="offlinematch/enterresultinput";
	public static final String OFFLINE_MATCH_ENTER_RESULT ="offlinematch/enterresult";
	public static final String OFFLINE_MATCH_END_MATCH ="offlinematch/endmatch";
	public static final String OFFLINE_MATCH_SHOW_RESULT = "offlinematch/showresult";
	
	public static final String CPMATCH_SIGN = "cpmatch/sign";
	public static final String CPMATCH_SIGNPUT = "cpmatch/signinput";
	public static final String CPMATCH_RESULT_SEARCH = "cpmatch/resultsearch";
	public static final String CPMATCH_RESULT = "cpmatch/result";
	public static final String CPMATCH_LEVEL_MATCH_LOOK_OTHER = "cpmatch/levelmatchlookother";
	public static final String CPMATCH_APARTMATCH = "cpmatch/apartmatch";
	public static final String CPMATCH_QUIT = "cpmatch/quit";
	/**
	 * These two end with a slash instead of an action name, so a further path segment is expected
	 * after them.
	 */
	public static final String CPSIGNCARDPHOTOUPLOAD = "cpsigncardphotoupload/";
	public static final String PICUPLOAD = "picupload/";
	public static final String CPMATCH_PERSONAL_CREATE = "cpmatch/personalcreate";
	public static final String CPMATCH_PERSONAL_CREATE_INPUT = "cpmatch/personalcreateinput";
	public static final String CPMATCH_PERSONAL_SIGN_ADD = "cpmatch/personalsignadd";
	public static final String CPMATCH_PERSONAL_SIGN_ADD_INPUT = "cpmatch/personalsignaddinput";
	public static final String CPMATCH_PERSONAL_SIGN_DEL = "cpmatch/personalsigndel";
	public static final String CPMATCH_PERSONAL_SIGN_MANAGE = "cpmatch/personalsignmanage";
	public static final String CPMATCH_PERSONAL_SWISS_CMID = "cpmatch/dtswissnext7cmid";
	
	public static final String SET_REAL_NAME = "ucenter/setrealname";
	public static final String SET_USER_NAME = "ucenter/setusername";
	public static final String SET_AGREE_ADD_GROUP = "ucenter/setagreeaddgroup";
	public static final String SET_HELP = "ucenter/setbidsystemopen";
	public static final String SET_ZQX_MNO = "ucenter/setzqxmno";
	/**
	 * Holds the same path as SETMSISDN, as does SET_CHANGE_RESETCARD, so requests built from any
	 * of the three are identical.
	 */
	public static final String SET_USE_RESETCARD = "ucenter/setmsisdn";
	public static final String SET_DIRECREVERSE = "ucenter/setdirecreverse";
	public static final String SET_CHANGE_CONFIRM = "ucenter/setchangeconfirm";
	public static final String SET_CHANGE_RESETCARD = "ucenter/setmsisdn";
	public static final String SET_CARD_SOUND = "ucenter/setcardsound";
	public static final String RONG_MSG_SYSTEM = "system";
	public static final String RONG_MSG_VERIFY = "verify";
	public static final String LEVEL_SCORE_RANK = "ucenter/levelscorerank";
	
	public static final String CPTOURNAMENT = "cpmatch/cptournament_new";


	/**
	 * Three bases on one host, each ending with a slash so that relative paths can be appended
	 * directly; IMG_URL points to its own directory.
	 */
	public static final String URL = "http://www.cardgame.example/bs/";
	public static final String WEB_URL = "http://www.cardgame.example/web/";
	public static final String IMG_URL = "http://www.cardgame.example/badmin_1.0.5/";
	/**
	 * Three distinct label strings, one each for friend, group and people; code matching on them
	 * must use these exact values.
	 */
	public static final String TALK_FRIEND = "talk_friend";
	public static final String TALK_GROUP = "talk_group";
	public static final String TALK_PEOPLE = "talk_people";

	public static final String GET_RC_TOKEN = "authen/getrctoken";
	/**
	 * A single segment with no module prefix, unlike the other endpoint paths.
	 */
	public static final String ERROR_REPORT = "fault";
	/**
	 * Starts and ends with a slash, so appending it to URL, which already ends with one, would
	 * produce a double slash.
	 */
	public static final String PATH_URL = "/xrbridge/userimg/";
	
	/**
	 * SESSION_TIME_OUT is an int and DIALOG_TIME a long: SESSION_TIME_OUT widens to long freely,
	 * while assigning DIALOG_TIME to an int needs an explicit cast.
	 */
	public static final int SESSION_TIME_OUT = 600;
	public static final long DIALOG_TIME = 1000;
}
