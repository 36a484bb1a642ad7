// Stand-in for the game server's endpoints of one area of the app (see Handlers): answers from
// GameServer's state in the keys the app's response classes read.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * The chat endpoints: the friendship check and the server side of sending in a chat, group
 * chat settings and info, the group chat the server keeps (message/getgroupmsg), accepting a
 * friend or group invitation, and the chat service's own stand-in: what the server pushes
 * through the chat service (friend and group invitations, PK messages) waits in data.impush
 * until the chat replacement of the receiver's device takes it (im/receive, at connect and when
 * the message list is shown). Other areas push with {@link #imPush}.
 *
 * State keys: impush [{touid, type PRIVATE|GROUP|SYSTEM, target, sender, clazz, content {..},
 * extra}], groupmsgs [{id, gid, requid, name, msg, time yyMMddHHmmss}], grouppoll {"uid/gid":
 * the last group message id handed to that user}. Group records may carry sendimage (default
 * 1), creatematch (default 1: members may start a match), creategoffline (default 0), master (uid
 * of the owner); the group's running match is its gmatches entry in state "play" (MatchHandlers);
 * a user record may carry mute (true: his chat messages stay on his device, 9956).
 */
class ChatHandlers extends Handlers {

	/** The time format of the chat messages the app parses (yyMMddHHmmss). */
	static final String TIME = "yyMMddHHmmss";

	ChatHandlers(GameServer s) {
		super(s);
	}

	@Override
	ObjectNode handle(String method, ObjectNode req, Map<String, byte[]> files) {
		if ("rongcloud/checkfriendship".equals(method)) return checkfriendship(req);
		if ("message/sendfriendmsg".equals(method)) return sendfriendmsg(req);
		if ("message/sendgroupmsg".equals(method)) return sendgroupmsg(req);
		if ("message/getgroupmsg".equals(method)) return getgroupmsg(req);
		if ("rongcloud/getgroupinfo".equals(method)) return getgroupinfo(req);
		if ("rongcloud/getgroupmatchset".equals(method)) return getgroupmatchset(req);
		if ("friend/addconfirm".equals(method)) return friendAddconfirm(req);
		if ("group/addconfirm".equals(method)) return groupAddconfirm(req);
		if ("im/receive".equals(method)) return imReceive(req);
		return null;
	}

	// ---- helpers (also for the other areas) ----

	/**
	 * Queues a message the server sends through the chat service to user touid: type PRIVATE
	 * (target = sender = the other user's uid), GROUP (target = gid) or SYSTEM (target and sender
	 * "verify" for invitations); clazz the content's tag ("XR:VerifyMsg", "XR:PkMsg", "RC:TxtMsg"),
	 * content its JSON fields. The receiver's chat store gets it when his device next asks.
	 */
	static void imPush(GameServer s, int touid, String type, String target, String sender, String clazz, ObjectNode content) {
		ObjectNode m = s.list("impush").addObject();
		m.put("touid", touid);
		m.put("type", type);
		m.put("target", target);
		m.put("sender", sender);
		m.put("clazz", clazz);
		m.set("content", content);
	}

	static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	/** The friend entry uid -> fid that is not deleted (type 2), or null. */
	ObjectNode friendEntry(int uid, int fid) {
		Iterator<JsonNode> it = s.list("friends").elements();
		while (it.hasNext()) {
			JsonNode e = it.next();
			if (e.path("uid").asInt() == uid && e.path("fid").asInt() == fid && e.path("type").asInt(1) != 2) {
				return (ObjectNode) e;
			}
		}
		return null;
	}

	static boolean member(JsonNode g, int uid) {
		for (JsonNode m : g.path("members")) {
			if (m.asInt() == uid) {
				return true;
			}
		}
		return false;
	}

	/** gmid of the group's running match (gmatches, state "play"), or 0. */
	int runningMatch(int gid) {
		for (JsonNode gm : s.list("gmatches")) {
			if (gm.path("gid").asInt() == gid && "play".equals(gm.path("state").asText())) {
				return gm.path("gmid").asInt();
			}
		}
		return 0;
	}

	ObjectNode group(ObjectNode req) {
		return s.find("groups", "gid", Integer.valueOf(req.path("gid").asInt()));
	}

	/** 1 when uid may start a match in g: the owner, or any member while creatematch is on. */
	static int canCreateMatch(JsonNode g, int uid) {
		return g.path("master").asInt(0) == uid || g.path("creatematch").asInt(1) == 1 ? 1 : 0;
	}

	// ---- chat ----

	/** {uid, sessionid, fid} -> 0000 while they are friends, else 9960. */
	private ObjectNode checkfriendship(ObjectNode req) {
		ObjectNode u = signedIn(req);
		return rc(friendEntry(u.path("uid").asInt(), req.path("fid").asInt()) != null ? OK : "9960");
	}

	/** {uid, sessionid, fid, msg} -> time; 9960 not friends, 9956 the sender is muted. */
	private ObjectNode sendfriendmsg(ObjectNode req) {
		ObjectNode u = signedIn(req);
		if (friendEntry(u.path("uid").asInt(), req.path("fid").asInt()) == null) {
			return rc("9960");
		}
		if (u.path("mute").asBoolean()) {
			return rc("9956");
		}
		ObjectNode r = rc(OK);
		r.put("time", now());
		return r;
	}

	/**
	 * {uid, sessionid, gid, msg} -> time; the message is kept in groupmsgs for the group's poll.
	 * 9961 not a member, 9956 the sender is muted.
	 */
	private ObjectNode sendgroupmsg(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode g = group(req);
		if (g == null || !member(g, uid)) {
			return rc("9961");
		}
		if (u.path("mute").asBoolean()) {
			return rc("9956");
		}
		String time = now();
		ArrayNode msgs = s.list("groupmsgs");
		int id = 0;
		for (JsonNode m : msgs) {
			id = Math.max(id, m.path("id").asInt());
		}
		ObjectNode m = msgs.addObject();
		m.put("id", id + 1);
		m.put("gid", g.path("gid").asInt());
		m.put("requid", uid);
		m.put("name", u.path("uname").asText());
		m.put("msg", text(req, "msg"));
		m.put("time", time);
		ObjectNode r = rc(OK);
		r.put("time", time);
		return r;
	}

	/**
	 * {uid, sessionid, gid} -> datas: the group's messages from others the user has not been
	 * handed yet (RespGroupMsg: id, requid, name, msg, time, lut), url (portrait with %d for the
	 * sender), gmid, creatematch, creategoffline, maxid. 9961 not a member.
	 */
	private ObjectNode getgroupmsg(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode g = group(req);
		if (g == null || !member(g, uid)) {
			return rc("9961");
		}
		int gid = g.path("gid").asInt();
		ObjectNode poll = s.obj("grouppoll");
		String key = uid + "/" + gid;
		int last = poll.path(key).asInt(0);
		ObjectNode r = rc(OK);
		ArrayNode datas = r.putArray("datas");
		int max = last;
		for (JsonNode m : s.list("groupmsgs")) {
			int id = m.path("id").asInt();
			if (m.path("gid").asInt() != gid || id <= last) {
				continue;
			}
			max = Math.max(max, id);
			if (m.path("requid").asInt() == uid) {
				continue;
			}
			ObjectNode d = datas.addObject();
			d.put("id", id);
			d.put("requid", m.path("requid").asInt());
			d.put("name", m.path("name").asText());
			d.put("msg", m.path("msg").asText());
			d.put("time", m.path("time").asText());
			ObjectNode sender = s.user(m.path("requid").asInt());
			d.put("lut", sender == null ? 0 : sender.path("lut").asInt());
		}
		poll.put(key, max);
		r.put("maxid", max);
		r.put("url", s.getBase() + "/pic/portrait?uid=%d");
		r.put("gmid", runningMatch(g.path("gid").asInt()));
		r.put("creatematch", canCreateMatch(g, uid));
		r.put("creategoffline", g.path("creategoffline").asInt(0));
		return r;
	}

	/** {uid, sessionid, gid} -> groupname, portraituri (RespRongGetGroupInfo); 9999 unknown group. */
	private ObjectNode getgroupinfo(ObjectNode req) {
		signedIn(req);
		ObjectNode g = group(req);
		if (g == null) {
			return rc("9999");
		}
		ObjectNode r = rc(OK);
		r.put("groupname", g.path("name").asText());
		r.put("portraituri", s.getBase() + "/pic/group?gid=" + g.path("gid").asInt());
		return r;
	}

	/**
	 * {uid, sessionid, gid} -> the settings of the group's chat (RespGroupSet): sendimage,
	 * creatematch, gmid, creategoffline. 9961 not a member.
	 */
	private ObjectNode getgroupmatchset(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode g = group(req);
		if (g == null || !member(g, uid)) {
			return rc("9961");
		}
		ObjectNode r = rc(OK);
		r.put("sendimage", g.path("sendimage").asInt(1));
		r.put("creatematch", canCreateMatch(g, uid));
		r.put("gmid", runningMatch(g.path("gid").asInt()));
		r.put("creategoffline", g.path("creategoffline").asInt(0));
		return r;
	}

	// ---- invitations ----

	/** Makes uid -> fid a friend entry again or anew, with a new change mark. */
	private void befriend(int uid, int fid) {
		Iterator<JsonNode> it = s.list("friends").elements();
		while (it.hasNext()) {
			ObjectNode e = (ObjectNode) it.next();
			if (e.path("uid").asInt() == uid && e.path("fid").asInt() == fid) {
				e.put("type", 1);
				e.put("lut", s.nextSeq());
				return;
			}
		}
		ObjectNode e = s.list("friends").addObject();
		e.put("uid", uid);
		e.put("fid", fid);
		e.put("type", 1);
		e.put("lut", s.nextSeq());
	}

	/**
	 * {uid, sessionid, fid}: uid accepts fid's friend request; both become friends. -> isf (1 when
	 * they were friends already), the new friend's fname, exp, pin, url, dl, ls. 9999 unknown fid.
	 */
	private ObjectNode friendAddconfirm(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		int fid = req.path("fid").asInt();
		ObjectNode f = s.user(fid);
		if (f == null || fid == uid) {
			return rc("9999");
		}
		boolean isf = friendEntry(uid, fid) != null;
		if (!isf) {
			befriend(uid, fid);
		}
		if (friendEntry(fid, uid) == null) {
			befriend(fid, uid);
		}
		ObjectNode r = rc(OK);
		r.put("isf", isf ? 1 : 0);
		r.put("fname", f.path("uname").asText());
		r.put("exp", f.path("experice").asText("0"));
		r.put("pin", pin(f));
		r.put("url", s.portraitUrl(fid));
		r.put("dl", f.path("dl").asInt(0));
		r.put("ls", (float) f.path("levelscore").asDouble(0));
		return r;
	}

	/**
	 * {uid, sessionid, gid}: uid accepts the invitation into group gid. 9932 (with msg) the
	 * group is gone, 9945 (with msg) it is full (max).
	 */
	private ObjectNode groupAddconfirm(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode g = group(req);
		if (g == null) {
			return rc("9932", "该邀请已失效！");
		}
		if (!member(g, uid)) {
			ArrayNode members = g.has("members") ? (ArrayNode) g.get("members") : g.putArray("members");
			if (members.size() >= g.path("max").asInt(100)) {
				return rc("9945", "群组成员已达上限！");
			}
			members.add(uid);
		}
		return rc(OK, "");
	}

	// ---- the chat service's stand-in ----

	/**
	 * {uid} -> messages: what waits in impush for that user (type, target, sender, clazz, content
	 * as JSON text with seed paths made absolute, extra), taken out of the queue.
	 */
	private ObjectNode imReceive(ObjectNode req) {
		int uid = req.path("uid").asInt();
		ObjectNode r = rc(OK);
		ArrayNode out = r.putArray("messages");
		ArrayNode queue = s.list("impush");
		for (int i = 0; i < queue.size(); i++) {
			JsonNode m = queue.get(i);
			if (m.path("touid").asInt() != uid) {
				continue;
			}
			ObjectNode o = out.addObject();
			o.put("type", m.path("type").asText());
			o.put("target", m.path("target").asText());
			o.put("sender", m.path("sender").asText());
			o.put("clazz", m.path("clazz").asText());
			ObjectNode content = m.path("content").isObject() ? (ObjectNode) m.get("content").deepCopy() : GameServer.MAPPER.createObjectNode();
			Iterator<Map.Entry<String, JsonNode>> fields = content.fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> e = fields.next();
				if (e.getValue().isTextual()) {
					e.setValue(content.textNode(s.link(e.getValue().asText())));
				}
			}
			o.put("content", content.toString());
			o.put("extra", m.path("extra").asText(""));
			queue.remove(i--);
		}
		return r;
	}
}
