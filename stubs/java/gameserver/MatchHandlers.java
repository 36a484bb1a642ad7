// Stand-in for the game server's endpoints of one area of the app (see Handlers): answers from
// GameServer's state in the keys the app's response classes read.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The match endpoints: the portal, group pair matches, championships (personal, level, Swiss),
 * their sign-ups, brackets and standings. (group/mygroup is SocialHandlers', people/recoverportal
 * PracticeHandlers'.)
 *
 * State (data.json): portal (the lists of the portal that do not change), the practice area's data.offline, data.pks and data.txmatches
 * (listed as goffline, d and tx), gmatches (group matches: gmid, gid, uid, st, state "play" or
 * "end"), championships (cmid, type 6 championship / 13 level match / 9 Swiss session, mname,
 * remark, state "review" (a personal one not yet approved), "signup" or "play"; owner of a
 * personal one; signers and quit uids; fee, code, realinfo, cardphoto/carddes (an ID photo
 * asked) and pointrate (match points taken) of the sign-up form, realinfos (what each sent, the
 * ID photo too); rounds of tables {cmtid, uid1, uid2, vp1, vp2}, then outrounds (the knock-out
 * of the qualified) and otherrounds (the rest's later rounds); groups (cmids of a level match's
 * groups), parent; for Swiss: series and date).
 */
class MatchHandlers extends Handlers {

	/** Rows per page of the paged lists (brackets, standings, sign-ups). */
	static final int PAGE = 20;
	/** Personal championship: base cost, cost per player above the minimum, player range. */
	static final int INIT_COIN = 20, STEP_COIN = 2, MIN_USERS = 8, MAX_USERS = 64;
	/** Deals of a group match. */
	static final int GROUP_DEALS = 8;
	/** The shop's card that counts the user's match points (参赛点), which pay sign-up fees. */
	static final int POINT_CARD = 6;
	/** The static lists and entries of the portal, copied from data.portal. */
	static final String[] PORTAL_KEYS = { "dtmatch", "dracenew", "sayc", "dcmnew", "peo", "tinfo", "vipurl",
			"creategoffline" };

	/** Reads the people-practice state for the portal's row (its own instance; it creates nothing). */
	private final PracticeHandlers practice;

	MatchHandlers(GameServer s) {
		super(s);
		practice = new PracticeHandlers(s);
	}

	@Override
	ObjectNode handle(String method, ObjectNode req, Map<String, byte[]> files) {
		if ("ucenter/portal_dynamic".equals(method)) return portal(req);
		if ("groupmatch/minput".equals(method)) return gminput(req);
		if ("groupmatch/create".equals(method)) return gmcreate(req);
		if ("groupmatch/mygmatch".equals(method)) return mygmatch(req);
		if ("cpmatch/personalcreateinput".equals(method)) return personalcreateinput(req);
		if ("cpmatch/personalcreate".equals(method)) return personalcreate(req);
		if ("cpmatch/signinput".equals(method)) return signinput(req);
		if ("cpmatch/sign".equals(method)) return sign(req);
		if ("badmin_1.0.5/cpsigncardphotoupload/".equals(method)) return cardphoto(req, files);
		if ("cpmatch/quit".equals(method)) return quit(req);
		if ("cpmatch/personalsignmanage".equals(method)) return signmanage(req);
		if ("cpmatch/personalsigndel".equals(method)) return signdel(req);
		if ("cpmatch/personalsignaddinput".equals(method)) return signaddinput(req);
		if ("cpmatch/personalsignadd".equals(method)) return signadd(req);
		if ("cpmatch/cptournament_new".equals(method)) return tournament(req);
		if ("cpmatch/levelmatchlookother".equals(method)) return lookother(req);
		if ("cpmatch/result".equals(method)) return result(req, null);
		if ("cpmatch/resultsearch".equals(method)) return result(req, text(req, "uname"));
		if ("cpmatch/dtswissnext7cmid".equals(method)) return swissnext(req);
		return null;
	}

	// ---- helpers ----

	static boolean has(JsonNode array, int v) {
		for (JsonNode n : array) {
			if (n.asInt() == v) {
				return true;
			}
		}
		return false;
	}

	static void remove(ArrayNode array, int v) {
		for (int i = array.size() - 1; i >= 0; i--) {
			if (array.get(i).asInt() == v) {
				array.remove(i);
			}
		}
	}

	static ArrayNode array(ObjectNode o, String key) {
		return o.get(key) instanceof ArrayNode ? (ArrayNode) o.get(key) : o.putArray(key);
	}

	String name(int uid) {
		ObjectNode u = s.user(uid);
		return u == null ? "" : u.path("uname").asText();
	}

	int lut(int uid) {
		ObjectNode u = s.user(uid);
		return u == null ? 0 : u.path("lut").asInt();
	}

	/** The uids uid has as friends. */
	List<Integer> friends(int uid) {
		List<Integer> l = new ArrayList<Integer>();
		for (JsonNode f : s.list("friends")) {
			if (f.path("uid").asInt() == uid && f.path("type").asInt(1) != 2 && s.user(f.path("fid").asInt()) != null) {
				l.add(Integer.valueOf(f.path("fid").asInt()));
			}
		}
		return l;
	}

	ObjectNode championship(ObjectNode req) {
		return s.find("championships", "cmid", Integer.valueOf(req.path("cmid").asInt()));
	}

	/** The championship whose bracket and standings stand for cm: a level match shows the group uid plays in (else its first). */
	ObjectNode playing(ObjectNode cm, int uid) {
		ObjectNode first = null;
		for (JsonNode g : cm.path("groups")) {
			ObjectNode sub = s.find("championships", "cmid", Integer.valueOf(g.asInt()));
			if (sub == null) {
				continue;
			}
			if (first == null) {
				first = sub;
			}
			if (has(sub.path("signers"), uid)) {
				return sub;
			}
		}
		return first == null ? cm : first;
	}

	/** btnstatus of the sign-up page: 3 signed up (may quit), 1 may sign up, 0 neither. */
	static int btnstatus(ObjectNode cm, int uid) {
		if (has(cm.path("signers"), uid)) {
			return 3;
		}
		return "signup".equals(cm.path("state").asText()) ? 1 : 0;
	}

	String signurl(ObjectNode cm, int uid) {
		String url = s.getBase() + "/web/cpsign.jsp?cmid=" + cm.path("cmid").asInt() + "&btnstatus=" + btnstatus(cm, uid);
		if (cm.path("owner").asInt() == uid) {
			url += "&signmanage=1";
		}
		return url;
	}

	// ---- portal ----

	/**
	 * {uid, sessionid, lasttime} -> RespPortalDynamic: today, lasttime, pics (banner, on this
	 * server), furl (portrait template); data.portal's static lists (PORTAL_KEYS), peo with the
	 * status of the user's people practice; goffline, d,
	 * dpkremark and tx from the practice area's state; data: the group matches of the user's groups (type 3, pos 2 ongoing, 1 finished,
	 * rmark the row's line), dgroupremark and havematchgids (groups with an ongoing match); dcm (championships, status 1
	 * sign-up, 3 own one under review, 2 playing), dcmlevel (level matches), dtswiss (one row for
	 * the Swiss sessions: cmid playing, nextcmid open for sign-up).
	 */
	private ObjectNode portal(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode p = s.obj("portal");
		ObjectNode r = rc(OK);
		r.put("today", today());
		r.put("lasttime", s.data.path("seq").asInt(1));
		r.put("furl", s.getBase() + "/pic/portrait?uid=%d&lut=%d");
		for (String k : PORTAL_KEYS) {
			JsonNode v = p.get(k);
			if (v instanceof ArrayNode) {
				ArrayNode l = r.putArray(k);
				for (JsonNode e : v) {
					l.add(linked((ObjectNode) e));
				}
			} else if (v instanceof ObjectNode) {
				r.set(k, linked((ObjectNode) v));
			} else if (v != null && v.isTextual()) {
				// a page of this server (vipurl) is linked to it
				r.put(k, s.link(v.asText()));
			} else if (v != null) {
				r.set(k, v.deepCopy());
			}
		}
		if (r.get("peo") instanceof ObjectNode) {
			practice.peopleRow((ObjectNode) r.get("peo"), uid);
		}
		ArrayNode pics = r.putArray("pics");
		for (JsonNode pic : p.path("pics")) {
			pics.add(linked((ObjectNode) pic));
		}
		ArrayNode data = r.putArray("data");
		int ongoing = 0;
		StringBuilder gids = new StringBuilder();
		for (JsonNode gm : s.list("gmatches")) {
			ObjectNode g = s.find("groups", "gid", Integer.valueOf(gm.path("gid").asInt()));
			if (g == null || !has(g.path("members"), uid)) {
				continue;
			}
			boolean play = "play".equals(gm.path("state").asText());
			ObjectNode m = data.addObject();
			m.put("type", 3);
			m.put("pos", play ? 2 : 1);
			m.put("gid", g.path("gid").asInt());
			m.put("gmid", gm.path("gmid").asInt());
			m.put("mname", g.path("name").asText());
			m.put("rmark", (gm.path("st").asInt() == 2 ? "IMP" : "MP") + (play ? " 进行中" : " 已结束"));
			m.put("url", s.getBase() + "/pic/group?gid=" + g.path("gid").asInt() + "&lut=0");
			if (play) {
				ongoing++;
				gids.append(g.path("gid").asInt()).append(',');
			}
		}
		r.put("dgroupremark", ongoing > 0 ? ongoing + "场比赛进行中" : "暂无进行中的比赛");
		r.put("havematchgids", gids.toString());
		offline(r.putArray("goffline"), uid);
		pks(r, uid);
		ArrayNode tx = r.putArray("tx");
		for (JsonNode m : s.list("txmatches")) {
			ObjectNode o = tx.addObject();
			o.put("pos", 1);
			o.put("status", 2);
			o.put("txid", m.path("txid").asInt());
			o.put("maxno", m.path("maxno").asInt());
			o.put("mname", m.path("mname").asText());
			o.put("des", m.path("mname").asText());
			o.put("remark", m.path("maxno").asInt() + "副牌");
		}
		ArrayNode dcm = r.putArray("dcm");
		ArrayNode dcmlevel = r.putArray("dcmlevel");
		ObjectNode swiss = null;
		for (JsonNode n : s.list("championships")) {
			ObjectNode cm = (ObjectNode) n;
			String state = cm.path("state").asText();
			int cmid = cm.path("cmid").asInt();
			if (cm.has("parent")) {
				continue;
			}
			if (cm.path("type").asInt() == 9) {
				if (swiss == null) {
					swiss = GameServer.MAPPER.createObjectNode();
					swiss.put("mname", cm.path("series").asText());
					swiss.put("pos", 2);
					swiss.put("status", 1);
					swiss.put("cmid", 0);
					swiss.put("nextcmid", 0);
					swiss.put("remark", "每晚一场，提前报名");
				}
				if ("play".equals(state) && swiss.path("cmid").asInt() == 0) {
					swiss.put("status", 2);
					swiss.put("cmid", cmid);
					swiss.put("remark", cm.path("mname").asText() + " 进行中");
					swiss.put("ggurl", s.getBase() + "/web/swiss.jsp?cmid=" + cmid + "&btnstatus=" + btnstatus(cm, uid));
				} else if ("signup".equals(state) && swiss.path("nextcmid").asInt() == 0) {
					swiss.put("nextcmid", cmid);
				}
				continue;
			}
			ObjectNode m;
			if ("review".equals(state)) {
				if (cm.path("owner").asInt() != uid) {
					continue;
				}
				m = dcm.addObject();
				m.put("status", 3);
				m.put("rmark", "审核中");
			} else {
				m = cm.path("type").asInt() == 13 ? dcmlevel.addObject() : dcm.addObject();
				m.put("status", "play".equals(state) ? 2 : 1);
				m.put("rmark", cm.path("remark").asText());
				m.put("remark", cm.path("remark").asText());
				m.put("signurl", signurl(cm, uid));
			}
			m.put("cmid", cmid);
			m.put("mname", cm.path("mname").asText());
			m.put("pos", 2);
			m.put("logo", s.getBase() + "/pic/cm?cmid=" + cmid);
		}
		if (swiss != null) {
			if (!swiss.has("ggurl")) {
				swiss.put("ggurl", s.getBase() + "/web/swiss.jsp?btnstatus=0");
			}
			r.putArray("dtswiss").add(swiss);
		}
		return r;
	}

	/**
	 * The offline team matches (data.offline of PracticeHandlers) of the user's groups or created
	 * by him: status 1 (pos 2) while signing in or playing, 2 (pos 1) when over.
	 */
	private void offline(ArrayNode l, int uid) {
		for (JsonNode m : s.list("offline")) {
			ObjectNode g = s.find("groups", "gid", Integer.valueOf(m.path("gid").asInt()));
			if (m.path("creator").asInt() != uid && (g == null || !has(g.path("members"), uid))) {
				continue;
			}
			String state = m.path("state").asText();
			ObjectNode o = l.addObject();
			o.put("pos", "end".equals(state) ? 1 : 2);
			o.put("status", "end".equals(state) ? 2 : 1);
			o.put("matchid", m.path("matchid").asInt());
			o.put("mname", m.path("name").asText());
			o.put("remark", "sign".equals(state) ? "签到中" : "play".equals(state) ? "比赛中" : "已结束");
			o.put("url", s.getBase() + "/pic/group?gid=" + m.path("gid").asInt() + "&lut=0");
		}
	}

	/**
	 * d: the user's friend PKs of today (data.pks of PracticeHandlers): accepted ones listed (pos
	 * 1, pkid, fid, lut) to play, invitations pos 2; dpkremark: the invitations waiting for him.
	 */
	private void pks(ObjectNode r, int uid) {
		ArrayNode d = r.putArray("d");
		int waiting = 0;
		for (JsonNode p : s.list("pks")) {
			int from = p.path("from").asInt(), to = p.path("to").asInt();
			int state = p.path("state").asInt();
			if ((from != uid && to != uid) || state == 2 || !today().equals(p.path("day").asText())) {
				continue;
			}
			int fid = from == uid ? to : from;
			ObjectNode o = d.addObject();
			o.put("pos", state == 1 ? 1 : 2);
			o.put("pkid", p.path("pkid").asInt());
			o.put("fid", fid);
			o.put("lut", lut(fid));
			o.put("mname", "与" + name(fid) + "的PK");
			o.put("remark", state == 1 ? p.path("pbnnums").asInt() + "副 已应战" : "等待应战");
			if (state == 0 && to == uid) {
				waiting++;
			}
		}
		r.put("dpkremark", waiting > 0 ? waiting + "个PK邀请等待应战" : "与好友PK");
	}

	/** A copy of a seed entry with its paths (url, a, logo) made absolute on this server. */
	private ObjectNode linked(ObjectNode e) {
		ObjectNode c = e.deepCopy();
		for (String k : new String[] { "url", "a", "logo" }) {
			if (c.has(k)) {
				c.put(k, s.link(c.get(k).asText()));
			}
		}
		return c;
	}

	// ---- group pair matches ----

	/** The ongoing match of group gid, or null. */
	private ObjectNode groupMatch(int gid) {
		for (JsonNode gm : s.list("gmatches")) {
			if (gm.path("gid").asInt() == gid && "play".equals(gm.path("state").asText())) {
				return (ObjectNode) gm;
			}
		}
		return null;
	}

	/** rcode of a group-match request of u in group gid: 9963 user banned, 9933 not a member, 9984 the group has a match. */
	private String groupCheck(ObjectNode u, int gid) {
		ObjectNode g = s.find("groups", "gid", Integer.valueOf(gid));
		if (u.path("matchban").asBoolean()) {
			return "9963";
		}
		if (g == null || !has(g.path("members"), u.path("uid").asInt())) {
			return "9933";
		}
		return groupMatch(gid) != null ? "9984" : OK;
	}

	/**
	 * {uid, sessionid, gid} -> num (deals of a group match), or the refusal of groupCheck but for
	 * a running match (9984), which the app looks for when the match is created (gmcreate).
	 */
	private ObjectNode gminput(ObjectNode req) {
		ObjectNode u = signedIn(req);
		String code = groupCheck(u, req.path("gid").asInt());
		code = "9984".equals(code) ? OK : code;
		ObjectNode r = rc(code);
		if (OK.equals(code)) {
			r.put("num", GROUP_DEALS);
		}
		return r;
	}

	/** {uid, sessionid, gid, st (1 MP, 2 IMP)} -> gmid of the new ongoing match of the group. */
	private ObjectNode gmcreate(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int gid = req.path("gid").asInt();
		String code = groupCheck(u, gid);
		if (!OK.equals(code)) {
			return rc(code);
		}
		int gmid = 600;
		for (JsonNode gm : s.list("gmatches")) {
			gmid = Math.max(gmid, gm.path("gmid").asInt() + 1);
		}
		ObjectNode gm = s.list("gmatches").addObject();
		gm.put("gmid", gmid);
		gm.put("gid", gid);
		gm.put("uid", u.path("uid").asInt());
		gm.put("st", req.path("st").asInt(1));
		gm.put("state", "play");
		ObjectNode r = rc(OK);
		r.put("gmid", gmid);
		return r;
	}

	/** {uid, sessionid} -> d: the ongoing matches of the user's groups (gid, gmid, mname, remark, url). */
	private ObjectNode mygmatch(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode r = rc(OK);
		ArrayNode d = r.putArray("d");
		for (JsonNode gm : s.list("gmatches")) {
			ObjectNode g = s.find("groups", "gid", Integer.valueOf(gm.path("gid").asInt()));
			if (g == null || !has(g.path("members"), uid) || !"play".equals(gm.path("state").asText())) {
				continue;
			}
			ObjectNode o = d.addObject();
			o.put("gid", g.path("gid").asInt());
			o.put("gmid", gm.path("gmid").asInt());
			o.put("mname", g.path("name").asText());
			o.put("remark", (gm.path("st").asInt() == 2 ? "IMP" : "MP") + " 由" + name(gm.path("uid").asInt()) + "发起");
			o.put("url", s.getBase() + "/pic/group?gid=" + g.path("gid").asInt() + "&lut=0");
		}
		return r;
	}

	// ---- personal championships ----

	/** The personal championship of owner uid that is not over, or null. */
	private ObjectNode ownChampionship(int uid) {
		for (JsonNode cm : s.list("championships")) {
			if (cm.path("owner").asInt() == uid && !"end".equals(cm.path("state").asText())) {
				return (ObjectNode) cm;
			}
		}
		return null;
	}

	/**
	 * {uid, sessionid[, cmid]} -> remarkurl and, without cmid, conf (costs and player range) and
	 * coinnum (the user's coins), 9945 when the user already has a personal championship; with
	 * cmid, that championship's form: realname, matchname, tel, reward, usernum, coinnum (its cost).
	 */
	private ObjectNode personalcreateinput(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode r;
		if (req.path("cmid").asInt() > 0) {
			ObjectNode cm = championship(req);
			if (cm == null || cm.path("owner").asInt() != uid) {
				return rc("9945", "没有这场个人锦标赛！");
			}
			r = rc(OK, "");
			r.put("realname", cm.path("realname").asText());
			r.put("matchname", cm.path("mname").asText());
			r.put("tel", cm.path("tel").asText());
			r.put("reward", cm.path("reward").asInt());
			r.put("usernum", cm.path("usernum").asInt());
			r.put("coinnum", cm.path("cost").asInt());
		} else {
			if (ownChampionship(uid) != null) {
				return rc("9945", "您已创建了一场个人锦标赛，结束后才能再建！");
			}
			r = rc(OK, "");
			ObjectNode conf = r.putObject("conf");
			conf.put("initcoinnum", INIT_COIN);
			conf.put("stepcoinnum", STEP_COIN);
			conf.put("minusernum", MIN_USERS);
			conf.put("maxusernum", MAX_USERS);
			r.put("coinnum", u.path("coin").asInt());
		}
		r.put("remarkurl", s.getBase() + "/web/cprule.jsp");
		return r;
	}

	/**
	 * {uid, sessionid, realname, matchname, tel, reward, usernum} -> a personal championship under
	 * review, owned and signed up by the user, paid with INIT_COIN + STEP_COIN per player above
	 * MIN_USERS + reward. 9945 with the reason: a bad player count, too few coins, already one.
	 */
	private ObjectNode personalcreate(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		if (ownChampionship(uid) != null) {
			return rc("9945", "您已创建了一场个人锦标赛，结束后才能再建！");
		}
		int num, reward;
		try {
			num = Integer.parseInt(String.valueOf(text(req, "usernum")).trim());
			String rw = text(req, "reward");
			reward = empty(rw) ? 0 : Integer.parseInt(rw.trim());
		} catch (NumberFormatException e) {
			return rc("9945", "人数或奖励桥币有误！");
		}
		if (num < MIN_USERS || num > MAX_USERS || reward < 0) {
			return rc("9945", "人数规模须为" + MIN_USERS + "-" + MAX_USERS + "人！");
		}
		int cost = INIT_COIN + STEP_COIN * (num - MIN_USERS) + reward;
		if (u.path("coin").asInt() < cost) {
			return rc("9945", "桥币不足！");
		}
		u.put("coin", u.path("coin").asInt() - cost);
		int cmid = 300;
		for (JsonNode c : s.list("championships")) {
			cmid = Math.max(cmid, c.path("cmid").asInt() + 1);
		}
		ObjectNode cm = s.list("championships").addObject();
		cm.put("cmid", cmid);
		cm.put("type", 6);
		cm.put("owner", uid);
		cm.put("state", "review");
		cm.put("mname", text(req, "matchname"));
		cm.put("remark", num + "人个人锦标赛");
		cm.put("realname", text(req, "realname"));
		cm.put("tel", text(req, "tel"));
		cm.put("reward", reward);
		cm.put("usernum", num);
		cm.put("cost", cost);
		cm.putArray("signers").add(uid);
		return rc(OK, "");
	}

	// ---- sign-up and quit ----

	/**
	 * {uid, sessionid, cmid, deviceid} -> the sign-up form (RespSignPut): realinfo, name (the
	 * user's real name), coinnum, matchcoinnum (fee), matchcode (1: a match password is asked),
	 * setcm (1: password or fee), cardphoto (1: an ID photo is asked, carddes says which),
	 * matchpoint (the user's match points, card POINT_CARD, where the fee takes them: pointrate
	 * of them a coin) and matchpointrate. 9940 already signed up, 9945 closed.
	 */
	private ObjectNode signinput(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode cm = championship(req);
		int uid = u.path("uid").asInt();
		if (cm == null) {
			return rc("9945", "没有这场比赛！");
		}
		if (has(cm.path("signers"), uid)) {
			return rc("9940", "");
		}
		if (!"signup".equals(cm.path("state").asText())) {
			return rc("9945", "报名已截止！");
		}
		ObjectNode r = rc(OK, "");
		r.set("realinfo", cm.has("realinfo") ? cm.get("realinfo").deepCopy() : GameServer.MAPPER.createArrayNode());
		r.put("name", u.path("realname").asText(""));
		r.put("coinnum", u.path("coin").asInt());
		r.put("matchcoinnum", cm.path("fee").asInt());
		boolean code = !empty(cm.path("code").asText(""));
		r.put("matchcode", code && !cm.path("feeway").asBoolean() ? 1 : 0);
		r.put("setcm", code && cm.path("feeway").asBoolean() ? 1 : 0);
		r.put("cardphoto", cm.path("cardphoto").asInt());
		r.put("carddes", cm.path("carddes").asText(""));
		boolean points = cm.has("pointrate");
		r.put("matchpoint", points ? u.path("card" + POINT_CARD).asInt() : 0);
		r.put("matchpointrate", cm.path("pointrate").asInt(1));
		return r;
	}

	/**
	 * {uid, sessionid, cmid, realinfo ("a|b"), matchcode, matchpoint, deviceid}: signs the user
	 * up, with the match password when one is given, else for the fee: coins, less one for each
	 * pointrate match points sent where the championship takes them. 9945 with the reason: wrong
	 * password, too few coins or points, full, closed; 9940 already signed up.
	 */
	private ObjectNode sign(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode cm = championship(req);
		int uid = u.path("uid").asInt();
		if (cm == null || !"signup".equals(cm.path("state").asText())) {
			return rc("9945", "报名已截止！");
		}
		if (has(cm.path("signers"), uid)) {
			return rc("9940", "");
		}
		int max = cm.path("usernum").asInt(cm.path("maxsign").asInt(Integer.MAX_VALUE));
		if (cm.path("signers").size() >= max) {
			return rc("9945", "报名人数已满！");
		}
		String code = text(req, "matchcode");
		boolean needCode = !empty(cm.path("code").asText(""));
		if (!empty(code) || (needCode && !cm.path("feeway").asBoolean())) {
			if (!cm.path("code").asText("").equals(code)) {
				return rc("9945", "比赛密码错误！");
			}
		} else {
			int rate = cm.path("pointrate").asInt(1);
			int points = cm.has("pointrate") ? Math.max(0, req.path("matchpoint").asInt()) : 0;
			int fee = cm.path("fee").asInt() - points / rate;
			if (points % rate != 0 || fee < 0 || u.path("card" + POINT_CARD).asInt() < points) {
				return rc("9945", "参赛点有误！");
			}
			if (u.path("coin").asInt() < fee) {
				return rc("9945", "桥币不足！");
			}
			u.put("coin", u.path("coin").asInt() - fee);
			if (points > 0) {
				u.put("card" + POINT_CARD, u.path("card" + POINT_CARD).asInt() - points);
			}
		}
		array(cm, "signers").add(uid);
		remove(array(cm, "quit"), uid);
		ObjectNode info = array(cm, "realinfos").addObject();
		info.put("uid", uid);
		info.put("realinfo", String.valueOf(text(req, "realinfo")));
		return rc(OK, "");
	}

	/**
	 * Multipart {uid, cmid} + file "portrait": the ID photo of the user's sign-up, kept with it
	 * (realinfos: cardphoto, the picture's bytes in base64). 9945 when the user is not signed up.
	 */
	private ObjectNode cardphoto(ObjectNode req, Map<String, byte[]> files) {
		ObjectNode u = s.user(req.path("uid").asInt());
		if (u == null) {
			return rc(AUTH);
		}
		int uid = u.path("uid").asInt();
		ObjectNode cm = championship(req);
		if (cm == null || !has(cm.path("signers"), uid)) {
			return rc("9945", "您没有报名这场比赛！");
		}
		byte[] img = files.get("portrait");
		if (img == null || img.length == 0) {
			return rc("9999");
		}
		ObjectNode info = null;
		for (JsonNode i : array(cm, "realinfos")) {
			if (i.path("uid").asInt() == uid) {
				info = (ObjectNode) i;
			}
		}
		if (info == null) {
			info = array(cm, "realinfos").addObject();
			info.put("uid", uid);
		}
		info.put("cardphoto", img);
		return rc(OK);
	}

	/** {uid, sessionid, cmid, quittype}: 1 -> msg (the warning); 2 -> the user leaves. 9945 when not signed up. */
	private ObjectNode quit(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode cm = championship(req);
		int uid = u.path("uid").asInt();
		if (cm == null || !has(cm.path("signers"), uid)) {
			return rc("9945", "您没有报名这场比赛！");
		}
		if (cm.path("owner").asInt() == uid) {
			return rc("9945", "组织者不能退赛！");
		}
		if (req.path("quittype").asInt() == 1) {
			return rc(OK, "退赛后报名费不退还，确定要退出" + cm.path("mname").asText() + "吗？");
		}
		remove(array(cm, "signers"), uid);
		array(cm, "quit").add(uid);
		return rc(OK, "");
	}

	// ---- the organiser's sign-up list ----

	/** One member row (ChampionshipMatchPersonManager). */
	private ObjectNode member(ArrayNode d, int uid) {
		ObjectNode o = d.addObject();
		ObjectNode m = s.user(uid);
		o.put("uid", uid);
		o.put("lut", lut(uid));
		o.put("name", name(uid));
		o.put("pin", m == null ? "#" : pin(m));
		return o;
	}

	/** {uid, sessionid, cmid, page} -> url, signnum, maxsignnum (usernum), d (signed-up members, PAGE a page), size. */
	private ObjectNode signmanage(ObjectNode req) {
		signedIn(req);
		ObjectNode cm = championship(req);
		if (cm == null) {
			return rc("9945", "没有这场比赛！");
		}
		JsonNode signers = cm.path("signers");
		ObjectNode r = rc(OK);
		r.put("url", s.getBase() + "/pic/portrait?uid=%d&lut=%d");
		r.put("signnum", signers.size());
		r.put("maxsignnum", cm.path("usernum").asInt());
		r.put("size", PAGE);
		ArrayNode d = r.putArray("d");
		int from = Math.max(0, req.path("page").asInt()) * PAGE;
		for (int i = from; i < signers.size() && i < from + PAGE; i++) {
			member(d, signers.get(i).asInt());
		}
		return r;
	}

	/** {uid, sessionid, cmid, deluid}: the organiser removes a member. 9945 not the organiser, or himself. */
	private ObjectNode signdel(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode cm = championship(req);
		int uid = u.path("uid").asInt();
		if (cm == null || cm.path("owner").asInt() != uid) {
			return rc("9945", "只有组织者能删除成员！");
		}
		int del = req.path("deluid").asInt();
		if (del == uid) {
			return rc("9945", "不能删除自己！");
		}
		remove(array(cm, "signers"), del);
		return rc(OK, "");
	}

	/** {uid, sessionid, cmid} -> url, d: the user's friends not signed up yet. */
	private ObjectNode signaddinput(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode cm = championship(req);
		if (cm == null) {
			return rc("9945", "没有这场比赛！");
		}
		ObjectNode r = rc(OK);
		r.put("url", s.getBase() + "/pic/portrait?uid=%d&lut=%d");
		ArrayNode d = r.putArray("d");
		for (Integer f : friends(u.path("uid").asInt())) {
			if (!has(cm.path("signers"), f.intValue())) {
				member(d, f.intValue());
			}
		}
		return r;
	}

	/** {uid, sessionid, cmid, fids ("5,9")}: the organiser signs those friends up. 9945 over usernum or not the organiser. */
	private ObjectNode signadd(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode cm = championship(req);
		if (cm == null || cm.path("owner").asInt() != u.path("uid").asInt()) {
			return rc("9945", "只有组织者能邀请桥友！");
		}
		List<Integer> add = new ArrayList<Integer>();
		for (String f : String.valueOf(text(req, "fids")).split(",")) {
			try {
				int fid = Integer.parseInt(f.trim());
				if (s.user(fid) != null && !has(cm.path("signers"), fid) && !add.contains(Integer.valueOf(fid))) {
					add.add(Integer.valueOf(fid));
				}
			} catch (NumberFormatException e) {
				// an empty piece: skipped
			}
		}
		if (cm.path("signers").size() + add.size() > cm.path("usernum").asInt()) {
			return rc("9945", "已到参赛人数上限！");
		}
		for (Integer f : add) {
			array(cm, "signers").add(f.intValue());
		}
		return rc(OK, "");
	}

	// ---- brackets, groups and standings ----

	/** One round as CptournamentList: dt (a page of tables, the user's first), isout (1: a knock-out round), timeinfo. */
	private ObjectNode round(JsonNode round, int uid, int page, boolean out) {
		List<JsonNode> tables = new ArrayList<JsonNode>();
		for (JsonNode t : round.path("tables")) {
			if (t.path("uid1").asInt() == uid || t.path("uid2").asInt() == uid) {
				tables.add(0, t);
			} else {
				tables.add(t);
			}
		}
		ObjectNode l = GameServer.MAPPER.createObjectNode();
		ArrayNode dt = l.putArray("dt");
		for (int i = page * PAGE; i < tables.size() && i < (page + 1) * PAGE; i++) {
			JsonNode t = tables.get(i);
			ObjectNode o = dt.addObject();
			int u1 = t.path("uid1").asInt(), u2 = t.path("uid2").asInt();
			o.put("cmtid", t.path("cmtid").asInt());
			o.put("uid1", u1);
			o.put("uid2", u2);
			o.put("lut1", lut(u1));
			o.put("lut2", lut(u2));
			o.put("name1", name(u1));
			o.put("name2", name(u2));
			o.put("vp1", t.path("vp1").asText("-"));
			o.put("vp2", t.path("vp2").asText("-"));
		}
		l.put("isout", out ? 1 : 0);
		l.put("timeinfo", round.path("timeinfo").asText());
		return l;
	}

	/** Whether uid has a table in one of the rounds. */
	static boolean playsIn(JsonNode rounds, int uid) {
		for (JsonNode r : rounds) {
			for (JsonNode t : r.path("tables")) {
				if (t.path("uid1").asInt() == uid || t.path("uid2").asInt() == uid) {
					return true;
				}
			}
		}
		return false;
	}

	/** The table of uid in the last of the rounds, or null. */
	static JsonNode lastTable(JsonNode rounds, int uid) {
		if (rounds.size() == 0) {
			return null;
		}
		for (JsonNode t : rounds.get(rounds.size() - 1).path("tables")) {
			if (t.path("uid1").asInt() == uid || t.path("uid2").asInt() == uid) {
				return t;
			}
		}
		return null;
	}

	/**
	 * {uid, sessionid, cmid, turn, dtype (2 the knock-out side, else the rounds side), page[, conf]}
	 * -> conf (CptournamentConfig: turn1 the rounds, turn2 the knock-out rounds of the qualified
	 * (outrounds), turn3 the later rounds of the others (otherrounds), mymatch 2 when the user
	 * plays in the knock-out rounds, else 1; in 1 when the user has a table in the last round of
	 * his side, currcmtid, size, url, ggurl) and d: turn <= 0 every round of the user's side, the
	 * last first; else round turn of the side dtype asks for (the rounds, then that side's); each a
	 * page of its tables. A level match answers with the group the user plays in.
	 */
	private ObjectNode tournament(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode cm = championship(req);
		if (cm == null) {
			return rc("9945", "没有这场比赛！");
		}
		int uid = u.path("uid").asInt();
		ObjectNode play = playing(cm, uid);
		JsonNode rounds = play.path("rounds");
		JsonNode outs = play.path("outrounds");
		JsonNode others = play.path("otherrounds");
		boolean qualified = playsIn(outs, uid);
		ObjectNode r = rc(OK);
		ObjectNode conf = r.putObject("conf");
		JsonNode mine = lastTable(qualified ? outs : others.size() > 0 ? others : rounds, uid);
		conf.put("turn1", rounds.size());
		conf.put("turn2", outs.size());
		conf.put("turn3", others.size());
		conf.put("in", mine != null && "play".equals(play.path("state").asText()) ? 1 : 0);
		conf.put("mymatch", qualified ? 2 : 1);
		conf.put("currcmtid", mine == null ? 0 : mine.path("cmtid").asInt());
		conf.put("size", PAGE);
		conf.put("url", s.getBase() + "/pic/portrait");
		conf.put("ggurl", s.getBase() + "/web/cpnotice.jsp?cmid=" + cm.path("cmid").asInt() + "&btnstatus="
				+ btnstatus(cm, uid));
		ArrayNode d = r.putArray("d");
		int turn = req.path("turn").asInt();
		int page = Math.max(0, req.path("page").asInt());
		boolean out = turn <= 0 ? qualified : req.path("dtype").asInt() == 2;
		JsonNode side = out ? outs : others;
		int all = rounds.size() + side.size();
		for (int i = all - 1; i >= 0; i--) {
			if (turn <= 0 || i == turn - 1) {
				boolean late = i >= rounds.size();
				d.add(round(late ? side.get(i - rounds.size()) : rounds.get(i), uid, turn <= 0 ? 0 : page, out && late));
			}
		}
		return r;
	}

	/** {uid, sessionid, cmid} -> title, usermatchinfo (the user's group), groupinfo (remark, groupname, ismy, cmid) of a level match. */
	private ObjectNode lookother(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode cm = championship(req);
		if (cm == null) {
			return rc("9945", "没有这场比赛！");
		}
		int uid = u.path("uid").asInt();
		ObjectNode r = rc(OK, "");
		r.put("title", cm.path("mname").asText());
		ArrayNode info = r.putArray("groupinfo");
		for (JsonNode g : cm.path("groups")) {
			ObjectNode sub = s.find("championships", "cmid", Integer.valueOf(g.asInt()));
			if (sub == null) {
				continue;
			}
			boolean my = has(sub.path("signers"), uid);
			ObjectNode o = info.addObject();
			o.put("remark", sub.path("signers").size() + "人，第" + sub.path("rounds").size() + "轮");
			o.put("groupname", sub.path("mname").asText());
			o.put("ismy", my ? 1 : 0);
			o.put("cmid", sub.path("cmid").asInt());
			if (my) {
				r.put("usermatchinfo", "您在" + sub.path("mname").asText() + "比赛");
			}
		}
		return r;
	}

	/** A player's standing: uid, vp per round, total. */
	private static final class Standing {
		int uid;
		double tvp;
		List<String> vps = new ArrayList<String>();
	}

	/**
	 * {uid, sessionid, cmid, dtype (1 ranking, 2 qualified: the upper half), page} -> d (a page
	 * of Score rows by total VP, the user's own row first on page 0), friend (the rows of the
	 * user and his friends), cmtid (the user's table of the last round), url, size, turns. With
	 * uname (resultsearch): the rows whose name holds it.
	 */
	private ObjectNode result(ObjectNode req, String uname) {
		ObjectNode u = signedIn(req);
		ObjectNode cm = championship(req);
		if (cm == null) {
			return rc("9945", "没有这场比赛！");
		}
		int uid = u.path("uid").asInt();
		ObjectNode play = playing(cm, uid);
		JsonNode rounds = play.path("rounds");
		List<Standing> all = new ArrayList<Standing>();
		for (int i = 0; i < rounds.size(); i++) {
			for (JsonNode t : rounds.get(i).path("tables")) {
				for (int side = 1; side <= 2; side++) {
					int p = t.path("uid" + side).asInt();
					Standing st = null;
					for (Standing x : all) {
						if (x.uid == p) {
							st = x;
						}
					}
					if (st == null) {
						st = new Standing();
						st.uid = p;
						all.add(st);
					}
					while (st.vps.size() < i) {
						st.vps.add("-");
					}
					String vp = t.path("vp" + side).asText("");
					st.vps.add(vp.length() == 0 ? "-" : vp);
					try {
						st.tvp += Double.parseDouble(vp);
					} catch (NumberFormatException e) {
						// not played yet
					}
				}
			}
		}
		Collections.sort(all, new Comparator<Standing>() {
			public int compare(Standing a, Standing b) {
				return Double.compare(b.tvp, a.tvp);
			}
		});
		if (req.path("dtype").asInt(1) == 2) {
			all = new ArrayList<Standing>(all.subList(0, (all.size() + 1) / 2));
		}
		ObjectNode r = rc(OK);
		JsonNode mine = lastTable(rounds, uid);
		r.put("cmtid", mine == null ? 0 : mine.path("cmtid").asInt());
		r.put("url", s.getBase() + "/pic/portrait");
		r.put("size", PAGE);
		r.put("turns", rounds.size());
		List<Integer> friends = friends(uid);
		ArrayNode friend = r.putArray("friend");
		List<ObjectNode> rows = new ArrayList<ObjectNode>();
		ObjectNode own = null;
		for (int i = 0; i < all.size(); i++) {
			Standing st = all.get(i);
			ObjectNode o = GameServer.MAPPER.createObjectNode();
			o.put("rank", i + 1);
			o.put("uid", st.uid);
			o.put("lut", lut(st.uid));
			o.put("name", name(st.uid));
			o.put("tvp", st.tvp);
			StringBuilder vp = new StringBuilder();
			for (String v : st.vps) {
				vp.append(vp.length() == 0 ? "" : ",").append(v);
			}
			o.put("vp", vp.toString());
			if (st.uid == uid || friends.contains(Integer.valueOf(st.uid))) {
				friend.add(o);
			}
			if (st.uid == uid) {
				own = o;
			}
			if (uname == null || name(st.uid).toLowerCase().contains(uname.trim().toLowerCase())) {
				rows.add(o);
			}
		}
		ArrayNode d = r.putArray("d");
		int page = Math.max(0, req.path("page").asInt());
		if (page == 0 && own != null && uname == null) {
			d.add(own.deepCopy());
		}
		for (int i = page * PAGE; i < rows.size() && i < (page + 1) * PAGE; i++) {
			d.add(rows.get(i));
		}
		return r;
	}

	// ---- Swiss sessions ----

	/** {uid, sessionid} -> signinfo: the Swiss sessions open for sign-up (cmid, mname, date, signstatus 1 signed up, 2 open, 3 quit). */
	private ObjectNode swissnext(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = u.path("uid").asInt();
		ObjectNode r = rc(OK);
		ArrayNode l = r.putArray("signinfo");
		Iterator<JsonNode> it = s.list("championships").elements();
		while (it.hasNext()) {
			JsonNode cm = it.next();
			if (cm.path("type").asInt() != 9 || !"signup".equals(cm.path("state").asText())) {
				continue;
			}
			ObjectNode o = l.addObject();
			o.put("cmid", cm.path("cmid").asInt());
			o.put("mname", cm.path("mname").asText());
			o.put("date", cm.path("date").asText());
			o.put("signstatus", has(cm.path("signers"), uid) ? 1 : has(cm.path("quit"), uid) ? 3 : 2);
		}
		return r;
	}
}
