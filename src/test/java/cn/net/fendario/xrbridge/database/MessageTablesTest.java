package cn.net.fendario.xrbridge.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.net.fendario.xrbridge.bridgemsg.MsgUtil;
import cn.net.fendario.xrbridge.entity.Datas2;
import cn.net.fendario.xrbridge.entity.Datas3;
import cn.net.fendario.xrbridge.entity.PeopleMsg;

/**
 * the message tables as the message sync (MsgUtil), the unread badge (MainTabActivity), the
 * chat migration (RongUtil) and the match chat (PushClient, PeopleTalkActivity) use them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTablesTest {

	private static final String IMG = "http://www.service.example/pic?uid=%d&lut=%d";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	private static Datas2 verify(int id, int requid, String time, int type) {
		Datas2 d = new Datas2();
		d.setId(id);
		d.setRequid(requid);
		d.setName("user" + requid);
		d.setImg("img" + requid);
		d.setTime(time);
		d.setType(type);
		d.setMsg("hello from " + requid);
		return d;
	}

	/**
	 * Verify messages: saved per user as unread, listed newest first with their fields, counted
	 * per user for the badge, and deleted per user by the migration.
	 */
	@Test
	public void verifyMessagesSaveListCountDelete() {
		Datas2MsgTable table = new Datas2MsgTable(context);
		table.save(new ArrayList<Datas2>(Arrays.asList(verify(1, 20, "150101090000", 13),
				verify(2, 21, "150102090000", 2), verify(3, 22, "150101100000", 2))), 5);
		table.save(new ArrayList<Datas2>(Arrays.asList(verify(4, 20, "150103090000", 13))), 6);

		ArrayList<Datas2> list = table.getDatas2(5);
		assertEquals(3, list.size());
		assertEquals(2, list.get(0).getId());
		assertEquals(3, list.get(1).getId());
		assertEquals(1, list.get(2).getId());
		Datas2 first = list.get(2);
		assertEquals(20, first.getRequid());
		assertEquals("user20", first.getName());
		assertEquals("img20", first.getImg());
		assertEquals("150101090000", first.getTime());
		assertEquals(13, first.getType());
		assertEquals("hello from 20", first.getMsg());
		assertEquals(0, first.getRead());

		assertEquals(3, table.countUnreadByType(5));
		assertEquals(1, table.countUnreadByType(6));
		assertEquals(0, table.countUnreadByType(7));
		assertNull(table.getDatas2(7));

		table.delete(3, 5);
		assertEquals(2, table.countUnreadByType(5));
		table.delete(null, 5);
		assertNull(table.getDatas2(5));
		assertEquals(0, table.countUnreadByType(5));
		assertEquals(1, table.countUnreadByType(6));
	}

	private static Datas3 received(int id, int requid, int agree, String time, String msg) {
		Datas3 d = new Datas3();
		d.Id = id;
		d.requid = requid;
		d.name = "friend" + requid;
		d.time = time;
		d.setMsg(msg);
		d.agree = agree;
		return d;
	}

	/**
	 * Friend messages stored by MsgUtil.saveData3: each kind gets its "me" and a time marker
	 * before it (each is its friend's first, or an hour after his last); markers are never
	 * unread; unread counts are per user and per friend; the PK result "W;12" is split; the
	 * avatar URL is filled in; kind 5 is skipped.
	 */
	@Test
	public void friendMessagesStoredAndCountedUnread() {
		Datas3MsgTable table = new Datas3MsgTable(context);
		ArrayList<Datas3> in = new ArrayList<Datas3>();
		in.add(received(101, 10, 0, "150101090000", "hi"));
		in.add(received(102, 10, 0, "150101100000", "again"));
		in.add(received(103, 11, 1, "150101110000", "PK?"));
		in.add(received(104, 11, 5, "150101120000", "skipped"));
		Datas3 result = received(105, 12, 4, "150101130000", "PK result");
		result.r = "W;12";
		in.add(result);
		MsgUtil.saveData3(context, table, in, 5, IMG, 0, false, null, -1, null);
		MsgUtil.saveData3(context, table, new ArrayList<Datas3>(Arrays.asList(received(106, 10, 0, "150101140000",
				"other user"))), 6, IMG, 0, false, null, -1, null);

		assertEquals(4, table.countUnreadByType(5));
		assertEquals(2, table.countUnreadByType(5, "10"));
		assertEquals(1, table.countUnreadByType(5, "11"));
		assertEquals(0, table.countUnreadByType(5, "13"));
		assertEquals(1, table.countUnreadByType(6));

		ArrayList<Datas3> rows = table.list(5);
		assertEquals(8, rows.size());
		int markers = 0;
		Datas3 pk = null;
		Datas3 hi = null;
		for (Datas3 d : rows) {
			assertEquals(5, d.getUid());
			assertTrue(!"skipped".equals(d.getMsg()));
			if (d.getMe() == 3) {
				markers++;
				assertEquals(1, d.getRead());
			} else if (d.getMe() == 7) {
				pk = d;
			} else if ("hi".equals(d.getMsg())) {
				hi = d;
			}
		}
		assertEquals(4, markers);
		assertEquals("W", pk.getPkresult());
		assertEquals(12, pk.getPkid());
		assertEquals(0, hi.getMe());
		assertEquals(10, hi.getRequid());
		assertEquals(101, hi.getMsgid());
		assertEquals("friend10", hi.getName());
		assertEquals("http://www.service.example/pic?uid=10&lut=0", hi.getImg());

		table.delete(null, 5);
		assertEquals(0, table.list(5).size());
		assertEquals(0, table.countUnreadByType(5));
		assertEquals(2, table.list(6).size());
	}

	/**
	 * A friend's time marker comes before his first message and again only after a gap of more
	 * than 30 minutes since his last stored one; another friend's messages do not count.
	 */
	@Test
	public void friendTimeMarkerOnlyAfterHalfHourGap() {
		Datas3MsgTable table = new Datas3MsgTable(context);
		MsgUtil.saveData3(context, table, new ArrayList<Datas3>(Arrays.asList(received(101, 10, 0, "150101090000", "hi"),
				received(102, 11, 0, "150101090500", "other"), received(103, 10, 0, "150101091000", "again"))),
				5, IMG, 0, false, null, -1, null);
		MsgUtil.saveData3(context, table, new ArrayList<Datas3>(Arrays.asList(received(104, 10, 0, "150101094100", "later"))),
				5, IMG, 0, false, null, -1, null);
		int markers = 0;
		for (Datas3 d : table.list(5)) {
			if (d.getMe() == 3 && d.getRequid() == 10) {
				markers++;
			}
		}
		assertEquals(2, markers);
	}

	/**
	 * Match chat: PushClient stores each line under its match (tid) and user; PeopleTalkActivity
	 * lists the user's tids, deletes the rows of every other tid, and shows its own in order.
	 */
	@Test
	public void matchChatKeepsOnlyTheOpenMatch() {
		PeopleMsgTable table = new PeopleMsgTable(context);
		table.add(5, 300, "north", "first");
		table.add(5, 301, "east", "old match");
		table.add(5, 300, "south", "second");
		table.add(6, 301, "west", "other user");
		PeopleMsg mine = new PeopleMsg(300, 5, null, "third");
		assertTrue(table.add(mine));
		assertTrue(mine.Id > 0);

		ArrayList<Integer> tids = table.listByTid(5);
		assertEquals(Arrays.asList(300, 301), tids);
		for (Integer t : tids) {
			if (t != 300) {
				table.deleteByTid(t, 5);
			}
		}

		assertEquals(Arrays.asList(300), table.listByTid(5));
		ArrayList<PeopleMsg> shown = table.list(300, 5);
		assertEquals(3, shown.size());
		assertEquals("first", shown.get(0).msg);
		assertEquals("north", shown.get(0).name);
		assertEquals("second", shown.get(1).msg);
		assertEquals("", shown.get(2).name);
		assertEquals(0, table.list(301, 5).size());
		assertEquals(1, table.list(301, 6).size());
	}
}
