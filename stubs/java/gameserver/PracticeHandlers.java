// Stand-in for the game server's endpoints of one area of the app (see Handlers): answers from
// GameServer's state in the keys the app's response classes read.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The practice endpoints: offline team matches (offlinematch/*), people practice (people/*, with
 * pushes through the PushServer), friend PK (pkmatch/*), the PK arena (pkrace/*), board review
 * (txmatch/viewpbn), bidding notes (bid/changebidcontent) and collected deals
 * (history/setdealcollect, history/dealcollect).
 * State: data.offline (matches), data.people (invites, tables, matches; state "end" once played), data.pks,
 * data.raceState, data.bidnotes, data.collects; seeds data.pktypes, data.pkrace, data.txmatches.
 */
class PracticeHandlers extends Handlers {

	/** Push types of the push socket. */
	static final int PUSH_INVITE = 101, PUSH_START = 102, PUSH_TALK = 103, PUSH_REFUSE = 104;
	static final String ROBOT = "新锐小新";
	/** Board vulnerability by (no - 1) % 16: 0 none, 1 NS, 2 EW, 3 both. */
	static final int[] VUL = { 0, 1, 2, 3, 1, 2, 3, 0, 2, 3, 0, 1, 3, 0, 1, 2 };
	static final String[] VUL_TEXT = { "无局", "南北有局", "东西有局", "双有局" };
	/** Score differences at which each IMP is reached. */
	static final int[] IMPS = { 20, 50, 90, 130, 170, 220, 270, 320, 370, 430, 500, 600, 750, 900, 1100, 1300, 1500,
			1750, 2000, 2250, 2500, 3000, 3500, 4000 };
	/** Rows of a ranking page. */
	static final int PAGE = 20;

	private int lastId = 700;

	PracticeHandlers(GameServer s) {
		super(s);
	}

	@Override
	ObjectNode handle(String method, ObjectNode req, Map<String, byte[]> files) {
		if ("offlinematch/createinput".equals(method)) return offlineRules(req);
		if ("offlinematch/create".equals(method)) return offlineCreate(req);
		if ("offlinematch/getmatchstatus".equals(method)) return offlineStatus(req);
		if ("offlinematch/setenteruid".equals(method)) return offlineSignIn(req);
		if ("offlinematch/beginmatch".equals(method)) return offlineBegin(req);
		if ("offlinematch/enterresultinput".equals(method)) return offlineTables(req);
		if ("offlinematch/enterresult".equals(method)) return offlineEnter(req);
		if ("offlinematch/showresult".equals(method)) return offlineResult(req);
		if ("offlinematch/endmatch".equals(method)) return offlineEnd(req);
		if ("people/applyfriend".equals(method)) return applyfriend(req);
		if ("people/apply".equals(method)) return peopleApply(req);
		if ("people/apply4".equals(method)) return peopleApply4(req);
		if ("people/cancelmatch".equals(method)) return peopleCancel(req);
		if ("people/getready4".equals(method)) return peopleReady(req);
		if ("people/accept".equals(method)) return peopleAccept(req);
		if ("people/msg".equals(method)) return peopleMsg(req);
		if ("people/recoverportal".equals(method)) return peopleRecover(req);
		if ("pkmatch/getpkmatchtype".equals(method)) return pkTypes(req);
		if ("pkmatch/create".equals(method)) return pkCreate(req);
		if ("pkmatch/mypkmatch".equals(method)) return pkMine(req);
		if ("pkmatch/accept".equals(method)) return pkAnswer(req, true);
		if ("pkmatch/refuse".equals(method)) return pkAnswer(req, false);
		if ("pkmatch/check".equals(method)) return pkCheck(req);
		if ("pkrace/racerank".equals(method)) return raceRank(req);
		if ("pkrace/raceapply".equals(method)) return raceApply(req);
		if ("pkrace/ranksearch".equals(method)) return raceSearch(req);
		if ("txmatch/viewpbn".equals(method)) return viewpbn(req);
		if ("bid/changebidcontent".equals(method)) return changebidcontent(req);
		if ("history/setdealcollect".equals(method)) return setdealcollect(req);
		if ("history/dealcollect".equals(method)) return dealcollect(req);
		return null;
	}

	private int newId() {
		return ++lastId;
	}

	private static int uid(ObjectNode u) {
		return u.path("uid").asInt();
	}

	private String uname(int uid) {
		ObjectNode u = s.user(uid);
		return u == null ? "" : u.path("uname").asText();
	}

	private boolean friends(int uid, int fid) {
		Iterator<JsonNode> it = s.list("friends").elements();
		while (it.hasNext()) {
			JsonNode e = it.next();
			if (e.path("uid").asInt() == uid && e.path("fid").asInt() == fid && e.path("type").asInt(1) != 2) {
				return true;
			}
		}
		return false;
	}

	private void push(int uid, int type, String text) {
		if (s.push != null) {
			s.push.push(uid, type, text);
		}
	}

	// ---- offline team match ----

	/** {uid, sessionid} -> ggurl, the rules page. */
	private ObjectNode offlineRules(ObjectNode req) {
		signedIn(req);
		ObjectNode r = rc(OK);
		r.put("ggurl", s.link("/web/offline_rules.jsp"));
		return r;
	}

	/**
	 * {gid, name, matchcode (4 digits), pbnnums (4-32), teaminfo [{teamname, rank}]} -> matchid. The
	 * match has two tables: table 1 for the rank-1 team (it sits N/S there), table 2 for the other.
	 * 9945 with msg for a bad value.
	 */
	private ObjectNode offlineCreate(ObjectNode req) {
		ObjectNode u = signedIn(req);
		String name = text(req, "name");
		String code = text(req, "matchcode");
		int n = req.path("pbnnums").asInt();
		JsonNode teams = req.path("teaminfo");
		if (empty(name)) {
			return rc("9945", "请输入比赛名称！");
		}
		if (code == null || !code.matches("\\d{4}")) {
			return rc("9945", "比赛编码须为4位数字！");
		}
		if (n < 4 || n > 32) {
			return rc("9945", "副牌数须为4-32副！");
		}
		if (teams.size() != 2 || empty(teams.get(0).path("teamname").asText(""))
				|| empty(teams.get(1).path("teamname").asText(""))) {
			return rc("9945", "请输入两支队伍的名称！");
		}
		ObjectNode m = s.list("offline").addObject();
		int matchid = newId();
		m.put("matchid", matchid);
		m.put("creator", uid(u));
		m.put("gid", req.path("gid").asInt());
		m.put("name", name);
		m.put("matchcode", code);
		m.put("pbnnums", n);
		m.put("state", "sign");
		ArrayNode tables = m.putArray("tables");
		for (int rank = 1; rank <= 2; rank++) {
			for (JsonNode t : teams) {
				if (t.path("rank").asInt() == rank) {
					ObjectNode o = tables.addObject();
					o.put("teamid", newId());
					o.put("teamname", t.path("teamname").asText());
					o.put("enteruid", 0);
					o.putObject("results");
				}
			}
		}
		if (tables.size() != 2) {
			s.list("offline").remove(s.list("offline").size() - 1);
			return rc("9945", "队伍排序有误！");
		}
		ObjectNode r = rc(OK, "");
		r.put("matchid", matchid);
		return r;
	}

	private ObjectNode offlineMatch(JsonNode req) {
		return s.find("offline", "matchid", Integer.valueOf(req.path("matchid").asInt()));
	}

	/** The match and table of a teamid, or null. */
	private ObjectNode[] offlineTable(int teamid) {
		Iterator<JsonNode> it = s.list("offline").elements();
		while (it.hasNext()) {
			ObjectNode m = (ObjectNode) it.next();
			for (JsonNode t : m.path("tables")) {
				if (t.path("teamid").asInt() == teamid) {
					return new ObjectNode[] { m, (ObjectNode) t };
				}
			}
		}
		return null;
	}

	private static boolean isCreator(JsonNode m, int uid) {
		return m.path("creator").asInt() == uid;
	}

	/**
	 * {matchid} -> status (1 signing in, 2 both clerks in and the user created it, 3 playing, 4
	 * playing and the user created it, 5 published), flushinterval 5, pbnnums, teamenter per table
	 * (teamid, entername or none, click: 1 when the user may open that table, finishnum once play
	 * began).
	 */
	private ObjectNode offlineStatus(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode m = offlineMatch(req);
		if (m == null) {
			return rc("9945", "比赛不存在！");
		}
		int uid = uid(u);
		String state = m.path("state").asText();
		boolean creator = isCreator(m, uid);
		boolean allIn = true;
		for (JsonNode t : m.path("tables")) {
			allIn &= t.path("enteruid").asInt() > 0;
		}
		int status;
		if ("sign".equals(state)) {
			status = creator && allIn ? 2 : 1;
		} else if ("play".equals(state)) {
			status = creator ? 4 : 3;
		} else {
			status = 5;
		}
		ObjectNode r = rc(OK, "");
		r.put("status", status);
		r.put("flushinterval", 5);
		r.put("pbnnums", m.path("pbnnums").asInt());
		ArrayNode te = r.putArray("teamenter");
		for (JsonNode t : m.path("tables")) {
			ObjectNode o = te.addObject();
			int clerk = t.path("enteruid").asInt();
			o.put("teamid", t.path("teamid").asInt());
			if (clerk > 0) {
				o.put("entername", uname(clerk));
			}
			o.put("click", "sign".equals(state) || ("play".equals(state) && clerk == uid) ? 1 : 0);
			if (!"sign".equals(state)) {
				o.put("finishnum", t.path("results").size());
			}
		}
		return r;
	}

	/** {teamid, matchcode}: the user becomes that table's entry clerk (and leaves the other table). */
	private ObjectNode offlineSignIn(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode[] mt = offlineTable(req.path("teamid").asInt());
		if (mt == null) {
			return rc("9945", "比赛不存在！");
		}
		if (!mt[0].path("matchcode").asText().equals(String.valueOf(text(req, "matchcode")).trim())) {
			return rc("9945", "比赛编码错误！");
		}
		if (!"sign".equals(mt[0].path("state").asText())) {
			return rc("9945", "比赛已开始，不能签到！");
		}
		for (JsonNode t : mt[0].path("tables")) {
			if (t.path("enteruid").asInt() == uid(u)) {
				((ObjectNode) t).put("enteruid", 0);
			}
		}
		mt[1].put("enteruid", uid(u));
		return rc(OK, "");
	}

	/** {matchid}: the creator starts play once both tables have a clerk. */
	private ObjectNode offlineBegin(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode m = offlineMatch(req);
		if (m == null) {
			return rc("9945", "比赛不存在！");
		}
		if (!isCreator(m, uid(u))) {
			return rc("9945", "只有建赛人可以开始比赛！");
		}
		if (!"sign".equals(m.path("state").asText())) {
			return rc("9945", "比赛已开始！");
		}
		for (JsonNode t : m.path("tables")) {
			if (t.path("enteruid").asInt() <= 0) {
				return rc("9945", "录入员未全部签到！");
			}
		}
		m.put("state", "play");
		return rc(OK, "");
	}

	/** One board row of a table (OffLinePbninfo): declarer etc. only once entered. */
	private static ObjectNode pbninfo(JsonNode table, int no) {
		ObjectNode o = GameServer.MAPPER.createObjectNode();
		o.put("no", no);
		o.put("vul", VUL_TEXT[VUL[(no - 1) % 16]]);
		JsonNode e = table.path("results").get(String.valueOf(no));
		if (e != null) {
			o.put("declarer", e.path("declarer").asText());
			o.put("contract", e.path("contract").asText());
			o.put("open", e.path("open").asText());
			o.put("result", e.path("result").asText());
		}
		return o;
	}

	/**
	 * {matchid} -> result: the tables the user clerks, with their boards; once the results are
	 * published, every table for the creator (who changes them).
	 */
	private ObjectNode offlineTables(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode m = offlineMatch(req);
		if (m == null) {
			return rc("9945", "比赛不存在！");
		}
		int uid = uid(u);
		boolean all = isCreator(m, uid) && "end".equals(m.path("state").asText());
		ObjectNode r = rc(OK, "");
		ArrayNode result = r.putArray("result");
		for (JsonNode t : m.path("tables")) {
			if (t.path("enteruid").asInt() != uid && !all) {
				continue;
			}
			ObjectNode o = result.addObject();
			o.put("teamid", t.path("teamid").asInt());
			o.put("teamname", t.path("teamname").asText());
			ArrayNode boards = o.putArray("pbninfo");
			for (int no = 1; no <= m.path("pbnnums").asInt(); no++) {
				boards.add(pbninfo(t, no));
			}
		}
		return r;
	}

	/**
	 * {teamid, no, declarer, contract, open, result}: the board's result at that table, by its
	 * clerk while playing, or by the creator while playing or after publishing (changes).
	 */
	private ObjectNode offlineEnter(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode[] mt = offlineTable(req.path("teamid").asInt());
		if (mt == null) {
			return rc("9945", "比赛不存在！");
		}
		int uid = uid(u);
		String state = mt[0].path("state").asText();
		boolean creator = isCreator(mt[0], uid);
		if ("sign".equals(state)) {
			return rc("9945", "比赛还未开始！");
		}
		if (!(creator || ("play".equals(state) && mt[1].path("enteruid").asInt() == uid))) {
			return rc("9945", "您不是该桌的录入员！");
		}
		int no = req.path("no").asInt();
		if (no < 1 || no > mt[0].path("pbnnums").asInt()) {
			return rc("9945", "没有这副牌！");
		}
		String contract = String.valueOf(text(req, "contract"));
		if (!"NC".equals(contract) && parseContract(contract) == null) {
			return rc("9945", "定约有误！");
		}
		ObjectNode e = ((ObjectNode) mt[1].get("results")).putObject(String.valueOf(no));
		e.put("declarer", String.valueOf(text(req, "declarer")));
		e.put("contract", contract);
		e.put("open", String.valueOf(text(req, "open")));
		e.put("result", String.valueOf(text(req, "result")));
		return rc(OK, "");
	}

	/** {matchid}: the creator publishes the results. */
	private ObjectNode offlineEnd(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode m = offlineMatch(req);
		if (m == null) {
			return rc("9945", "比赛不存在！");
		}
		if (!isCreator(m, uid(u))) {
			return rc("9945", "只有建赛人可以发布成绩！");
		}
		if ("sign".equals(m.path("state").asText())) {
			return rc("9945", "比赛还未开始！");
		}
		m.put("state", "end");
		return rc(OK, "");
	}

	/**
	 * {matchid} -> mteamname, fteamname (tables 1 and 2), per board datas (mcl, mc, mr at table 1,
	 * fcl, fc, fr at table 2, imp for the home team once both are in), mimp, fimp, win (1 home, 2
	 * away, 3 level), status (0 not the creator, 1 unpublished, 2 published).
	 */
	private ObjectNode offlineResult(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode m = offlineMatch(req);
		if (m == null) {
			return rc("9945", "比赛不存在！");
		}
		JsonNode t1 = m.path("tables").get(0);
		JsonNode t2 = m.path("tables").get(1);
		ObjectNode r = rc(OK, "");
		r.put("mteamname", t1.path("teamname").asText());
		r.put("fteamname", t2.path("teamname").asText());
		int mimp = 0, fimp = 0;
		ArrayNode datas = r.putArray("datas");
		for (int no = 1; no <= m.path("pbnnums").asInt(); no++) {
			JsonNode a = t1.path("results").get(String.valueOf(no));
			JsonNode b = t2.path("results").get(String.valueOf(no));
			ObjectNode o = datas.addObject();
			if (a != null) {
				o.put("mcl", a.path("declarer").asText());
				o.put("mc", a.path("contract").asText());
				o.put("mr", a.path("result").asText());
			}
			if (b != null) {
				o.put("fcl", b.path("declarer").asText());
				o.put("fc", b.path("contract").asText());
				o.put("fr", b.path("result").asText());
			}
			if (a != null && b != null) {
				int v = VUL[(no - 1) % 16];
				boolean nsVul = v == 1 || v == 3, ewVul = v == 2 || v == 3;
				// the home team is N/S at table 1 and E/W at table 2
				int diff = nsScore(a, nsVul, ewVul) - nsScore(b, nsVul, ewVul);
				int imp = imps(Math.abs(diff)) * Integer.signum(diff);
				if (imp > 0) {
					mimp += imp;
				} else {
					fimp -= imp;
				}
				o.put("imp", imp > 0 ? "+" + imp : String.valueOf(imp));
			} else {
				o.put("imp", "");
			}
		}
		r.put("mimp", String.valueOf(mimp));
		r.put("fimp", String.valueOf(fimp));
		r.put("win", mimp > fimp ? 1 : mimp < fimp ? 2 : 3);
		String state = m.path("state").asText();
		r.put("status", !isCreator(m, uid(u)) || "sign".equals(state) ? 0 : "end".equals(state) ? 2 : 1);
		return r;
	}

	/** {level, strain (C D H S NT), doubles} of "4S", "3NTX", "6HXX"; null when not a contract. */
	static Object[] parseContract(String c) {
		if (c == null || !c.matches("[1-7](C|D|H|S|NT)(X|XX)?")) {
			return null;
		}
		int x = c.endsWith("XX") ? 2 : c.endsWith("X") ? 1 : 0;
		return new Object[] { Integer.valueOf(c.charAt(0) - '0'), c.substring(1, c.length() - x), Integer.valueOf(x) };
	}

	/** The N/S score of an entered result (contract, declarer, "=", "+1", "-2"); 0 when passed out. */
	static int nsScore(JsonNode e, boolean nsVul, boolean ewVul) {
		Object[] c = parseContract(e.path("contract").asText());
		if (c == null) {
			return 0;
		}
		String d = e.path("declarer").asText();
		boolean ns = "N".equals(d) || "S".equals(d);
		String res = e.path("result").asText("=");
		int over = "=".equals(res) || res.length() == 0 ? 0 : Integer.parseInt(res.replace("+", ""));
		int p = declarerScore(((Integer) c[0]).intValue(), (String) c[1], ((Integer) c[2]).intValue(), ns ? nsVul : ewVul, over);
		return ns ? p : -p;
	}

	/** Duplicate score of the declaring side: level, strain, doubles 0-2, vulnerable, tricks over (+) or down (-). */
	static int declarerScore(int level, String strain, int dbl, boolean vul, int over) {
		int per = "C".equals(strain) || "D".equals(strain) ? 20 : 30;
		int mult = dbl == 0 ? 1 : dbl == 1 ? 2 : 4;
		if (over >= 0) {
			int trick = (per * level + ("NT".equals(strain) ? 10 : 0)) * mult;
			int sc = trick + (trick >= 100 ? (vul ? 500 : 300) : 50);
			if (level == 6) {
				sc += vul ? 750 : 500;
			} else if (level == 7) {
				sc += vul ? 1500 : 1000;
			}
			sc += dbl * 50;
			sc += dbl == 0 ? over * per : over * (vul ? 200 : 100) * dbl;
			return sc;
		}
		int down = -over;
		if (dbl == 0) {
			return -down * (vul ? 100 : 50);
		}
		int p = vul ? 200 + (down - 1) * 300 : down <= 3 ? 100 + (down - 1) * 200 : 500 + (down - 3) * 300;
		return -p * dbl;
	}

	/** IMPs for a score difference of diff (>= 0). */
	static int imps(int diff) {
		int i = 0;
		while (i < IMPS.length && diff >= IMPS[i]) {
			i++;
		}
		return i;
	}

	// ---- people practice ----

	private ObjectNode people() {
		return s.obj("people");
	}

	private ArrayNode people(String key) {
		ObjectNode p = people();
		return p.has(key) ? (ArrayNode) p.get(key) : p.putArray(key);
	}

	/** Friend status of the hub's lists: 1 online (logged in), 2 do not disturb (pushopen 0), 3 offline. */
	private int onlineType(int fid) {
		if (!s.sessions.containsValue(Integer.valueOf(fid))) {
			return 3;
		}
		ObjectNode f = s.user(fid);
		return f != null && f.has("pushopen") && f.get("pushopen").asInt(1) == 0 ? 2 : 1;
	}

	/** The waiting or started four-person table uid sits at, or null. */
	private ObjectNode tableOf(int uid) {
		ArrayNode tables = people("tables");
		for (int i = tables.size() - 1; i >= 0; i--) {
			ObjectNode t = (ObjectNode) tables.get(i);
			for (JsonNode seat : t.path("seats")) {
				if (seat.path("fid").asInt() == uid) {
					return t;
				}
			}
		}
		return null;
	}

	/** The avatar template of the people lists: the app appends "?uid=..&lut=.." after cutting "uid=%d&lut=%d". */
	private String peopleUrl() {
		return s.getBase() + "/pic/portrait" + "uid=%d&lut=%d";
	}

	/**
	 * {type 1 (partner) or 2 (four-person)} -> ggurl (convention), url, opentype1des/opentype2des
	 * (the two ways to play with a partner, <v1> = the friend), peoopen 1, fs: the user's friends
	 * (fid, fname, lut, pin, vip, type, and for type 2 apply4 0 with alert when already at a table).
	 */
	private ObjectNode applyfriend(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		ObjectNode r = rc(OK, "");
		r.put("ggurl", s.link("/web/people_rules.jsp"));
		r.put("url", peopleUrl());
		r.put("opentype1des", "与<v1>搭档，对抗两名机器人");
		r.put("opentype2des", "与机器人搭档，对抗<v1>和机器人");
		r.put("peoopen", 1);
		ArrayNode fs = r.putArray("fs");
		Iterator<JsonNode> it = s.list("friends").elements();
		while (it.hasNext()) {
			JsonNode e = it.next();
			if (e.path("uid").asInt() != uid || e.path("type").asInt(1) == 2) {
				continue;
			}
			ObjectNode f = s.user(e.path("fid").asInt());
			if (f == null) {
				continue;
			}
			int fid = uid(f);
			ObjectNode o = fs.addObject();
			o.put("fid", fid);
			o.put("fname", e.hasNonNull("fname") ? e.get("fname").asText() : f.path("uname").asText());
			o.put("lut", f.path("lut").asInt());
			o.put("pin", pin(f));
			o.put("vip", f.path("vip").asText("0"));
			o.put("type", onlineType(fid));
			boolean busy = tableOf(fid) != null && tableOf(fid).path("status").asInt() == 0;
			o.put("apply4", busy ? 0 : 1);
			if (busy) {
				o.put("alert", o.get("fname").asText() + "已在其他四人练习中");
			}
		}
		return r;
	}

	/** A started people match of these players (uids, robots -1); the pushes tell the others. */
	private int newPeopleMatch(List<Integer> players) {
		ObjectNode m = people("matches").addObject();
		int matchid = newId();
		m.put("matchid", matchid);
		ArrayNode p = m.putArray("players");
		for (Integer i : players) {
			p.add(i.intValue());
		}
		return matchid;
	}

	/**
	 * {fid, opentype 2|3}: invites a friend (pushed as type 101 "uid|text") to a two-person practice;
	 * fid -1 is the robot, whose match starts at once (pushed to the user as type 102).
	 */
	private ObjectNode peopleApply(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		int fid = req.path("fid").asInt();
		int opentype = req.path("opentype").asInt(2);
		if (fid == -1) {
			List<Integer> players = new ArrayList<Integer>();
			players.add(Integer.valueOf(uid));
			players.add(Integer.valueOf(-1));
			push(uid, PUSH_START, String.valueOf(newPeopleMatch(players)));
			return rc(OK, "");
		}
		if (!friends(uid, fid)) {
			return rc("9945", "对方不是您的桥友！");
		}
		if (onlineType(fid) != 1) {
			return rc("9945", "对方当前不能接受邀请！");
		}
		ObjectNode inv = people("invites").addObject();
		inv.put("from", uid);
		inv.put("to", fid);
		inv.put("opentype", opentype);
		String text = u.path("uname").asText() + (opentype == 3 ? "邀请您进行人人练习（与机器人搭档对抗）" : "邀请您搭档进行人人练习");
		inv.put("text", text);
		push(fid, PUSH_INVITE, uid + "|" + text);
		return rc(OK, "");
	}

	/**
	 * {fids "N,E,S,W"} (the user in one seat, -1 robots): a new four-person table; each invited
	 * friend gets a type 101 push. The user's earlier waiting table is dropped.
	 */
	private ObjectNode peopleApply4(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		String[] fids = String.valueOf(text(req, "fids")).split(",");
		String[] seats = { "N", "E", "S", "W" };
		if (fids.length != 4) {
			return rc("9945", "座位有误！");
		}
		int[] ids = new int[4];
		boolean me = false;
		for (int i = 0; i < 4; i++) {
			try {
				ids[i] = Integer.parseInt(fids[i].trim());
			} catch (NumberFormatException e) {
				return rc("9945", "座位有误！");
			}
			me |= ids[i] == uid;
			if (ids[i] != uid && ids[i] != -1 && !friends(uid, ids[i])) {
				return rc("9945", uname(ids[i]) + "不是您的桥友！");
			}
		}
		if (!me) {
			return rc("9945", "座位有误！");
		}
		dropWaitingTable(uid);
		ObjectNode t = people("tables").addObject();
		String text = u.path("uname").asText() + "邀请您参加四人练习";
		t.put("creator", uid);
		t.put("status", 0);
		t.put("matchid", 0);
		t.put("text", text);
		ArrayNode ss = t.putArray("seats");
		for (int i = 0; i < 4; i++) {
			ObjectNode o = ss.addObject();
			o.put("seat", seats[i]);
			o.put("fid", ids[i]);
			o.put("accept", ids[i] == uid || ids[i] == -1 ? 1 : 0);
		}
		for (int id : ids) {
			if (id != uid && id != -1) {
				push(id, PUSH_INVITE, uid + "|" + text);
			}
		}
		startIfReady(t);
		return rc(OK, "");
	}

	private void dropWaitingTable(int creator) {
		ArrayNode tables = people("tables");
		for (int i = tables.size() - 1; i >= 0; i--) {
			JsonNode t = tables.get(i);
			if (t.path("creator").asInt() == creator && t.path("status").asInt() == 0) {
				tables.remove(i);
			}
		}
	}

	/** Once every seat accepted: status 1 and a new matchid (returned; else 0). */
	private int startIfReady(ObjectNode t) {
		List<Integer> players = new ArrayList<Integer>();
		for (JsonNode seat : t.path("seats")) {
			if (seat.path("accept").asInt() != 1) {
				return 0;
			}
			players.add(Integer.valueOf(seat.path("fid").asInt()));
		}
		int matchid = newPeopleMatch(players);
		t.put("status", 1);
		t.put("matchid", matchid);
		return matchid;
	}

	/** {}: the creator cancels the waiting table; its invited players get a type 104 push. */
	private ObjectNode peopleCancel(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		ObjectNode t = tableOf(uid);
		if (t == null || t.path("creator").asInt() != uid || t.path("status").asInt() != 0) {
			return rc("9945", "没有可以取消的比赛！");
		}
		for (JsonNode seat : t.path("seats")) {
			int fid = seat.path("fid").asInt();
			if (fid != uid && fid != -1) {
				push(fid, PUSH_REFUSE, u.path("uname").asText() + "取消了四人练习");
			}
		}
		dropWaitingTable(uid);
		return rc(OK, "");
	}

	/**
	 * {} -> the user's table: status (0 waiting, 1 started), url, userinfo (seat, fid, lut, fname,
	 * accept), iscreater, matchid, creater. 9945 when the user has no table.
	 */
	private ObjectNode peopleReady(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		ObjectNode t = tableOf(uid);
		if (t == null) {
			return rc("9945", "比赛已取消！");
		}
		ObjectNode r = rc(OK, "");
		r.put("status", t.path("status").asInt());
		r.put("url", peopleUrl());
		r.put("iscreater", t.path("creator").asInt() == uid ? 1 : 0);
		r.put("matchid", t.path("matchid").asInt());
		r.put("creater", t.path("creator").asInt());
		ArrayNode info = r.putArray("userinfo");
		for (JsonNode seat : t.path("seats")) {
			int fid = seat.path("fid").asInt();
			ObjectNode o = info.addObject();
			o.put("seat", seat.path("seat").asText());
			o.put("fid", fid);
			ObjectNode f = fid > 0 ? s.user(fid) : null;
			o.put("lut", f == null ? 0 : f.path("lut").asInt());
			o.put("fname", f == null ? ROBOT : f.path("uname").asText());
			o.put("accept", seat.path("accept").asInt());
		}
		return r;
	}

	/**
	 * {fid (the inviter), accept 1|0[, msg: the invitation as shown, "fid|text"]} -> matchid (0
	 * while others still have to accept). Without msg (the table's own page) the invitation is
	 * fid's four-person table where the user sits, else fid's partner invitation; with msg only the
	 * one of that text. Accepting a two-person invitation starts the match (type 102 push to the
	 * inviter); refusing pushes type 104 to the inviter, and at a four-person table a robot takes
	 * the seat. 9931 when that invitation no longer waits (refused, taken or its table cancelled).
	 */
	private ObjectNode peopleAccept(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		int fid = req.path("fid").asInt();
		boolean yes = req.path("accept").asInt() == 1;
		String name = u.path("uname").asText();
		String msg = text(req, "msg");
		String shown = msg == null ? null : msg.substring(msg.indexOf('|') + 1);
		ObjectNode t = tableOf(uid);
		if (t != null && t.path("creator").asInt() == fid && t.path("status").asInt() == 0
				&& (shown == null || shown.equals(t.path("text").asText()))) {
			for (JsonNode seat : t.path("seats")) {
				if (seat.path("fid").asInt() == uid) {
					if (yes) {
						((ObjectNode) seat).put("accept", 1);
					} else {
						((ObjectNode) seat).put("fid", -1);
						((ObjectNode) seat).put("accept", 1);
						push(fid, PUSH_REFUSE, name + "拒绝了您的四人练习邀请");
					}
				}
			}
			int matchid = startIfReady(t);
			if (matchid > 0) {
				for (JsonNode seat : t.path("seats")) {
					int p = seat.path("fid").asInt();
					if (p > 0 && p != uid) {
						push(p, PUSH_START, String.valueOf(matchid));
					}
				}
			}
			ObjectNode r = rc(OK, "");
			r.put("matchid", yes ? matchid : 0);
			return r;
		}
		ArrayNode invites = people("invites");
		for (int i = invites.size() - 1; i >= 0; i--) {
			JsonNode inv = invites.get(i);
			if (inv.path("from").asInt() != fid || inv.path("to").asInt() != uid
					|| (shown != null && !shown.equals(inv.path("text").asText()))) {
				continue;
			}
			invites.remove(i);
			ObjectNode r = rc(OK, "");
			if (yes) {
				List<Integer> players = new ArrayList<Integer>();
				players.add(Integer.valueOf(fid));
				players.add(Integer.valueOf(uid));
				int matchid = newPeopleMatch(players);
				push(fid, PUSH_START, String.valueOf(matchid));
				r.put("matchid", matchid);
			} else {
				push(fid, PUSH_REFUSE, name + "拒绝了您的人人练习邀请");
				r.put("matchid", 0);
			}
			return r;
		}
		return rc("9931", "邀请已失效！");
	}

	/**
	 * The portal's people-practice row (data.portal.peo) for uid: status 4 (remark: the table
	 * waits) at a waiting four-person table, 3 with invitations waiting, 2 in a people match, else
	 * 1 (the hub).
	 */
	void peopleRow(ObjectNode row, int uid) {
		ObjectNode t = tableOf(uid);
		int invites = 0;
		for (JsonNode inv : people("invites")) {
			invites += inv.path("to").asInt() == uid ? 1 : 0;
		}
		if (t != null && t.path("status").asInt() == 0) {
			row.put("status", 4);
			row.put("remark", "四人练习等待开始");
		} else if (invites > 0) {
			row.put("status", 3);
			row.put("remark", invites + "个邀请等待回应");
		} else if (matchOf(uid) != null) {
			row.put("status", 2);
			row.put("remark", "比赛进行中");
		} else {
			row.put("status", 1);
			row.put("remark", "邀请桥友一起练习");
		}
	}

	/** The latest people match uid plays in that is not over (state "end": a played one of the archive), or null. */
	private JsonNode matchOf(int uid) {
		ArrayNode ms = people("matches");
		for (int i = ms.size() - 1; i >= 0; i--) {
			if ("end".equals(ms.get(i).path("state").asText())) {
				continue;
			}
			for (JsonNode p : ms.get(i).path("players")) {
				if (p.asInt() == uid) {
					return ms.get(i);
				}
			}
		}
		return null;
	}

	/** {matchid, msg (Base64)}: pushed as type 103 "matchid|name|msg" to the match's other players. */
	private ObjectNode peopleMsg(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		JsonNode m = null;
		for (JsonNode x : people("matches")) {
			if (x.path("matchid").asInt() == req.path("matchid").asInt()) {
				m = x;
			}
		}
		String msg = text(req, "msg");
		if (m == null || empty(msg)) {
			return rc("9945", "比赛不存在！");
		}
		boolean in = false;
		for (JsonNode p : m.path("players")) {
			in |= p.asInt() == uid;
		}
		if (!in) {
			return rc("9945", "您不在这场比赛中！");
		}
		for (JsonNode p : m.path("players")) {
			if (p.asInt() > 0 && p.asInt() != uid) {
				push(p.asInt(), PUSH_TALK, m.path("matchid").asInt() + "|" + u.path("uname").asText() + "|" + msg);
			}
		}
		return rc(OK, "");
	}

	/**
	 * {} -> matchid of the user's people match, apply: the invitations waiting for the user
	 * ("uid|text"); 9929 when there is neither.
	 */
	private ObjectNode peopleRecover(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		ObjectNode r = rc(OK, "");
		ArrayNode apply = r.putArray("apply");
		for (JsonNode inv : people("invites")) {
			if (inv.path("to").asInt() == uid) {
				apply.add(inv.path("from").asInt() + "|" + inv.path("text").asText());
			}
		}
		ObjectNode t = tableOf(uid);
		if (t != null && t.path("status").asInt() == 0 && t.path("creator").asInt() != uid) {
			apply.add(t.path("creator").asInt() + "|" + t.path("text").asText());
		}
		JsonNode m = matchOf(uid);
		r.put("matchid", m == null ? 0 : m.path("matchid").asInt());
		if (m == null && apply.size() == 0) {
			return rc("9929", "");
		}
		return r;
	}

	// ---- friend PK ----
	// A PK of data.pks: {pkid, msgid, from (who invited), to, pbnnums, day (yyMMdd), state 0 invited
	// | 1 accepted | 2 refused | 3 played; a played one has winner (uid) and pkresult (its text)}.

	/** {} -> remaincoin, pks: the PK kinds of data.pktypes (name, des, needcoin, pbnnums). */
	private ObjectNode pkTypes(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode r = rc(OK);
		r.put("remaincoin", u.path("coin").asInt());
		r.set("pks", s.list("pktypes").deepCopy());
		return r;
	}

	/**
	 * Sends user to, through the chat service, a PK message from user from about PK p (XR:PkMsg,
	 * the fields of FriendPkMsg): msgtype 2 an invitation to accept or refuse, 1 an answer (a tap
	 * asks pkmatch/check), 3 a result (p's pkresult).
	 */
	private void pkMsg(JsonNode p, int from, int to, int msgtype, String pkmsg, String pktitle) {
		ObjectNode c = GameServer.MAPPER.createObjectNode();
		c.put("msgtype", msgtype);
		c.put("pkid", p.path("pkid").asInt());
		c.put("userid", from);
		c.put("name", uname(from));
		c.put("portraituri", s.portraitUrl(from));
		c.put("pkmsg", pkmsg);
		c.put("pkresult", p.path("pkresult").asText(""));
		c.put("pktitle", pktitle);
		c.put("alertmsg", "");
		ChatHandlers.imPush(s, to, "PRIVATE", "" + from, "" + from, "XR:PkMsg", c);
	}

	/**
	 * {fid, pbnnums} -> pkid, msgid of a new PK invitation to a friend, who gets it in his chat
	 * (pkMsg, msgtype 2); the kind's coins are taken.
	 * 9960 not friends, 9964 already invited today, 9969 a PK of the two exists today, 9945 coins.
	 */
	private ObjectNode pkCreate(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		int fid = req.path("fid").asInt();
		if (!friends(uid, fid)) {
			return rc("9960");
		}
		if (pkOf(uid, fid, false, 0) != null) {
			return rc("9964");
		}
		if (pkOf(uid, fid, true, 0, 1) != null) {
			return rc("9969");
		}
		ObjectNode kind = s.find("pktypes", "pbnnums", Integer.valueOf(req.path("pbnnums").asInt()));
		if (kind == null) {
			return rc("9945", "没有这种PK赛！");
		}
		int need = kind.path("needcoin").asInt();
		if (need > u.path("coin").asInt()) {
			return rc("9945", "桥币不足，请先充值！");
		}
		u.put("coin", u.path("coin").asInt() - need);
		ObjectNode p = s.list("pks").addObject();
		p.put("pkid", newId());
		p.put("msgid", newId());
		p.put("from", uid);
		p.put("to", fid);
		p.put("pbnnums", kind.path("pbnnums").asInt());
		p.put("state", 0);
		p.put("day", today());
		pkMsg(p, uid, fid, 2, u.path("uname").asText() + "向你发起了PK", "");
		ObjectNode r = rc(OK, "");
		r.put("pkid", p.get("pkid").asInt());
		r.put("msgid", p.get("msgid").asInt());
		return r;
	}

	/** {} -> d: today's PK invitations waiting for the user (mname, rmark, fid, lut, fname, pkid). */
	private ObjectNode pkMine(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		ObjectNode r = rc(OK);
		ArrayNode d = r.putArray("d");
		for (JsonNode p : s.list("pks")) {
			if (p.path("to").asInt() != uid || p.path("state").asInt() != 0 || !today().equals(p.path("day").asText())) {
				continue;
			}
			ObjectNode f = s.user(p.path("from").asInt());
			ObjectNode o = d.addObject();
			o.put("mname", "好友PK：" + (f == null ? "" : f.path("uname").asText()));
			o.put("rmark", p.path("pbnnums").asInt() + "副牌");
			o.put("fid", p.path("from").asInt());
			o.put("lut", f == null ? 0 : f.path("lut").asInt());
			o.put("fname", f == null ? "" : f.path("uname").asText());
			o.put("pkid", p.path("pkid").asInt());
			o.put("type", 11);
		}
		return r;
	}

	/**
	 * {fid}: accepts (pkid) or refuses today's PK invitation of fid, who gets the answer in his
	 * chat (pkMsg, msgtype 1); 9965 when none waits.
	 */
	private ObjectNode pkAnswer(ObjectNode req, boolean accept) {
		ObjectNode u = signedIn(req);
		int fid = req.path("fid").asInt();
		ObjectNode p = pkOf(fid, uid(u), false, 0);
		if (p == null) {
			return rc("9965");
		}
		p.put("state", accept ? 1 : 2);
		String name = u.path("uname").asText();
		pkMsg(p, uid(u), fid, 1, name + (accept ? "接受了你的PK" : "拒绝了你的PK"), accept ? "" : name + "拒绝了你的PK，PK赛未进行");
		ObjectNode r = rc(OK, "");
		r.put("pkid", p.path("pkid").asInt());
		return r;
	}

	/**
	 * {pkid} -> 0000 when the user's PK was accepted or played (the game opens), 9958 while it
	 * waits for an answer, 9957 refused; 9999 no PK of his.
	 */
	private ObjectNode pkCheck(ObjectNode req) {
		ObjectNode u = signedIn(req);
		ObjectNode p = s.find("pks", "pkid", Integer.valueOf(req.path("pkid").asInt()));
		if (p == null || (p.path("from").asInt() != uid(u) && p.path("to").asInt() != uid(u))) {
			return rc("9999");
		}
		int state = p.path("state").asInt();
		return rc(state == 0 ? "9958" : state == 2 ? "9957" : OK);
	}

	// ---- PK arena ----

	private ObjectNode raceState(int uid, int racetype) {
		ObjectNode st = s.obj("raceState");
		String k = uid + ":" + racetype;
		if (!st.has(k)) {
			ObjectNode o = st.putObject(k);
			o.put("status", 1);
			o.put("rarrid", 0);
		}
		return (ObjectNode) st.get(k);
	}

	/** The race of data.pkrace.races with this raceid, or of this type and week ("this"/"last"). */
	private JsonNode race(int raceid, int racetype, String week) {
		for (JsonNode r : s.obj("pkrace").path("races")) {
			if (raceid > 0 ? r.path("raceid").asInt() == raceid
					: r.path("racetype").asInt() == racetype && week.equals(r.path("week").asText())) {
				return r;
			}
		}
		return null;
	}

	/** Rank rows (RaceRank) of a race, those whose name holds `name` when given, page `page` (or all: -1). */
	private ArrayNode ranks(JsonNode race, String name, int page) {
		ArrayNode all = GameServer.MAPPER.createArrayNode();
		if (race == null) {
			return all;
		}
		int rank = 0;
		for (JsonNode e : race.path("ranks")) {
			rank++;
			ObjectNode f = s.user(e.path("uid").asInt());
			String uname = f == null ? "" : f.path("uname").asText();
			if (name != null && !uname.toLowerCase().contains(name)) {
				continue;
			}
			ObjectNode o = all.addObject();
			o.put("rank", rank);
			o.put("uid", e.path("uid").asInt());
			o.put("lut", f == null ? 0 : f.path("lut").asInt());
			o.put("name", uname);
			o.put("score", e.path("score").asText());
			o.put("rnum", e.path("rnum").asText());
			o.put("rarrid", e.path("rarrid").asInt());
		}
		if (page < 0) {
			return all;
		}
		ArrayNode part = GameServer.MAPPER.createArrayNode();
		for (int i = page * PAGE; i < all.size() && i < (page + 1) * PAGE; i++) {
			part.add(all.get(i));
		}
		return part;
	}

	private ObjectNode raceReply(int uid, int racetype) {
		ObjectNode p = s.obj("pkrace");
		ObjectNode r = rc(OK, "");
		ArrayNode names = r.putArray("racename");
		int type = 1;
		for (JsonNode n : p.path("racenames")) {
			ObjectNode o = names.addObject();
			o.put("racetype", type++);
			o.put("racename", n.asText());
		}
		r.put("racetime", p.path("racetime").asText());
		r.put("gyurl", s.link(p.path("gyurl").asText()));
		r.put("size", PAGE);
		r.put("url", s.getBase() + "/pic/portrait");
		ObjectNode st = raceState(uid, racetype);
		r.put("status", st.path("status").asInt());
		r.put("rarrid", st.path("rarrid").asInt());
		return r;
	}

	/**
	 * {racetype, page[, raceid]} -> racename, racetime, gyurl, size, url, the user's status (1 may
	 * apply, 2 matching, 3 matched: rarrid) and thisweek (page of the ranking; of raceid when
	 * given), lastweek (on page 0) and lastraceid.
	 */
	private ObjectNode raceRank(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int racetype = req.path("racetype").asInt(1);
		int page = req.path("page").asInt(0);
		int raceid = req.path("raceid").asInt(0);
		ObjectNode r = raceReply(uid(u), racetype);
		if (raceid > 0) {
			r.set("thisweek", ranks(race(raceid, 0, null), null, page));
			return r;
		}
		JsonNode last = race(0, racetype, "last");
		r.set("thisweek", ranks(race(0, racetype, "this"), null, page));
		r.set("lastweek", page == 0 ? ranks(last, null, 0) : GameServer.MAPPER.createArrayNode());
		r.put("lastraceid", last == null ? 0 : last.path("raceid").asInt());
		return r;
	}

	/**
	 * {type 2 (check) | 3, 1 (apply), racetype}: the check answers 9937 (with what continuing
	 * gives up) while the user waits or has an unplayed pairing in another arena, else 0000; type
	 * 1 (继续PK) first gives that up (both sides of a pairing return to status 1). An application
	 * pairs the user with one waiting in that race (9936 with rarrid, the other sees status 3 on its
	 * next poll) or leaves the user waiting (9935).
	 */
	private ObjectNode raceApply(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		int racetype = req.path("racetype").asInt();
		if (racetype < 1 || racetype > 3) {
			return rc("9945", "没有这个竞技场！");
		}
		int type = req.path("type").asInt();
		for (int other = 1; other <= 3; other++) {
			ObjectNode o = raceState(uid, other);
			int status = o.path("status").asInt();
			if (other == racetype || (status != 2 && status != 3)) {
				continue;
			}
			String name = s.obj("pkrace").path("racenames").path(other - 1).asText();
			if (type == 2) {
				return rc("9937", status == 2 ? "您正在" + name + "匹配中，继续PK将退出该场匹配。"
						: "您在" + name + "还有一场PK未进行，继续PK将放弃该场PK。");
			}
			if (type == 1) {
				int rarrid = o.path("rarrid").asInt();
				for (JsonNode e : s.obj("raceState")) {
					if (status == 3 && e.path("rarrid").asInt() == rarrid) {
						((ObjectNode) e).put("status", 1).put("rarrid", 0);
					}
				}
				o.put("status", 1).put("rarrid", 0);
			}
		}
		if (type == 2) {
			return rc(OK, "");
		}
		ObjectNode me = raceState(uid, racetype);
		if (me.path("status").asInt() == 3) {
			ObjectNode r = rc("9936", "");
			r.put("rarrid", me.path("rarrid").asInt());
			return r;
		}
		Iterator<Map.Entry<String, JsonNode>> it = s.obj("raceState").fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			ObjectNode o = (ObjectNode) e.getValue();
			if (e.getKey().endsWith(":" + racetype) && o != me && o.path("status").asInt() == 2) {
				int rarrid = newId();
				o.put("status", 3);
				o.put("rarrid", rarrid);
				me.put("status", 3);
				me.put("rarrid", rarrid);
				ObjectNode r = rc("9936", "");
				r.put("rarrid", rarrid);
				return r;
			}
		}
		me.put("status", 2);
		return rc("9935", "");
	}

	/** {racetype, page, uname (lower case)} -> thisweek rows of this week's race whose name holds uname. */
	private ObjectNode raceSearch(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int racetype = req.path("racetype").asInt(1);
		ObjectNode r = raceReply(uid(u), racetype);
		String name = String.valueOf(text(req, "uname")).toLowerCase();
		r.set("thisweek", ranks(race(0, racetype, "this"), name, req.path("page").asInt(0)));
		return r;
	}

	// ---- deals ----

	/** {txid, no} -> url of the board's review page; 9945 for a board the match has not got. */
	private ObjectNode viewpbn(ObjectNode req) {
		signedIn(req);
		int txid = req.path("txid").asInt();
		int no = req.path("no").asInt();
		ObjectNode tx = s.find("txmatches", "txid", Integer.valueOf(txid));
		if (tx == null || no < 1 || no > tx.path("maxno").asInt()) {
			return rc("9945", "没有这副牌！");
		}
		ObjectNode r = rc(OK);
		r.put("url", s.link("/web/txpbn.jsp?txid=" + txid + "&no=" + no));
		return r;
	}

	/** {dealid, bid, content}: the user's note on that call of the deal (data.bidnotes). */
	private ObjectNode changebidcontent(ObjectNode req) {
		ObjectNode u = signedIn(req);
		String bid = text(req, "bid");
		String content = text(req, "content");
		if (empty(bid) || empty(content)) {
			return rc("9999");
		}
		int uid = uid(u);
		int dealid = req.path("dealid").asInt();
		ObjectNode note = null;
		for (JsonNode n : s.list("bidnotes")) {
			if (n.path("uid").asInt() == uid && n.path("dealid").asInt() == dealid && bid.equals(n.path("bid").asText())) {
				note = (ObjectNode) n;
			}
		}
		if (note == null) {
			note = s.list("bidnotes").addObject();
			note.put("uid", uid);
			note.put("dealid", dealid);
			note.put("bid", bid);
		}
		note.put("content", content);
		return rc(OK);
	}

	private int collectIndex(int uid, int dealid) {
		ArrayNode l = s.list("collects");
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).path("uid").asInt() == uid && l.get(i).path("dealid").asInt() == dealid) {
				return i;
			}
		}
		return -1;
	}

	/** {dealid, collect 1 (collect, with tags "a;b" or null) | 2 (uncollect)} (data.collects). */
	private ObjectNode setdealcollect(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int uid = uid(u);
		int dealid = req.path("dealid").asInt();
		int i = collectIndex(uid, dealid);
		if (req.path("collect").asInt() == 2) {
			if (i >= 0) {
				s.list("collects").remove(i);
			}
			return rc(OK, "");
		}
		ObjectNode c = i >= 0 ? (ObjectNode) s.list("collects").get(i) : s.list("collects").addObject();
		c.put("uid", uid);
		c.put("dealid", dealid);
		String tags = text(req, "tags");
		if (tags != null || !c.has("tags")) {
			c.put("tags", tags == null ? "" : tags);
		}
		return rc(OK, "");
	}

	/** {dealid} -> tags of the user's collected deal ("" when not collected). */
	private ObjectNode dealcollect(ObjectNode req) {
		ObjectNode u = signedIn(req);
		int i = collectIndex(uid(u), req.path("dealid").asInt());
		ObjectNode r = rc(OK);
		r.put("tags", i < 0 ? "" : s.list("collects").get(i).path("tags").asText());
		return r;
	}
}
