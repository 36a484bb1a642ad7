// Stand-in for the game server's endpoints of one area of the app (see Handlers): answers from
// GameServer's state in the keys the app's response classes read.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Map;

/**
 * The social endpoints: friends (friend/*: delete, remark, search, request, profile; the list
 * itself, friend/myfriend, is in Handlers) and groups (group/*: my groups, create and invite,
 * search, settings, quit, members, names, password; joining, group/searchadd, is in Handlers).
 *
 * State: a friend entry of data.friends {uid, fid, type 1 friend | 2 deleted, lut (data.seq of
 * its last change), fname (the remark uid gave fid)}. A group record of data.groups {gid, name,
 * members [uid], max} may carry master (the owner's uid), find (default 1: others find it by
 * name), secret (default 0: members other than the owner may invite), creatematch (default 1),
 * pwd (the join password, "" none), prevent {uid: 0 notify | 2 do not disturb}, mnames {uid:
 * the member's nickname in the group}, mnamet {uid: data.seq when it was set}, gone [{uid, t}]
 * (members who left or were removed, t = data.seq then). A user record may carry agreeaddgroup
 * (1: friends' group invitations add him at once; else he gets an invitation in his chat).
 * Invitations and friend requests go out through the chat service stand-in (ChatHandlers.imPush).
 */
class SocialHandlers extends Handlers {

	/** The system account, first in every friend list; it cannot be deleted (9970). */
	static final int XR_ID = 671;

	SocialHandlers(GameServer s) {
		super(s);
	}

	@Override
	ObjectNode handle(String method, ObjectNode req, Map<String, byte[]> files) {
		if ("friend/del".equals(method)) return del(req);
		if ("friend/setnickname".equals(method)) return setnickname(req);
		if ("friend/searchadd".equals(method)) return searchFriend(req);
		if ("friend/addreq".equals(method)) return addreq(req);
		if ("friend/finfo".equals(method)) return finfo(req);
		if ("group/mygroup".equals(method)) return mygroup(req);
		if ("group/gadd".equals(method)) return gadd(req);
		if ("group/guadd".equals(method)) return guadd(req);
		if ("group/search".equals(method)) return search(req);
		if ("group/ginfo".equals(method)) return ginfo(req);
		if ("group/gsetsecret".equals(method)) return setFlag(req, "secret");
		if ("group/gsetfind".equals(method)) return setFlag(req, "find");
		if ("group/gsetcreatematch".equals(method)) return setFlag(req, "creatematch");
		if ("group/gsetpreventmsg".equals(method)) return setprevent(req);
		if ("group/guquit".equals(method)) return guquit(req);
		if ("group/gusers".equals(method)) return gusers(req);
		if ("group/gmodnames".equals(method)) return gmodnames(req);
		if ("group/guremove".equals(method)) return guremove(req);
		if ("group/gupd".equals(method)) return gupd(req);
		if ("group/gsetpwd".equals(method)) return gsetpwd(req);
		return null;
	}

	// ---- friends ----

	/** The entry uid -> fid of data.friends (deleted or not), or null. */
	private ObjectNode entry(int uid, int fid) {
		Iterator<JsonNode> it = s.list("friends").elements();
		while (it.hasNext()) {
			JsonNode e = it.next();
			if (e.path("uid").asInt() == uid && e.path("fid").asInt() == fid) {
				return (ObjectNode) e;
			}
		}
		return null;
	}

	private boolean isFriend(int uid, int fid) {
		ObjectNode e = entry(uid, fid);
		return e != null && e.path("type").asInt(1) != 2;
	}

	/** {uid, sessionid, fid}: they are friends no more, on both sides. 9970 the system account, 9999 not a friend. */
	private ObjectNode del(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		int fid = req.path("fid").asInt();
		if (fid == XR_ID) {
			return rc("9970");
		}
		if (!isFriend(uid, fid)) {
			return rc("9999");
		}
		int seq = s.nextSeq();
		for (ObjectNode e : new ObjectNode[] { entry(uid, fid), entry(fid, uid) }) {
			if (e != null) {
				e.put("type", 2);
				e.put("lut", seq);
				e.remove("fname");
			}
		}
		return rc(OK);
	}

	/**
	 * {uid, sessionid, fid, nickname} -> orignalname (the friend's own nickname); the remark, or
	 * none when empty. The entry stays type 1 with a new lut, so a device that has no row yet adds
	 * it with the remark. 9948 a remark over 16 characters or with &lt; &gt; ' " \; 9999 not a friend.
	 */
	private ObjectNode setnickname(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int fid = req.path("fid").asInt();
		ObjectNode e = entry(u.path("uid").asInt(), fid);
		ObjectNode f = s.user(fid);
		if (e == null || e.path("type").asInt(1) == 2 || f == null) {
			return rc("9999");
		}
		String name = text(req, "nickname");
		name = name == null ? "" : name.trim();
		if (name.length() > 16 || name.matches(".*[<>'\"\\\\].*")) {
			return rc("9948");
		}
		if (name.length() == 0) {
			e.remove("fname");
		} else {
			e.put("fname", name);
		}
		e.put("lut", s.nextSeq());
		ObjectNode r = rc(OK);
		r.put("orignalname", f.path("uname").asText());
		return r;
	}

	/** {uid, sessionid, fname} -> fs: the other users whose nickname holds fname (any case): fid, fname, url, exp. */
	private ObjectNode searchFriend(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		String q = String.valueOf(text(req, "fname")).trim().toLowerCase();
		ObjectNode r = rc(OK);
		ArrayNode fs = r.putArray("fs");
		for (JsonNode f : s.list("users")) {
			int fid = f.path("uid").asInt();
			if (fid == uid || q.length() == 0 || !f.path("uname").asText().toLowerCase().contains(q)) {
				continue;
			}
			ObjectNode o = fs.addObject();
			o.put("fid", fid);
			o.put("fname", f.path("uname").asText());
			o.put("url", s.portraitUrl(fid));
			o.put("exp", f.path("experice").asText(""));
		}
		return r;
	}

	/**
	 * {uid, sessionid, fid, msg}: a friend request; fid gets it as a verification message in his
	 * chat (SYSTEM "verify", msgtype 1), which he accepts with friend/addconfirm. 9999 unknown
	 * user, himself, or already a friend.
	 */
	private ObjectNode addreq(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		int fid = req.path("fid").asInt();
		if (fid == uid || s.user(fid) == null || isFriend(uid, fid)) {
			return rc("9999");
		}
		ObjectNode c = GameServer.MAPPER.createObjectNode();
		c.put("msgtype", 1);
		c.put("inviterid", uid);
		c.put("invitername", u.path("uname").asText());
		c.put("portraituri", s.portraitUrl(uid));
		String msg = text(req, "msg");
		c.put("verifymessage", msg == null ? "" : msg);
		ChatHandlers.imPush(s, fid, "SYSTEM", "verify", "verify", "XR:VerifyMsg", c);
		return rc(OK);
	}

	/**
	 * {uid, sessionid, fid} -> the profile of user fid (RespFInfo): name, nickname (the remark
	 * when he is a friend with one), url, vip, levelscore, exp, pkresult (a friend's record in
	 * the PKs played with the user, data.pks state 3: "N胜M负"), bidsystem, pknum (PKs won),
	 * pkwin, honor, isf (1 friend), ispk (1: a PK of the two today waits or is accepted) and pkid
	 * (the accepted one's, else 0). 9999 unknown user.
	 */
	private ObjectNode finfo(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int fid = req.path("fid").asInt();
		ObjectNode f = s.user(fid);
		if (f == null) {
			return rc("9999");
		}
		ObjectNode e = entry(u.path("uid").asInt(), fid);
		boolean isf = e != null && e.path("type").asInt(1) != 2;
		ObjectNode r = rc(OK);
		r.put("name", f.path("uname").asText());
		r.put("nickname", isf && e.hasNonNull("fname") ? e.get("fname").asText() : f.path("uname").asText());
		r.put("url", s.portraitUrl(fid));
		r.put("vip", f.path("vip").asText("0"));
		r.put("levelscore", f.path("levelscore").asText(""));
		r.put("exp", f.path("experice").asText("0"));
		int uid = u.path("uid").asInt(), won = 0, lost = 0;
		for (JsonNode p : s.list("pks")) {
			int a = p.path("from").asInt(), b = p.path("to").asInt(), w = p.path("winner").asInt();
			if (p.path("state").asInt() == 3 && (a == uid && b == fid || a == fid && b == uid)) {
				won += w == fid ? 1 : 0;
				lost += w == uid ? 1 : 0;
			}
		}
		r.put("pkresult", isf ? won + "胜" + lost + "负" : "");
		ObjectNode bs = f.hasNonNull("bs") ? s.find("bidsystems", "bs", f.get("bs").asText()) : null;
		r.put("bidsystem", bs == null ? "" : bs.path("name").asText());
		r.put("pknum", f.path("pknum").asText("0"));
		r.put("pkwin", f.path("pkwin").asText(""));
		r.put("honor", f.path("honor").asText("0,0,0,0,0,0,0,0"));
		r.put("isf", isf ? 1 : 0);
		ObjectNode pk = pkOf(uid, fid, true, 0, 1);
		r.put("ispk", pk == null ? 0 : 1);
		r.put("pkid", pk == null || pk.path("state").asInt() == 0 ? 0 : pk.path("pkid").asInt());
		return r;
	}

	// ---- groups ----

	private ObjectNode group(ObjectNode req) {
		return s.find("groups", "gid", Integer.valueOf(req.path("gid").asInt()));
	}

	private static boolean member(JsonNode g, int uid) {
		for (JsonNode m : g.path("members")) {
			if (m.asInt() == uid) {
				return true;
			}
		}
		return false;
	}

	private static ArrayNode members(ObjectNode g) {
		return g.has("members") ? (ArrayNode) g.get("members") : g.putArray("members");
	}

	private static boolean master(JsonNode g, int uid) {
		return g.path("master").asInt(0) == uid;
	}

	/** The group picture template: url + "?gid=" + gid + "&lut=" + lastuptime. */
	private String groupPic() {
		return s.getBase() + "/pic/group";
	}

	/** The member's name in the group: his nickname there, else his own. */
	private String nameIn(JsonNode g, int uid) {
		JsonNode n = g.path("mnames").get(String.valueOf(uid));
		if (n != null && n.asText().length() > 0) {
			return n.asText();
		}
		ObjectNode u = s.user(uid);
		return u == null ? "" : u.path("uname").asText();
	}

	/**
	 * The letter of the member's name in the group: that of his nickname there, else his own; ""
	 * for the owner, who thus sorts first where the app orders the members by it (its member
	 * list keeps row 0 for the owner).
	 */
	private String pinIn(JsonNode g, int uid) {
		if (master(g, uid)) {
			return "";
		}
		JsonNode n = g.path("mnames").get(String.valueOf(uid));
		ObjectNode u = s.user(uid);
		if (n != null && n.asText().length() > 0 || u == null) {
			ObjectNode o = GameServer.MAPPER.createObjectNode();
			o.put("uname", nameIn(g, uid));
			return pin(o);
		}
		return pin(u);
	}

	/** The group's members, the owner first, each {uid, uname, pin, exp, url, type 1, lastuptime (his picture's lut)}. */
	private void putMembers(ArrayNode datas, JsonNode g) {
		java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
		for (JsonNode m : g.path("members")) {
			ids.add(master(g, m.asInt()) ? 0 : ids.size(), Integer.valueOf(m.asInt()));
		}
		for (int id : ids) {
			ObjectNode u = s.user(id);
			ObjectNode o = datas.addObject();
			o.put("uid", id);
			o.put("uname", nameIn(g, id));
			o.put("pin", pinIn(g, id));
			o.put("exp", u == null ? "0" : u.path("experice").asText("0"));
			o.put("url", s.portraitUrl(id));
			o.put("type", 1);
			o.put("lastuptime", u == null ? 0 : u.path("lut").asInt());
		}
	}

	/** {uid, sessionid} -> datas: the groups the user is in (gid, gname, lastuptime); url of their pictures. */
	private ObjectNode mygroup(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode r = rc(OK);
		r.put("url", groupPic());
		ArrayNode datas = r.putArray("datas");
		for (JsonNode g : s.list("groups")) {
			if (member(g, uid)) {
				ObjectNode o = datas.addObject();
				o.put("gid", g.path("gid").asInt());
				o.put("gname", g.path("name").asText());
				o.put("lastuptime", g.path("lastuptime").asInt(0));
			}
		}
		return r;
	}

	/**
	 * Invites each of fids (a comma list of the inviter's friends) into g: one whose agreeaddgroup
	 * is 1 joins at once, the others get an invitation in their chat (SYSTEM "verify", msgtype 2,
	 * inviterid = gid), accepted with group/addconfirm. Returns the rcode: 9934 when members and
	 * invitees would pass max, 9999 when fids names no friend.
	 */
	private String invite(ObjectNode g, ObjectNode u, String fids) {
		int uid = u.path("uid").asInt();
		ArrayNode members = members(g);
		java.util.List<ObjectNode> invitees = new java.util.ArrayList<ObjectNode>();
		for (String f : String.valueOf(fids).split(",")) {
			ObjectNode o;
			try {
				o = s.user(Integer.parseInt(f.trim()));
			} catch (NumberFormatException e) {
				continue;
			}
			if (o != null && isFriend(uid, o.path("uid").asInt()) && !member(g, o.path("uid").asInt()) && !invitees.contains(o)) {
				invitees.add(o);
			}
		}
		if (invitees.isEmpty()) {
			return "9999";
		}
		if (members.size() + invitees.size() > g.path("max").asInt(100)) {
			return "9934";
		}
		int gid = g.path("gid").asInt();
		for (ObjectNode o : invitees) {
			if (o.path("agreeaddgroup").asInt(0) == 1) {
				members.add(o.path("uid").asInt());
				continue;
			}
			ObjectNode c = GameServer.MAPPER.createObjectNode();
			c.put("msgtype", 2);
			c.put("inviterid", gid);
			c.put("invitername", g.path("name").asText());
			c.put("portraituri", groupPic() + "?gid=" + gid + "&lut=" + g.path("lastuptime").asInt(0));
			c.put("verifymessage", u.path("uname").asText() + "邀请你加入群组" + g.path("name").asText());
			ChatHandlers.imPush(s, o.path("uid").asInt(), "SYSTEM", "verify", "verify", "XR:VerifyMsg", c);
		}
		return OK;
	}

	/**
	 * {uid, sessionid, fids} -> gid, gname, url: a new group owned by the user, named after him
	 * and those he invites (see invite); 9999 when fids names fewer than two of his friends.
	 */
	private ObjectNode gadd(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		StringBuilder name = new StringBuilder(u.path("uname").asText());
		int friends = 0;
		for (String f : String.valueOf(text(req, "fids")).split(",")) {
			ObjectNode o;
			try {
				o = s.user(Integer.parseInt(f.trim()));
			} catch (NumberFormatException e) {
				continue;
			}
			if (o != null && isFriend(uid, o.path("uid").asInt())) {
				friends++;
				name.append('、').append(o.path("uname").asText());
			}
		}
		if (friends < 2) {
			return rc("9999");
		}
		int gid = 200;
		for (JsonNode g : s.list("groups")) {
			gid = Math.max(gid, g.path("gid").asInt());
		}
		gid++;
		ObjectNode g = s.list("groups").addObject();
		g.put("gid", gid);
		g.put("name", name.length() > 16 ? name.substring(0, 16) : name.toString());
		g.putArray("members").add(uid);
		g.put("master", uid);
		g.put("max", 100);
		String rcode = invite(g, u, text(req, "fids"));
		if (!OK.equals(rcode)) {
			s.list("groups").remove(s.list("groups").size() - 1);
			return rc(rcode);
		}
		ObjectNode r = rc(OK);
		r.put("gid", gid);
		r.put("gname", g.path("name").asText());
		r.put("url", groupPic() + "?gid=" + gid + "&lut=0");
		return r;
	}

	/**
	 * {uid, sessionid, gid, fids}: invites friends into the group (see invite) -> gid, gname, url.
	 * 9961 not a member; 9933 only the owner may invite while secret is 0.
	 */
	private ObjectNode guadd(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode g = group(req);
		if (g == null || !member(g, uid)) {
			return rc("9961");
		}
		if (!master(g, uid) && g.path("secret").asInt(0) != 1) {
			return rc("9933");
		}
		String rcode = invite(g, u, text(req, "fids"));
		ObjectNode r = rc(rcode);
		if (OK.equals(rcode)) {
			r.put("gid", g.path("gid").asInt());
			r.put("gname", g.path("name").asText());
			r.put("url", groupPic() + "?gid=" + g.path("gid").asInt() + "&lut=" + g.path("lastuptime").asInt(0));
		}
		return r;
	}

	/** {uid, sessionid, gname} -> gs: the findable groups whose name holds gname (gid, gname, pwd); url + gid + "&lut=.." their pictures. */
	private ObjectNode search(ObjectNode req) {
		signedIn(req);
		String q = String.valueOf(text(req, "gname")).trim().toLowerCase();
		ObjectNode r = rc(OK);
		r.put("url", groupPic() + "?gid=");
		ArrayNode gs = r.putArray("gs");
		for (JsonNode g : s.list("groups")) {
			if (g.path("find").asInt(1) == 1 && q.length() > 0 && g.path("name").asText().toLowerCase().contains(q)) {
				ObjectNode o = gs.addObject();
				o.put("gid", g.path("gid").asInt());
				o.put("gname", g.path("name").asText());
				o.put("pwd", g.path("pwd").asText(""));
			}
		}
		return r;
	}

	/**
	 * {uid, sessionid, gid} -> the group as a member sees it (RespGroupGinfo): gname, mname (his
	 * name in it), num, datas (members), url (their pictures: url?uid=..&lut=..), ids, master (1
	 * he owns it), auth (as master), prevent, secret, find, pwd, creatematch. 9961 not a member.
	 */
	private ObjectNode ginfo(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode g = group(req);
		if (g == null || !member(g, uid)) {
			return rc("9961");
		}
		ObjectNode r = rc(OK);
		r.put("gname", g.path("name").asText());
		r.put("mname", nameIn(g, uid));
		r.put("num", g.path("members").size());
		putMembers(r.putArray("datas"), g);
		r.put("url", s.getBase() + "/pic/portrait");
		StringBuilder ids = new StringBuilder();
		for (JsonNode m : g.path("members")) {
			ids.append(ids.length() == 0 ? "" : ",").append(m.asInt());
		}
		r.put("ids", ids.toString());
		int master = master(g, uid) ? 1 : 0;
		r.put("master", master);
		r.put("auth", master);
		r.put("prevent", g.path("prevent").path(String.valueOf(uid)).asInt(0));
		r.put("secret", g.path("secret").asInt(0));
		r.put("find", g.path("find").asInt(1));
		r.put("pwd", g.path("pwd").asText(""));
		r.put("creatematch", g.path("creatematch").asInt(1));
		return r;
	}

	/** {uid, sessionid, gid, key 0|1}: the owner turns a switch of the group (secret, find, creatematch). 9933 not the owner. */
	private ObjectNode setFlag(ObjectNode req, String key) {
		ObjectNode u = signedIn(req);
		ObjectNode g = group(req);
		if (g == null || !master(g, u.path("uid").asInt())) {
			return rc("9933");
		}
		g.put(key, req.path(key).asInt() == 1 ? 1 : 0);
		return rc(OK);
	}

	/** {uid, sessionid, gid, prevent 0|2}: the member's message setting for the group. 9961 not a member. */
	private ObjectNode setprevent(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode g = group(req);
		if (g == null || !member(g, uid)) {
			return rc("9961");
		}
		ObjectNode p = g.has("prevent") ? (ObjectNode) g.get("prevent") : g.putObject("prevent");
		p.put(String.valueOf(uid), req.path("prevent").asInt() == 2 ? 2 : 0);
		return rc(OK);
	}

	/** Takes uid out of g's members, marking him gone now. */
	private void leave(ObjectNode g, int uid) {
		ArrayNode members = members(g);
		for (int i = members.size() - 1; i >= 0; i--) {
			if (members.get(i).asInt() == uid) {
				members.remove(i);
			}
		}
		ObjectNode o = (g.has("gone") ? (ArrayNode) g.get("gone") : g.putArray("gone")).addObject();
		o.put("uid", uid);
		o.put("t", s.nextSeq());
	}

	/**
	 * {uid, sessionid, gid}: the user leaves the group. When the owner leaves, the first member left
	 * owns it; a group nobody is left in is gone. 9961 not a member.
	 */
	private ObjectNode guquit(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode g = group(req);
		if (g == null || !member(g, uid)) {
			return rc("9961");
		}
		leave(g, uid);
		if (g.path("members").size() == 0) {
			ArrayNode groups = s.list("groups");
			for (int i = groups.size() - 1; i >= 0; i--) {
				if (groups.get(i) == g) {
					groups.remove(i);
				}
			}
		} else if (master(g, uid)) {
			g.put("master", g.path("members").get(0).asInt());
		}
		return rc(OK);
	}

	/**
	 * {uid, sessionid, gid, lasttime, page} -> datas: every member (type 1; the app keeps those it
	 * lacks) and those gone since lasttime and not back (type 2); url of their pictures (url?uid=);
	 * lasttime = data.seq; size 1000 (one page). 9961 not a member.
	 */
	private ObjectNode gusers(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode g = group(req);
		if (g == null || !member(g, u.path("uid").asInt())) {
			return rc("9961");
		}
		int last = req.path("lasttime").asInt(0);
		ObjectNode r = rc(OK);
		ArrayNode datas = r.putArray("datas");
		putMembers(datas, g);
		for (JsonNode o : g.path("gone")) {
			int id = o.path("uid").asInt();
			if (o.path("t").asInt() > last && !member(g, id)) {
				ObjectNode d = datas.addObject();
				d.put("uid", id);
				d.put("uname", nameIn(g, id));
				d.put("pin", pinIn(g, id));
				d.put("type", 2);
			}
		}
		r.put("url", s.getBase() + "/pic/portrait");
		r.put("lasttime", s.data.path("seq").asInt(1));
		r.put("size", 1000);
		return r;
	}

	/** {uid, sessionid, gid, lastmodtime, page} -> datas: members whose name in the group changed after lastmodtime (uid, uname, pin); lastmodtime = data.seq. */
	private ObjectNode gmodnames(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode g = group(req);
		if (g == null || !member(g, u.path("uid").asInt())) {
			return rc("9961");
		}
		int last = req.path("lastmodtime").asInt(0);
		ObjectNode r = rc(OK);
		ArrayNode datas = r.putArray("datas");
		Iterator<Map.Entry<String, JsonNode>> it = g.path("mnamet").fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			int id = Integer.parseInt(e.getKey());
			if (e.getValue().asInt() > last && member(g, id)) {
				ObjectNode d = datas.addObject();
				d.put("uid", id);
				d.put("uname", nameIn(g, id));
				d.put("pin", pinIn(g, id));
			}
		}
		r.put("lastmodtime", s.data.path("seq").asInt(1));
		return r;
	}

	/** {uid, sessionid, gid, rmuid}: the owner removes a member. 9933 not the owner, 9999 rmuid is the owner or no member. */
	private ObjectNode guremove(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode g = group(req);
		if (g == null || !master(g, uid)) {
			return rc("9933");
		}
		int rm = req.path("rmuid").asInt();
		if (rm == uid || !member(g, rm)) {
			return rc("9999");
		}
		leave(g, rm);
		return rc(OK);
	}

	/**
	 * {uid, sessionid, gid, gname, mname}: a new group name (only the owner; null or the present
	 * name leaves it) and the user's name in the group (null, empty or unchanged leaves it).
	 * 9933 a new group name from another member, 9961 not a member.
	 */
	private ObjectNode gupd(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode g = group(req);
		if (g == null || !member(g, uid)) {
			return rc("9961");
		}
		String gname = text(req, "gname");
		gname = gname == null ? "" : gname.trim();
		if (gname.length() > 0 && !gname.equals(g.path("name").asText())) {
			if (!master(g, uid)) {
				return rc("9933");
			}
			g.put("name", gname);
		}
		String mname = text(req, "mname");
		mname = mname == null ? "" : mname.trim();
		if (mname.length() > 0 && !mname.equals(nameIn(g, uid))) {
			(g.has("mnames") ? (ObjectNode) g.get("mnames") : g.putObject("mnames")).put(String.valueOf(uid), mname);
			(g.has("mnamet") ? (ObjectNode) g.get("mnamet") : g.putObject("mnamet")).put(String.valueOf(uid), s.nextSeq());
		}
		return rc(OK);
	}

	/** {uid, sessionid, gid, pwd}: the owner sets the join password (6 digits) or clears it (""). 9933 not the owner, 9999 not 6 digits. */
	private ObjectNode gsetpwd(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode g = group(req);
		if (g == null || !master(g, u.path("uid").asInt())) {
			return rc("9933");
		}
		String pwd = text(req, "pwd");
		pwd = pwd == null ? "" : pwd.trim();
		if (pwd.length() > 0 && !pwd.matches("\\d{6}")) {
			return rc("9999");
		}
		g.put("pwd", pwd);
		return rc(OK);
	}
}
