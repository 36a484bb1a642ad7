// Stand-in for the game server's endpoints (/bs/METHOD): each answers from GameServer's state in
// the keys the app's response classes read. Not the real server's rules, only what the screens
// check for.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * One method per endpoint. Each takes the request JSON (multipart text fields as strings) and
 * returns the response object; {@link #handle} answers null for a method it does not know.
 * The caller holds the server's lock. The endpoints of each area of the app are in a subclass
 * (MatchHandlers, SocialHandlers, ...); GameServer asks each in turn.
 */
class Handlers {

	static final String OK = "0000";
	static final String AUTH = "9998";
	/** An SMS code stays valid this long. */
	static final long CODE_TTL = 10 * 60 * 1000L;
	/** The number check RegistMsisdnActivity makes. */
	static final String PHONE = "^(13[0-9]|15[0-9]|17[0-9]|18[0-9]|14[57])\\d{8}$";
	/** The keys of a user record that ucenter/getinfo hands out as they are. */
	static final String[] INFO_KEYS = { "email", "birthday", "experice", "pushopen", "cardsound", "direcreverse",
			"updurl", "coin", "agreeaddgroup", "modnamecardnum", "levelscore", "honor", "pknum", "resetscore", "reset",
			"resetstate", "changeconfirm", "zqxmno", "realname", "msisdn", "pkwin", "resetcoin", "resetcardnum", "vip",
			"bidsystemopen" };

	final GameServer s;

	Handlers(GameServer s) {
		this.s = s;
	}

	ObjectNode handle(String method, ObjectNode req, Map<String, byte[]> files) {
		if ("load/install".equals(method)) return install(req);
		if ("load/imgurl".equals(method)) return imgurl(req);
		if ("authen/login".equals(method)) return login(req);
		if ("authen/getrctoken".equals(method)) return getrctoken(req);
		if ("authen/regmsisdn".equals(method)) return sendCode(req, false);
		if ("authen/repwdmsisdn".equals(method)) return sendCode(req, true);
		if ("authen/sendcode".equals(method)) return sendCode(req, null);
		if ("authen/regcode".equals(method) || "authen/repwdcode".equals(method)) return checkCode(req);
		if ("authen/nameexists".equals(method)) return nameexists(req);
		if ("authen/register".equals(method)) return register(req);
		if ("authen/repwd".equals(method)) return repwd(req);
		if ("fault".equals(method)) return fault(req);
		if ("ucenter/getinfo".equals(method)) return getinfo(req);
		if ("ucenter/listbidsystem".equals(method)) return listbidsystem(req);
		if ("ucenter/setmsisdn".equals(method)) return setmsisdn(req);
		if ("bid/changebidsystem".equals(method)) return changebidsystem(req);
		if ("friend/myfriend".equals(method)) return myfriend(req);
		if ("group/searchadd".equals(method)) return searchadd(req);
		if ("message/totalmsg".equals(method)) return totalmsg(req);
		if ("message/delmsg".equals(method)) return delmsg(req);
		if ("rongcloud/getuserinfo".equals(method)) return getuserinfo(req);
		if ("badmin_1.0.5/picupload/".equals(method)) return picupload(req, files);
		return null;
	}

	// ---- helpers ----

	/** Thrown where a request's uid + sessionid is no session of this server; answered 9998. */
	static class NoSession extends RuntimeException {
	}

	/** The user of the request's session; a request without one is answered 9998 (NoSession). */
	ObjectNode signedIn(ObjectNode req) {
		ObjectNode u = s.session(req);
		if (u == null) {
			throw new NoSession();
		}
		return u;
	}

	ObjectNode rc(String rcode) {
		ObjectNode r = GameServer.MAPPER.createObjectNode();
		r.put("rcode", rcode);
		return r;
	}

	ObjectNode rc(String rcode, String msg) {
		ObjectNode r = rc(rcode);
		r.put("msg", msg);
		return r;
	}

	static String text(ObjectNode req, String key) {
		JsonNode n = req.get(key);
		return n == null || n.isNull() ? null : n.asText();
	}

	static boolean empty(String v) {
		return v == null || v.trim().length() == 0;
	}

	static String today() {
		return new SimpleDateFormat("yyMMdd").format(new Date());
	}

	/** md5 of the user's password as the app sends it: pwdmd5 when set (repwd), else md5 of password. */
	static String pwdMd5(ObjectNode u) {
		if (u.hasNonNull("pwdmd5")) {
			return u.get("pwdmd5").asText();
		}
		return GameServer.md5(u.path("password").asText());
	}

	/** The letter the friend lists index the user under: seed "pin", else the name's first letter, else "#". */
	static String pin(ObjectNode u) {
		String p = u.path("pin").asText("");
		if (p.length() == 0) {
			p = u.path("uname").asText("");
		}
		char c = p.length() == 0 ? '#' : Character.toUpperCase(p.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** Today's friend PK (data.pks, see PracticeHandlers) of from to to, or either way, in one of these states; or null. */
	ObjectNode pkOf(int from, int to, boolean eitherWay, int... states) {
		Iterator<JsonNode> it = s.list("pks").elements();
		while (it.hasNext()) {
			ObjectNode p = (ObjectNode) it.next();
			int f = p.path("from").asInt(), t = p.path("to").asInt();
			boolean pair = (f == from && t == to) || (eitherWay && f == to && t == from);
			if (!pair || !today().equals(p.path("day").asText())) {
				continue;
			}
			for (int st : states) {
				if (p.path("state").asInt() == st) {
					return p;
				}
			}
		}
		return null;
	}

	// ---- start and login ----

	/** {deviceid} -> install 1 when this device was seen before, else 0. */
	private ObjectNode install(ObjectNode req) {
		String dev = String.valueOf(text(req, "deviceid"));
		ObjectNode r = rc(OK);
		r.put("install", s.devices.contains(dev) ? 1 : 0);
		s.devices.add(dev);
		return r;
	}

	/** {uname} (nickname or phone) -> url of the user's portrait, or "". */
	private ObjectNode imgurl(ObjectNode req) {
		ObjectNode u = s.userByName(text(req, "uname"));
		ObjectNode r = rc(OK);
		r.put("url", u == null ? "" : s.portraitUrl(u.path("uid").asInt()));
		return r;
	}

	/**
	 * {uname (nickname or phone), pwd (md5), version, systype, deviceid, imei} -> uid, sessionid,
	 * rctoken, m (0; 2 without a phone number), durl/alert/option (the user's update: updurl,
	 * updalert, updoption; else durl and alert ""), msg "". Unknown user 9971, wrong
	 * password 9970, each with the msg LoginActivity shows.
	 */
	private ObjectNode login(ObjectNode req) {
		ObjectNode u = s.userByName(text(req, "uname"));
		if (u == null) {
			return rc("9971", "该帐号不存在！");
		}
		if (!pwdMd5(u).equalsIgnoreCase(String.valueOf(text(req, "pwd")))) {
			return rc("9970", "密码错误！");
		}
		int uid = u.path("uid").asInt();
		ObjectNode r = rc(OK, "");
		r.put("uid", uid);
		r.put("sessionid", s.newSession(uid));
		// a user whose old messages are still on the server gets no token: the app then moves them
		// into the chat store (message/totalmsg, message/delmsg) and asks for one (authen/getrctoken)
		boolean old = false;
		for (JsonNode m : s.list("inbox")) {
			old |= m.path("touid").asInt() == uid;
		}
		r.put("rctoken", old ? "" : "token-" + uid);
		r.put("m", empty(u.path("msisdn").asText("")) ? 2 : 0);
		// an update the user has not installed (the one the settings show, see getinfo): its
		// download address and notice; with option 2 it cannot be put off
		boolean upd = u.hasNonNull("updurl");
		r.put("durl", upd ? s.link(u.get("updurl").asText()) : "");
		r.put("alert", upd ? u.path("updalert").asText("") : "");
		if (upd) {
			r.put("option", u.path("updoption").asInt(1));
		}
		return r;
	}

	/** {uid, sessionid} -> rctoken. */
	private ObjectNode getrctoken(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode r = rc(OK);
		r.put("rctoken", "token-" + u.path("uid").asInt());
		return r;
	}

	// ---- registration, password, phone number ----

	/**
	 * {msisdn}: "sends" a new 4-digit code (printed to stdout). forPwd false (regmsisdn): the number
	 * must be free (9981); true (repwdmsisdn): it must be registered (9971); null (sendcode): any.
	 */
	private ObjectNode sendCode(ObjectNode req, Boolean forPwd) {
		String msisdn = text(req, "msisdn");
		if (msisdn == null || !msisdn.matches(PHONE)) {
			return rc("9980");
		}
		boolean known = s.find("users", "msisdn", msisdn) != null;
		if (Boolean.FALSE.equals(forPwd) && known) {
			return rc("9981");
		}
		if (Boolean.TRUE.equals(forPwd) && !known) {
			return rc("9971");
		}
		String code = String.format("%04d", s.random.nextInt(10000));
		s.smsCodes.put(msisdn, new Object[] { code, Long.valueOf(System.currentTimeMillis()) });
		s.verified.remove(msisdn);
		System.out.println("gameserver: SMS to " + msisdn + ": code " + code);
		return rc(OK);
	}

	/** rcode of the code check: 0000, 9978 wrong (or none sent), 9977 expired. */
	private String codeCheck(String msisdn, String code) {
		Object[] c = msisdn == null ? null : s.smsCodes.get(msisdn);
		if (c == null || !c[0].equals(code)) {
			return "9978";
		}
		if (System.currentTimeMillis() - ((Long) c[1]).longValue() > CODE_TTL) {
			return "9977";
		}
		return OK;
	}

	/** {msisdn, code} (regcode, repwdcode): right code marks the number verified. */
	private ObjectNode checkCode(ObjectNode req) {
		String msisdn = text(req, "msisdn");
		String r = codeCheck(msisdn, text(req, "code"));
		if (OK.equals(r)) {
			s.verified.add(msisdn);
		}
		return rc(r);
	}

	/** {uname} -> 0000 when no user has that nickname, else 9976. */
	private ObjectNode nameexists(ObjectNode req) {
		String name = text(req, "uname");
		ObjectNode u = s.userByName(name);
		return rc(u != null && name.equalsIgnoreCase(u.path("uname").asText()) ? "9976" : OK);
	}

	/**
	 * {msisdn, uname, pwd} -> a new user. The app sends the password here as typed (not md5), so it
	 * is kept as password. 9979 number not verified, 9981 number taken, 9976 name taken, 9972 (with
	 * msg) name empty or over 16 characters.
	 */
	private ObjectNode register(ObjectNode req) {
		String msisdn = text(req, "msisdn");
		String name = text(req, "uname");
		String pwd = text(req, "pwd");
		if (msisdn == null || !s.verified.contains(msisdn)) {
			return rc("9979", "");
		}
		if (s.find("users", "msisdn", msisdn) != null) {
			return rc("9981", "");
		}
		if (empty(name) || name.trim().length() > 16) {
			return rc("9972", "昵称须为1-16个字符！");
		}
		name = name.trim();
		if (s.userByName(name) != null) {
			return rc("9976", "");
		}
		int uid = 0;
		Iterator<JsonNode> it = s.list("users").elements();
		while (it.hasNext()) {
			uid = Math.max(uid, it.next().path("uid").asInt());
		}
		uid++;
		ObjectNode u = s.list("users").addObject();
		u.put("uid", uid);
		u.put("uname", name);
		u.put("msisdn", msisdn);
		u.put("password", pwd == null ? "" : pwd);
		u.put("levelscore", "1500");
		u.put("experice", "0");
		u.put("coin", 0);
		u.put("honor", "0,0,0,0,0,0,0,0");
		u.put("pknum", "0");
		u.put("pkwin", "0胜0负");
		u.put("vip", "0");
		u.put("lut", 0);
		s.verified.remove(msisdn);
		return rc(OK, "");
	}

	/** {msisdn, pwd (md5)} -> new password of the user with that number; 9971 unknown, 9979 not verified. */
	private ObjectNode repwd(ObjectNode req) {
		String msisdn = text(req, "msisdn");
		ObjectNode u = msisdn == null ? null : s.find("users", "msisdn", msisdn);
		if (u == null) {
			return rc("9971");
		}
		if (!s.verified.contains(msisdn) || empty(text(req, "pwd"))) {
			return rc("9979");
		}
		u.remove("password");
		u.put("pwdmd5", text(req, "pwd").toLowerCase());
		s.verified.remove(msisdn);
		return rc(OK);
	}

	/**
	 * {uid, sessionid, msisdn[, code]} -> the user's phone number. With a code, it must be the one
	 * last sent to msisdn; without, the number must have been verified. 9980 bad number, 9981 taken.
	 */
	private ObjectNode setmsisdn(ObjectNode req) {
		ObjectNode u = signedIn(req);
		String msisdn = text(req, "msisdn");
		if (msisdn == null || !msisdn.matches(PHONE)) {
			return rc("9980", "");
		}
		ObjectNode other = s.find("users", "msisdn", msisdn);
		if (other != null && other != u) {
			return rc("9981", "");
		}
		if (req.has("code")) {
			String r = codeCheck(msisdn, text(req, "code"));
			if (!OK.equals(r)) {
				return rc(r, "");
			}
		} else if (!s.verified.contains(msisdn)) {
			return rc("9979", "");
		}
		u.put("msisdn", msisdn);
		s.verified.remove(msisdn);
		return rc(OK, "");
	}

	// ---- reports ----

	/** {systype, faultlist, deviceinfo, sendtime, uid}: kept in data.faults. */
	private ObjectNode fault(ObjectNode req) {
		s.list("faults").add(req);
		for (JsonNode f : req.path("faultlist")) {
			String d = f.path("recorddetail").asText("");
			System.out.println("gameserver: fault report: " + d.split("\n")[0]);
		}
		return rc(OK);
	}

	// ---- the user's own data ----

	/**
	 * {uid, sessionid} -> the profile (RespGetInfo): username, portrait, bidsystem and INFO_KEYS
	 * (empty where unset).
	 */
	private ObjectNode getinfo(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode r = rc(OK);
		int uid = u.path("uid").asInt();
		r.put("username", u.path("uname").asText());
		r.put("portrait", s.portraitUrl(uid));
		ObjectNode bs = u.hasNonNull("bs") ? s.find("bidsystems", "bs", u.get("bs").asText()) : null;
		r.put("bidsystem", bs == null ? "" : bs.path("name").asText());
		for (String k : INFO_KEYS) {
			// a key the user has no value for is sent empty, as the screens read every one
			r.set(k, u.has(k) ? u.get(k) : r.textNode(""));
		}
		if (u.hasNonNull("updurl")) {
			r.put("updurl", s.link(u.get("updurl").asText()));
		}
		return r;
	}

	/** {uid, sessionid} -> datas (bid systems), groups (recommended, add = already a member), mybs. */
	private ObjectNode listbidsystem(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode r = rc(OK);
		r.set("datas", s.list("bidsystems").deepCopy());
		ArrayNode groups = r.putArray("groups");
		Iterator<JsonNode> it = s.list("groups").elements();
		while (it.hasNext()) {
			JsonNode g = it.next();
			if (g.path("recommend").asBoolean()) {
				ObjectNode o = groups.addObject();
				o.put("gid", g.path("gid").asInt());
				o.put("name", g.path("name").asText());
				o.put("add", isMember(g, uid));
			}
		}
		if (u.hasNonNull("bs")) {
			r.put("mybs", u.get("bs").asText());
		}
		return r;
	}

	/** {uid, sessionid, sys} -> the user's bid system; 9999 for a system not listed. */
	private ObjectNode changebidsystem(ObjectNode req) {
		ObjectNode u = signedIn(req);
		String sys = text(req, "sys");
		if (sys == null || s.find("bidsystems", "bs", sys) == null) {
			return rc("9999");
		}
		u.put("bs", sys);
		return rc(OK);
	}

	// ---- groups ----

	private static boolean isMember(JsonNode g, int uid) {
		Iterator<JsonNode> m = g.path("members").elements();
		while (m.hasNext()) {
			if (m.next().asInt() == uid) {
				return true;
			}
		}
		return false;
	}

	/** {uid, sessionid, gid} -> joins the group; url = group picture; 9934 when it is full (max). */
	private ObjectNode searchadd(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode g = s.find("groups", "gid", Integer.valueOf(req.path("gid").asInt()));
		if (g == null) {
			return rc("9999");
		}
		ArrayNode members = g.has("members") ? (ArrayNode) g.get("members") : g.putArray("members");
		if (!isMember(g, uid)) {
			if (members.size() >= g.path("max").asInt(100)) {
				return rc("9934");
			}
			members.add(uid);
		}
		ObjectNode r = rc(OK);
		r.put("url", s.getBase() + "/pic/group?gid=" + g.path("gid").asInt());
		return r;
	}

	// ---- friends ----

	/**
	 * {uid, sessionid, lasttime, page} -> fs: the user's friend entries (data.friends with this uid)
	 * changed after lasttime (their lut, from data.seq), each with its type (1 added, 2 deleted, 3
	 * renamed, 4 level score); lasttime = data.seq; all of them in one page (size 1000); fvips.
	 */
	private ObjectNode myfriend(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		int last = req.path("lasttime").asInt(0);
		ObjectNode r = rc(OK);
		ArrayNode fs = r.putArray("fs");
		ArrayNode vips = r.putArray("fvips");
		int all = 0;
		Iterator<JsonNode> it = s.list("friends").elements();
		while (it.hasNext()) {
			JsonNode e = it.next();
			if (e.path("uid").asInt() != uid) {
				continue;
			}
			int fid = e.path("fid").asInt();
			ObjectNode f = s.user(fid);
			if (f == null) {
				continue;
			}
			int type = e.path("type").asInt(1);
			if (type != 2) {
				all++;
				String vip = f.path("vip").asText("0");
				if (!"0".equals(vip) && vip.length() > 0) {
					ObjectNode v = vips.addObject();
					v.put("fid", fid);
					v.put("vip", vip);
				}
			}
			if (e.path("lut").asInt(1) <= last) {
				continue;
			}
			ObjectNode o = fs.addObject();
			o.put("type", type);
			o.put("fid", fid);
			o.put("fname", e.hasNonNull("fname") ? e.get("fname").asText() : f.path("uname").asText());
			o.put("url", s.portraitUrl(fid));
			o.put("exp", f.path("experice").asText("0"));
			o.put("pin", pin(f));
			o.put("dl", f.path("dl").asInt(0));
			o.put("ls", (float) f.path("levelscore").asDouble(0));
			o.put("vip", f.path("vip").asText("0"));
		}
		r.put("lasttime", s.data.path("seq").asInt(1));
		r.put("all", all);
		r.put("size", 1000);
		return r;
	}

	/** {uid, sessionid, fid} -> name, portraituri of that user (RespRongGetUserInfo). */
	private ObjectNode getuserinfo(ObjectNode req) {
		signedIn(req);
		ObjectNode f = s.user(req.path("fid").asInt());
		ObjectNode r = rc(f == null ? "9999" : OK);
		if (f != null) {
			r.put("name", f.path("uname").asText());
			r.put("portraituri", s.portraitUrl(f.path("uid").asInt()));
		}
		return r;
	}

	// ---- messages ----

	/**
	 * {uid, sessionid, type} -> RespTotalMsg: today, url/gurl (picture templates), maxid, and
	 * datas1..datas4 from data.inbox, whose entries are {"id", "touid", "list": "datas1".."datas4",
	 * "item": {the entry as the app reads it}}; maxid = the highest id handed out.
	 */
	private ObjectNode totalmsg(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode r = rc(OK);
		r.put("today", today());
		r.put("url", s.getBase() + "/pic/portrait?uid=%d&lut=%d");
		r.put("gurl", s.getBase() + "/pic/group?gid=%d&lut=%d");
		ArrayNode[] lists = { r.putArray("datas1"), r.putArray("datas2"), r.putArray("datas3"), r.putArray("datas4") };
		int maxid = 0;
		Iterator<JsonNode> it = s.list("inbox").elements();
		while (it.hasNext()) {
			JsonNode e = it.next();
			String list = e.path("list").asText();
			if (e.path("touid").asInt() != uid || !list.matches("datas[1-4]")) {
				continue;
			}
			lists[list.charAt(5) - '1'].add(e.path("item").deepCopy());
			maxid = Math.max(maxid, e.path("id").asInt());
		}
		r.put("maxid", maxid);
		return r;
	}

	/** {uid, sessionid, maxid, type}: drops the user's inbox entries with id <= maxid. */
	private ObjectNode delmsg(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		int maxid = req.path("maxid").asInt(0);
		ArrayNode inbox = s.list("inbox");
		for (int i = inbox.size() - 1; i >= 0; i--) {
			JsonNode e = inbox.get(i);
			if (e.path("touid").asInt() == uid && e.path("id").asInt() <= maxid) {
				inbox.remove(i);
			}
		}
		return rc(OK);
	}

	// ---- uploads ----

	/** Multipart {uid} + file "portrait" -> the user's new picture; portraiturl. */
	private ObjectNode picupload(ObjectNode req, Map<String, byte[]> files) {
		ObjectNode u = s.user(req.path("uid").asInt());
		byte[] img = files.get("portrait");
		if (u == null) {
			return rc(AUTH);
		}
		if (img == null || img.length == 0) {
			return rc("9999");
		}
		int uid = u.path("uid").asInt();
		s.portraits.put(Integer.valueOf(uid), img);
		u.put("lut", s.nextSeq());
		ObjectNode r = rc(OK);
		r.put("portraiturl", s.portraitUrl(uid));
		return r;
	}
}
