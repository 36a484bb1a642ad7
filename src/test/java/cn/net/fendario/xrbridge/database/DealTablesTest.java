package cn.net.fendario.xrbridge.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.net.fendario.xrbridge.entity.Comment;
import cn.net.fendario.xrbridge.entity.RespPbn;

/**
 * the deal caches that CommentActivity and BestPbnActivity rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DealTablesTest {

	private static final String URL = "http://www.service.example/pic?uid=";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	private static Comment comment(int id, int uid, int lut, String msg) {
		Comment c = new Comment();
		c.setId(id);
		c.setUid(uid);
		c.setLut(lut);
		c.setUname("user" + uid);
		c.setMsg(msg);
		return c;
	}

	/**
	 * Comments: CommentActivity stores a fetched comment only when isSave says it is not stored
	 * for that deal yet; the list is per deal; a newer avatar (lut) of a user rewrites the avatar
	 * URL of the user's stored comments.
	 */
	@Test
	public void commentsStoredOncePerDealWithLatestAvatar() {
		CommentTable table = new CommentTable(context);
		table.add(comment(1, 7, 1, "nice play"), 50, URL);
		table.add(comment(2, 8, 3, "why 3NT?"), 50, URL);

		assertTrue(table.isSave(50, 1));
		assertFalse(table.isSave(51, 1));
		assertFalse(table.isSave(50, 3));

		table.add(comment(3, 7, 2, "agreed"), 50, URL);
		ArrayList<Comment> list = table.list(50);
		assertEquals(3, list.size());
		assertEquals("nice play", list.get(0).getMsg());
		assertEquals("user7", list.get(0).getUname());
		assertEquals(7, list.get(0).getUid());
		assertEquals(URL + "7&lut=2", list.get(0).getUrl());
		assertEquals(URL + "8&lut=3", list.get(1).getUrl());
		assertEquals(URL + "7&lut=2", list.get(2).getUrl());
		assertEquals(0, table.list(51).size());
	}

	/**
	 * Best deals: BestPbnActivity shows a stored deal without asking the server (load gives it
	 * back whole) and asks only when load gives null; a deal is stored once.
	 */
	@Test
	public void bestDealCachedPerDeal() {
		BestPbnTable table = new BestPbnTable(context);
		assertNull(table.load(60));

		RespPbn res = new RespPbn();
		res.setBest("3NT_N_=_400");
		res.setPbn("N:AK.QJ.T98.7654 ...");
		res.setPoint("12_10_9_9");
		res.setDealer("N");
		res.setVul("NS");
		res.setIndex(4);
		res.setTotal(16);
		assertTrue(table.add(60, res) > 0);
		RespPbn other = new RespPbn();
		other.setBest("4S_S_-1_-50");
		table.add(60, other);

		RespPbn back = table.load(60);
		assertEquals("3NT_N_=_400", back.getBest());
		assertEquals("N:AK.QJ.T98.7654 ...", back.getPbn());
		assertEquals("12_10_9_9", back.getPoint());
		assertEquals("N", back.getDealer());
		assertEquals("NS", back.getVul());
		assertEquals(4, back.getIndex());
		assertEquals(16, back.getTotal());
		assertNull(table.load(61));
	}
}
