// Stand-in for the game server's endpoints of one area of the app (see Handlers): answers from
// GameServer's state in the keys the app's response classes read.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The myself endpoints: the user's own settings and profile, password, level-score ranking, deal
 * archive, comments and best play of a deal, feedback, and the shop and wallet (coins, cards,
 * rewards, orders). State: data.shop (coin and cards on sale, recharge tables), data.rewards,
 * data.orders, data.trades, data.cardrecords (type 0: played deals, listed where collected in
 * data.collects), data.pbns, data.comments, data.feedbacks,
 * data.bankinfo; on a user: coin, the card counts (resetcardnum for the reset card 2,
 * modnamecardnum for the rename card 4, card&lt;id&gt; for the others) and the settings.
 * Payments: an order is paid only when the app reports a paid answer of the payment app
 * (ordernotify type 2); the carrier billing (wocheckcode) always answers unpaid.
 */
class MyselfHandlers extends Handlers {

	/** The server's page size of the paged lists. */
	static final int PAGE = 10;
	/** The card id of the reset card and of the rename card. */
	static final int RESET_CARD = 2;
	static final int RENAME_CARD = 4;

	MyselfHandlers(GameServer s) {
		super(s);
	}

	@Override
	ObjectNode handle(String method, ObjectNode req, Map<String, byte[]> files) {
		if (!method.startsWith("ucenter/") && !method.startsWith("payment/") && !method.startsWith("comment/")
				&& !method.startsWith("history/") && !method.startsWith("other/") && !"authen/logout".equals(method)) {
			return null;
		}
		ObjectNode u = s.session(req);
		if (u == null) {
			return known(method) ? rc(AUTH) : null;
		}
		if ("authen/logout".equals(method)) return logout(u);
		if ("ucenter/setinfo".equals(method)) return setField(u, req, "birthday", "birthday");
		if ("ucenter/setrealname".equals(method)) return setField(u, req, "realname", "realname");
		if ("ucenter/setzqxmno".equals(method)) return setField(u, req, "zqxmno", "zqxmno");
		if ("ucenter/setagreeaddgroup".equals(method)) return setField(u, req, "agreeaddgroup", "agreeaddgroup");
		if ("ucenter/setdirecreverse".equals(method)) return setField(u, req, "direcreverse", "direcreverse");
		if ("ucenter/setchangeconfirm".equals(method)) return setField(u, req, "changeconfirm", "changeconfirm");
		if ("ucenter/setcardsound".equals(method)) return setField(u, req, "cardsound", "cardsound");
		if ("ucenter/setbidsystemopen".equals(method)) return setField(u, req, "bidsystemopen", "bidsystemopen");
		if ("ucenter/pushopen".equals(method)) return setField(u, req, "type", "pushopen");
		if ("ucenter/setusername".equals(method)) return setusername(u, req);
		if ("ucenter/chgpwd".equals(method)) return chgpwd(u, req);
		if ("ucenter/levelscorerank".equals(method)) return levelscorerank(req);
		if ("history/cardrecord".equals(method)) return cardrecord(u, req);
		if ("comment/pbncomment".equals(method)) return pbncomment(u, req);
		if ("comment/pbn".equals(method)) return pbn(req);
		if ("other/feedback".equals(method)) return feedback(u, req);
		if ("payment/store".equals(method)) return coins(u, false);
		if ("payment/mybag".equals(method)) return coins(u, true);
		if ("payment/weaponinfo".equals(method)) return weaponinfo(req);
		if ("payment/consume".equals(method)) return consume(u, req);
		if ("payment/querymatchpoint".equals(method)) return querymatchpoint(u);
		if ("payment/getmatchpoint".equals(method)) return getmatchpoint(u, req);
		if ("payment/getordernum".equals(method)) return getordernum(u, req, 1);
		if ("payment/wxgetordernum".equals(method)) return getordernum(u, req, 2);
		if ("payment/ordernotify".equals(method) || "payment/wxordernotify".equals(method)) return ordernotify(u, req);
		if ("payment/wogetcode".equals(method)) return wogetcode(u, req);
		if ("payment/wocheckcode".equals(method)) return wocheckcode(u, req);
		if ("payment/bankinfo".equals(method)) return rc(OK, s.data.path("bankinfo").asText(""));
		if ("payment/tradehistory".equals(method)) return tradehistory(u, req);
		return null;
	}

	/** The methods answered here (so that an unknown session gets 9998 only for them). */
	private static boolean known(String method) {
		return method.matches("authen/logout|ucenter/(set[a-z]+|pushopen|chgpwd|levelscorerank)|history/cardrecord"
				+ "|comment/(pbncomment|pbn)|other/feedback|payment/(store|mybag|weaponinfo|consume|querymatchpoint"
				+ "|getmatchpoint|getordernum|wxgetordernum|ordernotify|wxordernotify|wogetcode|wocheckcode|bankinfo"
				+ "|tradehistory)");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The items of data[key] that belong to uid (field "uid"). */
	private List<ObjectNode> mine(String key, int uid) {
		List<ObjectNode> r = new ArrayList<ObjectNode>();
		Iterator<JsonNode> it = s.list(key).elements();
		while (it.hasNext()) {
			JsonNode n = it.next();
			if (n.path("uid").asInt() == uid) {
				r.add((ObjectNode) n);
			}
		}
		return r;
	}

	/** Page page (from 0) of items, PAGE a page, into the array arr. */
	private static void page(List<? extends JsonNode> items, int page, ArrayNode arr) {
		for (int i = page * PAGE; i >= 0 && i < items.size() && i < (page + 1) * PAGE; i++) {
			arr.add(items.get(i).deepCopy());
		}
	}

	// ---- settings and profile ----

	/** {uid, sessionid}: ends the session. */
	private ObjectNode logout(ObjectNode u) {
		Iterator<Map.Entry<String, Integer>> it = s.sessions.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue().intValue() == u.path("uid").asInt()) {
				it.remove();
			}
		}
		return rc(OK);
	}

	/** {uid, sessionid, key}: the user's field is set to the value sent. */
	private ObjectNode setField(ObjectNode u, ObjectNode req, String key, String field) {
		JsonNode v = req.get(key);
		if (v == null || v.isNull()) {
			return rc("9999", "");
		}
		u.set(field, v.deepCopy());
		return rc(OK, "");
	}

	/**
	 * {username}: the new nickname, paid with a rename card (modnamecardnum). 9945 with the reason
	 * when the user has no rename card, the name is empty or too long, or another user has it.
	 */
	private ObjectNode setusername(ObjectNode u, ObjectNode req) {
		String name = text(req, "username");
		if (cards(u, RENAME_CARD) <= 0) {
			return rc("9945", "您没有改名卡，请先到商城购买！");
		}
		if (empty(name) || name.trim().length() > 16) {
			return rc("9945", "昵称须为1-16个字符！");
		}
		ObjectNode other = s.userByName(name.trim());
		if (other != null && other != u) {
			return rc("9945", "昵称已经存在！");
		}
		u.put("uname", name.trim());
		setCards(u, RENAME_CARD, cards(u, RENAME_CARD) - 1);
		trade(u, "使用改名卡", "-1张改名卡");
		return rc(OK, "");
	}

	/** {oldpwd, newpwd} (md5 each): 1008 when the old one is wrong. */
	private ObjectNode chgpwd(ObjectNode u, ObjectNode req) {
		String oldpwd = text(req, "oldpwd");
		String newpwd = text(req, "newpwd");
		if (oldpwd == null || !pwdMd5(u).equalsIgnoreCase(oldpwd)) {
			return rc("1008");
		}
		if (empty(newpwd)) {
			return rc("9999");
		}
		u.remove("password");
		u.put("pwdmd5", newpwd.toLowerCase());
		return rc(OK);
	}

	/** {page}: the users by level score, highest first; url = the portrait address (+ ?uid=&lut=). */
	private ObjectNode levelscorerank(ObjectNode req) {
		List<ObjectNode> users = new ArrayList<ObjectNode>();
		Iterator<JsonNode> it = s.list("users").elements();
		while (it.hasNext()) {
			users.add((ObjectNode) it.next());
		}
		Collections.sort(users, new Comparator<ObjectNode>() {
			public int compare(ObjectNode a, ObjectNode b) {
				return Double.compare(b.path("levelscore").asDouble(0), a.path("levelscore").asDouble(0));
			}
		});
		List<ObjectNode> rows = new ArrayList<ObjectNode>();
		for (int i = 0; i < users.size(); i++) {
			ObjectNode u = users.get(i);
			ObjectNode o = GameServer.MAPPER.createObjectNode();
			o.put("rank", i + 1);
			o.put("uid", u.path("uid").asInt());
			o.put("lut", u.path("lut").asInt());
			o.put("uname", u.path("uname").asText());
			o.put("ls", u.path("levelscore").asText("0"));
			rows.add(o);
		}
		ObjectNode r = rc(OK);
		page(rows, req.path("page").asInt(0), r.putArray("d"));
		r.put("url", s.getBase() + "/pic/portrait");
		r.put("size", PAGE);
		return r;
	}

	// ---- deals ----

	/** The list of RespCardRecord that each record type of history/cardrecord fills. */
	private static String recordList(int type) {
		switch (type) {
		case 0: return "dc";
		case 6: return "cm";
		case 4: return "pk";
		case 8: return "peo";
		case 3: return "gm";
		case 10: return "om";
		case 7: return "race";
		case 1: case 2: case 51: return "dt";
		default: return null;
		}
	}

	/**
	 * {type, page}: the user's records of that type from data.cardrecords ({uid, type, item}),
	 * newest first, in the list the type fills; size = the page size. Type 0 (收藏) lists the
	 * deals the user collected (data.collects of the practice area), each as his played deal of
	 * that dealid (a type 0 record) with the collect's tags.
	 */
	private ObjectNode cardrecord(ObjectNode u, ObjectNode req) {
		int type = req.path("type").asInt(-1);
		String key = recordList(type);
		if (key == null) {
			return rc("9999");
		}
		int uid = u.path("uid").asInt();
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (ObjectNode c : type == 0 ? mine("collects", uid) : new ArrayList<ObjectNode>()) {
			ObjectNode deal = GameServer.MAPPER.createObjectNode().put("dealid", c.path("dealid").asInt());
			for (ObjectNode rec : mine("cardrecords", uid)) {
				if (rec.path("type").asInt() == 0 && rec.path("item").path("dealid").asInt() == c.path("dealid").asInt()) {
					deal = (ObjectNode) rec.path("item").deepCopy();
				}
			}
			items.add(0, deal.put("tags", c.path("tags").asText()));
		}
		for (ObjectNode rec : mine("cardrecords", uid)) {
			if (type != 0 && rec.path("type").asInt() == type) {
				items.add(0, rec.path("item"));
			}
		}
		ObjectNode r = rc(OK);
		page(items, req.path("page").asInt(0), r.putArray(key));
		r.put("size", PAGE);
		return r;
	}

	/**
	 * {pbnid, msg, lasttime}: a non-empty msg is added as the user's comment on the deal; answers
	 * the deal's comments changed after lasttime (their lut, from data.seq), lasttime = data.seq,
	 * url = the portrait address the app appends uid and &amp;lut= to.
	 */
	private ObjectNode pbncomment(ObjectNode u, ObjectNode req) {
		int pbnid = req.path("pbnid").asInt();
		String msg = text(req, "msg");
		ArrayNode comments = s.list("comments");
		if (!empty(msg)) {
			ObjectNode c = comments.addObject();
			c.put("id", comments.size());
			c.put("pbnid", pbnid);
			c.put("uid", u.path("uid").asInt());
			c.put("uname", u.path("uname").asText());
			c.put("msg", msg);
			c.put("seq", s.nextSeq());
		}
		int last = req.path("lasttime").asInt(0);
		ObjectNode r = rc(OK);
		ArrayNode d = r.putArray("d");
		Iterator<JsonNode> it = comments.elements();
		while (it.hasNext()) {
			JsonNode c = it.next();
			if (c.path("pbnid").asInt() != pbnid || c.path("seq").asInt() <= last) {
				continue;
			}
			ObjectNode o = d.addObject();
			o.put("id", c.path("id").asInt());
			o.put("uid", c.path("uid").asInt());
			ObjectNode w = s.user(c.path("uid").asInt());
			o.put("uname", w == null ? c.path("uname").asText() : w.path("uname").asText());
			o.put("lut", w == null ? 0 : w.path("lut").asInt());
			o.put("msg", c.path("msg").asText());
		}
		r.put("lasttime", s.data.path("seq").asInt(1));
		r.put("url", s.getBase() + "/pic/portrait?uid=");
		return r;
	}

	/** {pbnid}: the deal and its best play from data.pbns; 9999 for an unknown deal. */
	private ObjectNode pbn(ObjectNode req) {
		ObjectNode p = s.find("pbns", "pbnid", Integer.valueOf(req.path("pbnid").asInt()));
		if (p == null) {
			return rc("9999");
		}
		ObjectNode r = rc(OK);
		for (String k : new String[] { "pbn", "point", "dealer", "vul", "index", "total", "best" }) {
			if (p.has(k)) {
				r.set(k, p.get(k));
			}
		}
		return r;
	}

	/** {dealid (or null), msg, type}: kept in data.feedbacks; 9999 for an empty msg. */
	private ObjectNode feedback(ObjectNode u, ObjectNode req) {
		if (empty(text(req, "msg"))) {
			return rc("9999");
		}
		ObjectNode f = req.deepCopy();
		f.remove("sessionid");
		f.put("time", now());
		s.list("feedbacks").add(f);
		System.out.println("gameserver: feedback from " + u.path("uname").asText() + ": " + text(req, "msg"));
		return rc(OK);
	}

	// ---- shop and wallet ----

	/** The card on sale with this id in data.shop.cards, or null. */
	private ObjectNode card(int id) {
		Iterator<JsonNode> it = s.obj("shop").path("cards").elements();
		while (it.hasNext()) {
			JsonNode c = it.next();
			if (c.path("weaponid").asInt() == id) {
				return (ObjectNode) c;
			}
		}
		return null;
	}

	private static String cardField(int id) {
		return id == RESET_CARD ? "resetcardnum" : id == RENAME_CARD ? "modnamecardnum" : "card" + id;
	}

	static int cards(ObjectNode u, int id) {
		return u.path(cardField(id)).asInt(0);
	}

	/** Sets the count, and for the reset card the state getinfo gives (1 used this month, 2 has cards, 3 none). */
	static void setCards(ObjectNode u, int id, int n) {
		u.put(cardField(id), n);
		if (id == RESET_CARD && u.path("resetstate").asInt() != 1) {
			u.put("resetstate", n > 0 ? 2 : 3);
		}
	}

	/** A line of the user's coin and card history (tradehistory type 2), newest last. */
	private void trade(ObjectNode u, String action, String money) {
		ObjectNode t = s.list("trades").addObject();
		t.put("uid", u.path("uid").asInt());
		t.put("time", now());
		t.put("actiondes", action);
		t.put("moneydes", money);
	}

	/** The card as the shop and the bag list it. */
	private ObjectNode cardInfo(ObjectNode c) {
		ObjectNode o = GameServer.MAPPER.createObjectNode();
		o.put("weaponid", c.path("weaponid").asInt());
		o.put("name", c.path("name").asText());
		o.put("price", c.path("price").asInt());
		o.put("des", c.path("des").asText());
		o.put("url", s.link(c.path("url").asText()));
		return o;
	}

	/**
	 * {}: the coin balance and id, with the cards on sale and the recharge tables (payment/store),
	 * or with the cards the user has, num above 0, and the reset score (payment/mybag).
	 */
	private ObjectNode coins(ObjectNode u, boolean bag) {
		ObjectNode shop = s.obj("shop");
		ObjectNode r = rc(OK);
		ArrayNode d = r.putArray("d");
		Iterator<JsonNode> it = shop.path("cards").elements();
		while (it.hasNext()) {
			ObjectNode c = (ObjectNode) it.next();
			int n = cards(u, c.path("weaponid").asInt());
			if (bag && n > 0) {
				d.add(cardInfo(c).put("num", n));
			} else if (!bag && c.path("price").asInt() > 0) {
				d.add(cardInfo(c));
			}
		}
		r.put("url", s.link(shop.path("coinurl").asText()));
		r.put("coinnum", u.path("coin").asInt(0));
		r.put("coinid", shop.path("coinid").asInt());
		if (bag) {
			r.put("resetscore", u.path("resetscore").asDouble(1500));
		} else {
			r.put("chargeconf", shop.path("chargeconf").asText(""));
			r.put("wochargeconf", shop.path("wochargeconf").asText(""));
		}
		return r;
	}

	/** {weaponid}: the description of a card or of the coin; 9999 for an unknown id. */
	private ObjectNode weaponinfo(ObjectNode req) {
		int id = req.path("weaponid").asInt();
		ObjectNode shop = s.obj("shop");
		ObjectNode r = rc(OK);
		if (id == shop.path("coinid").asInt()) {
			r.put("des", shop.path("coindes").asText());
			return r;
		}
		ObjectNode c = card(id);
		if (c == null) {
			return rc("9999");
		}
		r.put("des", c.path("des").asText());
		return r;
	}

	/**
	 * {type, num}: num above 0 buys num cards of type with coins (9945 when the coins are short);
	 * num -1 uses one card of type (9945 when there is none; a reset card only once a month, and
	 * it sets the level score to resetscore); type below 0 with num -1 only asks whether a card
	 * of -type could be used now.
	 */
	private ObjectNode consume(ObjectNode u, ObjectNode req) {
		int type = req.path("type").asInt();
		int num = req.path("num").asInt();
		ObjectNode c = card(Math.abs(type));
		if (c == null || num == 0 || num < -1) {
			return rc("9999", "");
		}
		String name = c.path("name").asText();
		if (num > 0) {
			if (type < 0 || c.path("price").asInt() <= 0) {
				return rc("9999", "");
			}
			int cost = c.path("price").asInt() * num;
			int coin = u.path("coin").asInt(0);
			if (cost > coin) {
				return rc("9945", "桥币不足，请先充值！");
			}
			u.put("coin", coin - cost);
			setCards(u, type, cards(u, type) + num);
			trade(u, "购买" + name + "×" + num, "-" + cost + "桥币");
			return rc(OK, "");
		}
		int id = Math.abs(type);
		if (cards(u, id) <= 0) {
			return rc("9945", "您没有" + name + "！");
		}
		if (id == RESET_CARD && u.path("resetstate").asInt() == 1) {
			return rc("9945", "每月只能使用一次重置卡！");
		}
		if (type < 0) {
			return rc(OK, "");
		}
		setCards(u, id, cards(u, id) - 1);
		if (id == RESET_CARD) {
			u.put("levelscore", String.valueOf(u.path("resetscore").asInt(1500)));
			u.put("resetstate", 1);
		}
		trade(u, "使用" + name, "-1张");
		return rc(OK, "");
	}

	/** {}: the user's match rewards from data.rewards (status 1 claimed, 2 claimable, 3 expired). */
	private ObjectNode querymatchpoint(ObjectNode u) {
		ObjectNode r = rc(OK);
		ArrayNode d = r.putArray("d");
		for (ObjectNode w : mine("rewards", u.path("uid").asInt())) {
			ObjectNode o = w.deepCopy();
			o.remove("uid");
			d.add(o);
		}
		return r;
	}

	/** {type}: claims the user's claimable reward of that type: its num in coins. */
	private ObjectNode getmatchpoint(ObjectNode u, ObjectNode req) {
		int type = req.path("type").asInt();
		for (ObjectNode w : mine("rewards", u.path("uid").asInt())) {
			if (w.path("type").asInt() != type) {
				continue;
			}
			if (w.path("status").asInt() == 1) {
				return rc("9945", "奖励已领取！");
			}
			if (w.path("status").asInt() == 3) {
				return rc("9945", "奖励已过期！");
			}
			w.put("status", 1);
			u.put("coin", u.path("coin").asInt(0) + w.path("num").asInt());
			trade(u, "领取奖励：" + w.path("title").asText(), "+" + w.path("num").asInt() + "桥币");
			return rc(OK, "");
		}
		return rc("9945", "没有这项奖励！");
	}

	/** The price in yuan of amount coins in a recharge table "coins,money;...", or -1. */
	static double money(String conf, int amount) {
		for (String p : conf.split(";")) {
			String[] cm = p.split(",");
			if (cm.length == 2 && cm[0].trim().equals(String.valueOf(amount))) {
				return Double.parseDouble(cm[1].trim());
			}
		}
		return -1;
	}

	/** A new pending order of the user for coins (paytype 1 Alipay, 2 WeChat, 3 carrier) in data.orders. */
	private ObjectNode newOrder(ObjectNode u, String prefix, int coins, double money, int paytype) {
		ArrayNode orders = s.list("orders");
		ObjectNode o = orders.addObject();
		o.put("uid", u.path("uid").asInt());
		o.put("ordernum", prefix + today() + String.format("%04d", orders.size()));
		o.put("coins", coins);
		o.put("money", money);
		o.put("createtime", now());
		o.put("paytype", paytype);
		o.put("status", 2);
		return o;
	}

	/**
	 * {amount, ordernum, paytype}: a new order for amount coins (an empty ordernum; 9999 for an
	 * amount not in the recharge table), or the user's pending order ordernum again (9944 when it
	 * has expired, 9945 when it is no longer pending). Alipay (1) and WeChat (2) answer in the keys
	 * of their order classes.
	 */
	private ObjectNode getordernum(ObjectNode u, ObjectNode req, int paytype) {
		String num = text(req, "ordernum");
		ObjectNode o;
		if (empty(num)) {
			double money = money(s.obj("shop").path("chargeconf").asText(""), req.path("amount").asInt());
			if (money < 0) {
				return rc("9999", "");
			}
			o = newOrder(u, "XR", req.path("amount").asInt(), money, paytype);
		} else {
			o = s.find("orders", "ordernum", num);
			if (o == null || o.path("uid").asInt() != u.path("uid").asInt()) {
				return rc("9999", "");
			}
			if (o.path("status").asInt() == 3) {
				return rc("9944", "");
			}
			if (o.path("status").asInt() != 2) {
				return rc("9945", "订单已支付！");
			}
		}
		ObjectNode r = rc(OK);
		r.put("ordernum", o.path("ordernum").asText());
		if (paytype == 1) {
			r.put("timelen", 30);
			r.put("goodsname", o.path("coins").asInt() + "桥币");
			r.put("goodsdes", "桥币充值");
			r.put("url", s.getBase() + "/web/shop.jsp");
			r.put("alipayurl", s.getBase() + "/bs/payment/alipaynotify");
		} else {
			r.put("appid", "YOUR_WX_APP_ID");
			r.put("partnerid", "1900000000");
			r.put("prepayid", "wx" + o.path("ordernum").asText());
			r.put("noncestr", Long.toHexString(s.random.nextLong()));
			r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			r.put("packagevalue", "Sign=WXPay");
			r.put("sign", GameServer.md5(o.path("ordernum").asText()));
		}
		return r;
	}

	/**
	 * {ordernum, type, failreason, paytype}: the payment app's answer as the app reports it. Type 2
	 * (paid) marks the pending order paid and adds its coins; any other type leaves it pending
	 * and keeps the reason.
	 */
	private ObjectNode ordernotify(ObjectNode u, ObjectNode req) {
		ObjectNode o = s.find("orders", "ordernum", String.valueOf(text(req, "ordernum")));
		if (o == null || o.path("uid").asInt() != u.path("uid").asInt()) {
			return rc("9999");
		}
		o.put("failreason", String.valueOf(text(req, "failreason")));
		if (req.path("type").asInt() == 2 && o.path("status").asInt() == 2) {
			o.put("status", 1);
			o.put("tradetime", now());
			u.put("coin", u.path("coin").asInt(0) + o.path("coins").asInt());
			trade(u, "充值", "+" + o.path("coins").asInt() + "桥币");
		}
		return rc(OK);
	}

	/**
	 * {amount, paymentuser}: carrier billing of amount coins to the phone number: a new order and
	 * a 3-digit code "sent" to the number (printed); 9945 for a bad number or an amount not in the
	 * carrier's recharge table.
	 */
	private ObjectNode wogetcode(ObjectNode u, ObjectNode req) {
		String phone = text(req, "paymentuser");
		if (phone == null || !phone.matches(PHONE)) {
			return rc("9945", "手机号码无效！");
		}
		double money = money(s.obj("shop").path("wochargeconf").asText(""), req.path("amount").asInt());
		if (money < 0) {
			return rc("9945", "不支持该金额！");
		}
		ObjectNode o = newOrder(u, "WO", req.path("amount").asInt(), money, 3);
		String code = String.format("%03d", s.random.nextInt(1000));
		o.put("code", code);
		System.out.println("gameserver: SMS to " + phone + ": code " + code);
		ObjectNode r = rc(OK, "");
		r.put("ordernum", o.path("ordernum").asText());
		return r;
	}

	/**
	 * {ordernum, code}: confirms a carrier billing. The carrier stand-in answers unpaid (9945); a
	 * wrong code is refused (9945).
	 */
	private ObjectNode wocheckcode(ObjectNode u, ObjectNode req) {
		ObjectNode o = s.find("orders", "ordernum", String.valueOf(text(req, "ordernum")));
		if (o == null || o.path("uid").asInt() != u.path("uid").asInt() || o.path("status").asInt() != 2) {
			return rc("9945", "订单无效！");
		}
		if (!o.path("code").asText().equals(text(req, "code"))) {
			return rc("9945", "验证码错误！");
		}
		// the carrier billing stand-in always answers unpaid
		o.put("failreason", "话费支付未成功");
		return rc("9945", "话费支付未成功，未扣费。");
	}

	/**
	 * {type, page}: type 1 the user's recharge orders (d), newest first; type 2 the coin and card
	 * history (d1), newest first; size = the page size.
	 */
	private ObjectNode tradehistory(ObjectNode u, ObjectNode req) {
		int uid = u.path("uid").asInt();
		int page = req.path("page").asInt(0);
		ObjectNode r = rc(OK);
		List<JsonNode> rows = new ArrayList<JsonNode>();
		if (req.path("type").asInt() == 1) {
			for (ObjectNode o : mine("orders", uid)) {
				ObjectNode w = GameServer.MAPPER.createObjectNode();
				w.put("ordernum", o.path("ordernum").asText());
				w.put("amount", String.format("%.2f元", o.path("money").asDouble()));
				w.put("createtime", o.path("createtime").asText());
				int pt = o.path("paytype").asInt();
				w.put("ordertype", (pt == 1 ? "支付宝" : pt == 2 ? "微信" : "话费") + "充值" + o.path("coins").asInt() + "桥币");
				w.put("status", o.path("status").asInt());
				if (o.has("tradetime")) {
					w.put("tradetime", o.path("tradetime").asText());
				}
				rows.add(0, w);
			}
			page(rows, page, r.putArray("d"));
		} else {
			for (ObjectNode t : mine("trades", uid)) {
				ObjectNode w = t.deepCopy();
				w.remove("uid");
				rows.add(0, w);
			}
			page(rows, page, r.putArray("d1"));
		}
		r.put("size", PAGE);
		return r;
	}
}
