/*
 * Fetches pending messages from the server, stores them in local tables, caches avatar images and
 * then asks the server to delete what it returned. totalMsg makes the request, and localSave
 * stores the reply, with friend messages going through saveData3, downloads the images and calls
 * delMsg with the reply's maxid. saveData3 calls isSaveTimeFriend before each stored message, and
 * isSaveTime does the same for group messages. Either one adds a time marker when the message
 * comes more than 30 minutes after the last one stored. Both date formats are static and shared by
 * every call.
 */
package cn.net.fendario.xrbridge.bridgemsg;

import android.content.Context;
import android.util.Log;

import cn.net.fendario.xrbridge.database.Datas2MsgTable;
import cn.net.fendario.xrbridge.database.Datas3MsgTable;
import cn.net.fendario.xrbridge.database.Datas4MsgTable;
import cn.net.fendario.xrbridge.entity.Datas3;
import cn.net.fendario.xrbridge.entity.Datas4;
import cn.net.fendario.xrbridge.entity.GroupMsg;
import cn.net.fendario.xrbridge.entity.RespDelMsg;
import cn.net.fendario.xrbridge.entity.RespTotalMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MsgUtil {
	private static final String TAG = "MsgUtil";
	/**
	 * df1 parses the compact message time, two digits each for year, month, day, hour, minute and
	 * second; df formats the label shown in a time marker.
	 */
	private static SimpleDateFormat df1 = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
	private static SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
	
	/**
	 * Returns the RespTotalMsg on "0000", the string "9998" on that code, and Integer 1 for any
	 * other code or an exception, so a caller must check the type of the result.
	 */
	public static Object totalMsg(int uid, String sessionid, Context context) {
		Object flag;
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);
			bodyMap.put("type", null);
			String msg = InterfaceUtil.sendRequest(context, "message/totalmsg", bodyMap);

			RespTotalMsg msg1 = JsonUtil.deserializeObject(msg, RespTotalMsg.class, null);
			flag = msg1;
			if("0000".equals(msg1.getRcode()))
				return flag;
			else if("9998".equals(msg1.getRcode())) 
				return msg1.getRcode();
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context, e);
			Log.e(TAG, "接口通讯异常", e);
		}
		flag =1;
		return flag;
	}
	/**
	 * 本地保存
	 * @param respOld 接口返回对象RespTotalMsg
	 * @param uid
	 * @param sessionid 
	 * @return	有请求传参 true	否则false
	 */
	public static boolean localSave(RespTotalMsg respOld, int uid, String sessionid, Context context) {
		//保存消息
		String today = respOld.getToday();
		SharedPreferencesUtil.saveString(context, "today", today);
		Datas2MsgTable msgData2 = new Datas2MsgTable(context);
		Datas3MsgTable msgData3 = new Datas3MsgTable(context);
		msgData2.save(respOld.getDatas2(), uid);
		// read is 0 and deleteFriend is false, so saveData3 takes fid and fname from each message
		// and leaves the talk list null.
		saveData3(context, msgData3, respOld.getDatas3(), uid, respOld.getUrl(), 0, false, null, -1, null);
		if (respOld.getDatas3() != null && respOld.getDatas3().size() > 0) {
			for (int i = 0; i < respOld.getDatas3().size(); i++) {
				// The placeholder text "uid=%d&lut=%d" is replaced literally, not formatted:
				// requid 7 and lut 3 give "uid=7&lut=3". Each image is downloaded and cached
				// before the next one.
				String url = respOld.getUrl().replace("uid=%d&lut=%d", "uid="+respOld.getDatas3().get(i).getRequid()+"&lut="+respOld.getDatas3().get(i).getLut());
				ImageCacheMgr.getInstance().putImgCache(url, ImageCacheMgr.downloadImage(url));//保存图片到内存
			}
		}
			
		RespTotalMsg resp = respOld;
		if (resp.getDatas4() != null && resp.getDatas4().size() > 0) {
			for (int i = 0; i < resp.getDatas4().size(); i++) {
				Datas4 d4 = resp.getDatas4().get(i);
				String gurl = resp.getGurl().replace("gid=%d&lut=%d", "gid="+resp.getDatas4().get(i).getGid()+"&lut="+ resp.getDatas4().get(i).getLut());
				ImageCacheMgr.getInstance().putImgCache(gurl, ImageCacheMgr.downloadImage(gurl));
				//加载圈子成员头像
				ArrayList<GroupMsg> dList = d4.getD();
				if (dList != null && dList.size() > 0) {
					for (int j = 0; j < dList.size(); j++ ) {
						GroupMsg m = dList.get(j);
						String url = resp.getUrl().replace("uid=%d&lut=%d", "uid="+m.getRequid()+"&lut="+m.getLut());
						ImageCacheMgr.getInstance().putImgCache(url, ImageCacheMgr.downloadImage(url));
					}
				}
			}
		}
		// delMsg runs only when at least one of the four lists has items, and the return value
		// tells whether it ran; Datas1 is not stored here but still counts.
		if ((resp.getDatas1() != null && resp.getDatas1().size() > 0) 
			|| (resp.getDatas2() != null && resp.getDatas2().size() > 0)
			|| (resp.getDatas3() != null && resp.getDatas3().size() > 0)
			|| (resp.getDatas4() != null && resp.getDatas4().size() > 0)) {
			//删除服务器上已取回的消息
			delMsg(resp.getMaxid(), uid, sessionid, context);
			return true;
		} else {
			return false;
		}
		
	}
	
	
	/**
	 * Skips messages with agree 5. Every other message gets me, read, uid, msgid from Id and img
	 * from the template. agree maps to me as follows: 0 stays 0 (or 1 for one's own message in a
	 * friend chat), 1 gives 4, 2 gives 5, 3 gives 6 and 4 gives 7. Any other value is only logged
	 * and not stored. The returned map always holds datas3Talk and also holds deleteFriend set to
	 * false when deleteFriend was true.
	 */
	public static Map<String, Object> saveData3(Context context, Datas3MsgTable datas3MsgTable, ArrayList<Datas3> datas3, int uid, String img, int read, boolean deleteFriend, 
			ArrayList<Datas3> datas3Talk, int fid, String fname) {
		Map<String, Object> map = new HashMap<String, Object>();

		if (deleteFriend) {
			map.put("deleteFriend", false);
			if (datas3Talk == null) {
				datas3Talk = new ArrayList<Datas3>();
			}
			map.put("datas3Talk", datas3Talk);
				
		}
		
		
		if (datas3 != null && datas3.size() > 0) {
			for (int i = 0; i < datas3.size(); i++) {
				Datas3 d = datas3.get(i);
				if(5 != d.getAgree()){
				d.me = 0;
				d.read = read;
				d.uid = uid;
				d.msgid = d.Id;
				d.img = img.replace("uid=%d&lut=%d","uid="+d.getRequid()+"&lut="+d.getLut());
				// Outside a friend chat, fid and fname come from each message, so the time marker
				// check runs for each sender on its own.
				if (!deleteFriend) {
					fid = d.getRequid();
					fname = d.name;
				}
				if (d.getAgree() == 0) {
					
					// In a friend chat one's own messages get me 1, and their requid, name and img
					// are switched to the friend, so they are stored under the friend.
					if (deleteFriend && d.requid == uid) {
						d.me = 1;
						d.requid = fid;
						d.name = fname;
						d.img = img.replace("uid=%d&lut=%d","uid="+d.getRequid()+"&lut="+d.getLut());
					}
					isSaveTimeFriend(datas3MsgTable, deleteFriend, fid, uid, fname, d.time, datas3Talk);
					// Only messages from this friend go to the on-screen list.
					if (deleteFriend && d.requid == fid) {
						datas3Talk.add(d);
					}
					datas3MsgTable.add(d);
					
				} else if (1 == d.getAgree()) {
					d.me = 4;
					isSaveTimeFriend(datas3MsgTable, deleteFriend, fid, uid, fname, d.time, datas3Talk);
					if (deleteFriend && d.requid == fid) {
						datas3Talk.add(d);
					}
					datas3MsgTable.add(d);
					
				} else if (2 == d.getAgree()) {
					isSaveTimeFriend(datas3MsgTable, deleteFriend, fid, uid, fname, d.time, datas3Talk);
					if (deleteFriend && d.requid == fid) {
						datas3Talk.add(d);
					}
					d.me = 5;
					datas3MsgTable.add(d);
					
				} else if (3 == d.getAgree()) {
					isSaveTimeFriend(datas3MsgTable, deleteFriend, fid, uid, fname, d.time, datas3Talk);
					if (deleteFriend && d.requid == fid) {
						datas3Talk.add(d);
					}
					d.me = 6;
					datas3MsgTable.add(d);
					
				} else if (4 == d.getAgree()) {
					// 4:设置比赛结果
					isSaveTimeFriend(datas3MsgTable, deleteFriend, fid, uid, fname, d.time, datas3Talk);
					if (deleteFriend && d.requid == fid) {
						datas3Talk.add(d);
					}
					d.me = 7;
					if (!StringUtil.isEmptyOrNull(d.r)) {
						// r holds "result;id", so "a;12" gives pkresult "a" and pkid 12; text
						// without a ";" throws, and nothing in this method catches it.
						String[] result = d.r.split(";");
						d.pkresult = result[0];
						d.pkid = Integer.valueOf(result[1]);
					} else {
						Log.e(TAG, "比赛结果字段为空");
					}
					datas3MsgTable.add(d);
					
				} else {
					Log.e(TAG, d.agree+"");
				}
				
				
				}
			}
			
		}
		// When deleteFriend is false this is the list that was passed in, which is null when the
		// call comes from localSave.
		map.put("datas3Talk", datas3Talk);
		return map;
	}

	
	/**
	 * 删除服务器的message
	 * @param maxid	最大编号
	 * @param uid	uid
	 * @param sessionid	sessionid
	 * @param context	上下文对象
	 */
	public static void delMsg(Integer maxid, int uid, String sessionid, Context context) {
		// The reply is parsed but not checked, and failures are only logged.
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);
			bodyMap.put("maxid", maxid);
			bodyMap.put("type", null);
			String msg = InterfaceUtil.sendRequest(context, "message/delmsg", bodyMap);
			
			JsonUtil.deserializeObject(msg, RespDelMsg.class, null);
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context, e);
			Log.e(TAG, "接口通讯异常", e);
		}
	}

	/**
	 * 聊天界面添加时间提示判断
	 * @param fid	好友id
	 * @param uid	自己uid
	 * @return
	 */
	public static ArrayList<Datas3> isSaveTimeFriend(Datas3MsgTable datas3MsgTable, boolean deleteFriend, int fid, int uid, String fname, String time, ArrayList<Datas3> datas3) {
		try {
			Date date = df1.parse(time);
			Date lastDate = null;
			Long last = null;
			// Scans every stored message of uid and keeps the latest time among those from fid;
			// rows without a time are skipped.
			for (Datas3 d : datas3MsgTable.list(uid)) {
				Date stored = d.getRequid() == fid && d.getTime() != null ? df1.parse(d.getTime()) : null;
				if (stored != null && (last == null || stored.getTime() > last)) {
					lastDate = stored;
					last = stored.getTime();
				}
			}
			Long now = date.getTime();
			// The limit is 1,800,000 ms. With a last message at 10:00:00, one at 10:31:00 is
			// 1,860,000 ms later and gets a marker, while one exactly 30 minutes later does not.
			if ((lastDate == null) || (now - last) > 1000 * 60 * 30) {
				Datas3 d3 = new Datas3(fid, uid, 1, fname, time, df.format(date), 3);
				d3.type = 41;
				boolean save = datas3MsgTable.add(d3);
				// The marker joins the list only in a friend chat and only when the table accepted
				// it; the message itself is stored by the caller.
				if (deleteFriend && save) {
					datas3.add(d3);
				}
			}
		} catch (Exception e) {
			// If parsing fails, no marker is added and the list is returned unchanged.
			Log.e(TAG, "isSaveTime", e);
		}
		return datas3;
	}

	/**
	 * 群聊界面保存消息, 需要时先加时间提示
	 * Stores msg in the group's table. When it comes more than 30 minutes after the last stored
	 * message of the group (or is the first one), a time marker (me 3, same time, msg the shown
	 * label) is stored before it, as isSaveTimeFriend does for friends. With show true, what was
	 * stored is also appended to datas, the list on screen.
	 * @param msg	消息, time 为 yyMMddHHmmss
	 * @param show	是否加入 datas
	 * @param uid	自己uid
	 * @param gid	群组id
	 * @return datas
	 */
	public ArrayList<GroupMsg> isSaveTime(GroupMsg msg, boolean show, int uid, int gid, Datas4MsgTable datas4MsgTable, ArrayList<GroupMsg> datas) {
		// Unlike the other methods this one is not static, so it needs a MsgUtil instance.
		try {
			Date date = df1.parse(msg.time);
			ArrayList<GroupMsg> last = datas4MsgTable.list(uid, gid, 0, 1, true);
			Date lastDate = null;
			if (last.size() > 0 && last.get(0).time != null) {
				lastDate = df1.parse(last.get(0).time);
			}
			if ((lastDate == null) || (date.getTime() - lastDate.getTime()) > 1000 * 60 * 30) {
				GroupMsg t = new GroupMsg();
				t.me = 3;
				t.uid = uid;
				t.gid = gid;
				t.read = 1;
				t.name = "";
				t.time = msg.time;
				t.msg = df.format(date);
				t.gname = msg.gname;
				t.gurl = msg.gurl;
				boolean save = datas4MsgTable.add(t);
				if (show && save) {
					datas.add(t);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "isSaveTime", e);
		}
		// The message is stored even when parsing its time failed, because this add sits outside
		// the try.
		boolean save = datas4MsgTable.add(msg);
		if (show && save) {
			datas.add(msg);
		}
		return datas;
	}
}
