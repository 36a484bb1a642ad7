package cn.net.fendario.xrbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.net.fendario.xrbridge.bridgemsg.TalkActivity;
import cn.net.fendario.xrbridge.friend.FriendsActivity;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.group.GroupActivity;
import cn.net.fendario.xrbridge.group.GroupAddActivity;
import cn.net.fendario.xrbridge.group.GroupInfoActivity;
import cn.net.fendario.xrbridge.group.GroupMembersActivity;
import cn.net.fendario.xrbridge.group.GroupNameActivity;
import cn.net.fendario.xrbridge.group.GroupSearchActivity;
import cn.net.fendario.xrbridge.group.GroupSetpwdActivity;
import cn.net.fendario.xrbridge.group.GroupVerifyActivity;
import cn.net.fendario.xrbridge.group.NameInGroupActivity;
import cn.net.fendario.xrbridge.match.MatchActivity;

/** my groups, creating and joining groups, a group's settings, members and names. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppScreenTest {

	/** Logs in and opens the groups screen from the friends tab's first row. */
	private void toGroups(String name, String password) {
		toLogin();
		login(name, password, MatchActivity.class);
		screen.run("tap radio_button1");
		untilScreen(FriendsActivity.class);
		// the friends tab has stored the friends (GroupAddActivity lists them from there)
		until("the friends list", new Until() {
			boolean done() {
				return !screen.show().contains("加载中");
			}
		});
		screen.run("item friend_list_view 0");
		untilScreen(GroupActivity.class);
	}

	private void untilShown(final String text) {
		until(text, new Until() {
			boolean done() {
				return screen.show().contains(text);
			}
		});
	}

	private void untilText(final String id, final String text) {
		until(id + " " + text, new Until() {
			boolean done() {
				return text.equals(screen.text(id));
			}
		});
	}

	/** Opens the chat of row n of the groups screen, then its settings screen. */
	private void toSettings(int n, String gname) {
		untilShown("gname TextView \"" + gname + "\"");
		screen.run("item listView " + n);
		untilScreen(TalkActivity.class);
		screen.run("tap btn_right");
		untilScreen(GroupInfoActivity.class);
		untilText("gname", gname);
	}

	/** A tap on row n of a list whose rows take taps themselves (GroupAddActivity's). */
	private void tapRow(String list, int n) {
		AdapterView<?> l = (AdapterView<?>) screen.view(list);
		View row = l.getChildAt(n - l.getFirstVisiblePosition());
		if (row == null) {
			row = l.getAdapter().getView(n, null, l);
		}
		row.performClick();
		screen.settle();
	}

	private JsonNode group(int gid) {
		for (JsonNode g : screen.server().getData().path("groups")) {
			if (g.path("gid").asInt() == gid) {
				return g;
			}
		}
		return null;
	}

	private static List<Integer> members(JsonNode g) {
		List<Integer> l = new ArrayList<Integer>();
		for (JsonNode m : g.path("members")) {
			l.add(m.asInt());
		}
		return l;
	}

	/** The group invitations waiting for touid in the chat stand-in: gids. */
	private List<Integer> invitations(int touid) {
		List<Integer> l = new ArrayList<Integer>();
		for (JsonNode m : screen.server().getData().path("impush")) {
			if (m.path("touid").asInt() == touid && m.path("content").path("msgtype").asInt() == 2) {
				l.add(m.path("content").path("inviterid").asInt());
			}
		}
		return l;
	}

	/** my groups with their count; a row opens that group's chat. */
	@Test
	public void myGroupsOpenGroupChat() {
		toGroups("alice", "alice123");
		untilShown("gname TextView \"周末桥牌群\"");
		assertEquals("1个群组", screen.text("total_groups"));
		screen.run("item listView 0");
		untilScreen(TalkActivity.class);
		assertEquals("201", screen.current().getIntent().getData().getQueryParameter("targetId"));
		assertEquals("周末桥牌群", screen.text("tv_headTitle"));
	}

	/** a new group from two friends: the owner's chat opens; friends who must agree are invited. */
	@Test
	public void createGroupOpensItsChatAndInvitesFriends() {
		toGroups("alice", "alice123");
		screen.run("tap btn_right");
		screen.run("tap create_group");
		untilScreen(GroupAddActivity.class);
		screen.run("tap btn_right");
		assertEquals("未选择桥友！", screen.lastToast());
		tapRow("friend_list_view", 0);
		screen.run("tap btn_right");
		assertEquals("请至少选择2个桥友！", screen.lastToast());
		tapRow("friend_list_view", 1);
		screen.run("tap btn_right");
		untilScreen(TalkActivity.class);
		assertEquals("alice、bob、carol", screen.text("tv_headTitle"));
		int gid = Integer.parseInt(screen.current().getIntent().getData().getQueryParameter("targetId"));
		JsonNode g = group(gid);
		assertEquals(1001, g.path("master").asInt());
		assertEquals("[1001]", members(g).toString());
		assertTrue(invitations(1002).contains(gid));
		assertTrue(invitations(1003).contains(gid));

		screen.run("back");
		untilShown("gname TextView \"alice、bob、carol\"");
		assertEquals("2个群组", screen.text("total_groups"));
	}

	/** members invite one friend at a time; a friend who agrees to be added joins at once. */
	@Test
	public void addMemberJoinsFriendWhoAgreesAndInvitesOthers() {
		toGroups("alice", "alice123");
		toSettings(0, "周末桥牌群");
		screen.run("tap addMember");
		untilScreen(GroupAddActivity.class);
		assertFalse("bob is in the group already", screen.show().contains("\"bob\""));
		tapRow("friend_list_view", 0);
		screen.run("tap btn_right");
		untilScreen(GroupInfoActivity.class);
		assertEquals("邀请发送成功 ！", screen.lastToast());
		assertTrue(invitations(1003).contains(201));
		assertEquals("[1001, 1002]", members(group(201)).toString());

		((com.fasterxml.jackson.databind.node.ObjectNode) screen.server().getData().withArray("users").get(2)).put("agreeaddgroup", 1);
		screen.run("tap addMember");
		untilScreen(GroupAddActivity.class);
		tapRow("friend_list_view", 0);
		screen.run("tap btn_right");
		untilScreen(GroupInfoActivity.class);
		untilText("members", "3人");
		assertEquals("[1001, 1002, 1003]", members(group(201)).toString());
	}

	/** a group with a password opens its settings only after the right password. */
	@Test
	public void searchAndJoinGroupWithPassword() {
		toGroups("alice", "alice123");
		screen.run("tap btn_right");
		screen.run("tap find_group");
		untilScreen(GroupSearchActivity.class);
		screen.run("tap btn_submit");
		assertEquals("请输入群组名称！", screen.lastToast());
		screen.run("type et_search 俱乐部");
		screen.run("tap btn_submit");
		untilShown("tv_title TextView \"桥牌俱乐部\"");
		screen.run("tap btn_add");
		untilScreen(GroupVerifyActivity.class);
		screen.run("type et_send_msg 111111");
		screen.run("tap btn_right");
		assertEquals("验证失败，请重新输入", screen.lastToast());
		assertFalse(members(group(203)).contains(1001));
		screen.run("type et_send_msg 246810");
		screen.run("tap btn_right");
		untilScreen(GroupInfoActivity.class);
		assertEquals(203, screen.current().getIntent().getIntExtra("gid", 0));
		untilText("members", "2人");
		assertTrue(members(group(203)).contains(1001));
		for (android.app.Activity a : screen.activities()) {
			assertFalse("search and password screens are closed", a instanceof GroupSearchActivity || a instanceof GroupVerifyActivity);
		}
	}

	/** a full group without a password is refused with its own message. */
	@Test
	public void joiningFullGroupIsRefused() {
		toGroups("alice", "alice123");
		screen.run("tap btn_right");
		screen.run("tap find_group");
		untilScreen(GroupSearchActivity.class);
		screen.run("type et_search 新手");
		screen.run("tap btn_submit");
		untilShown("tv_title TextView \"新手练习群\"");
		screen.run("tap btn_add");
		until("the refusal", new Until() {
			boolean done() {
				return "群组成员已达上限！".equals(screen.lastToast());
			}
		});
		assertTrue(screen.current() instanceof GroupSearchActivity);
		assertEquals("[1003, 1002]", members(group(202)).toString());
	}

	/** the owner's switches reach the server; a group made unfindable drops out of searches. */
	@Test
	public void ownerSwitchesChangeGroupAndSearch() {
		toGroups("alice", "alice123");
		toSettings(0, "周末桥牌群");
		assertEquals(View.VISIBLE, screen.view("alowsearch").getVisibility());
		screen.run("check alowjoin");
		screen.run("check allowmatch");
		screen.run("check setSearchBtn");
		until("the switches stored", new Until() {
			boolean done() {
				JsonNode g = group(201);
				return g.path("secret").asInt() == 1 && g.path("creatematch").asInt(1) == 0 && g.path("find").asInt(1) == 0;
			}
		});
		screen.run("back");
		screen.run("back");
		untilScreen(GroupActivity.class);
		screen.run("tap btn_right");
		screen.run("tap find_group");
		untilScreen(GroupSearchActivity.class);
		screen.run("type et_search 周末");
		screen.run("tap btn_submit");
		untilShown("tv_search_null TextView");
	}

	/** a member (not the owner) sees no owner switches and sets do-not-disturb for himself. */
	@Test
	public void memberSetsDoNotDisturb() {
		toGroups("bob", "bob12345");
		toSettings(0, "周末桥牌群");
		assertEquals(View.GONE, screen.view("alowsearch").getVisibility());
		assertEquals(View.GONE, screen.view("addMember").getVisibility());
		assertEquals("接收消息并提醒", screen.text("tv_prevent"));
		screen.run("tap groupMsg");
		screen.run("item android:select_dialog_listview 0");
		untilText("tv_prevent", "消息免打扰");
		assertEquals("设置成功！", screen.lastToast());
		assertEquals(2, group(201).path("prevent").path("1002").asInt());
	}

	/** quitting from a group's chat closes that chat and drops the group from my groups. */
	@Test
	public void quitGroupClosesItsChat() {
		toGroups("bob", "bob12345");
		toSettings(0, "周末桥牌群");
		screen.run("tap btn_quit_group");
		screen.run("tap android:button1");
		untilScreen(GroupActivity.class);
		assertEquals("退出群组成功！", screen.lastToast());
		for (android.app.Activity a : screen.activities()) {
			assertFalse("the chat is closed", a instanceof TalkActivity);
		}
		until("the group gone from my groups", new Until() {
			boolean done() {
				String s = screen.show();
				return s.contains("\"新手练习群\"") && !s.contains("\"周末桥牌群\"");
			}
		});
		assertFalse(members(group(201)).contains(1002));
	}

	/** quitting a group reached by search leaves the next chat of another group open. */
	@Test
	public void quitOneGroupThenOpenAnotherGroupsChat() {
		toGroups("alice", "alice123");
		screen.run("tap btn_right");
		screen.run("tap find_group");
		untilScreen(GroupSearchActivity.class);
		screen.run("type et_search 俱乐部");
		screen.run("tap btn_submit");
		untilShown("tv_title TextView \"桥牌俱乐部\"");
		screen.run("tap btn_add");
		screen.run("type et_send_msg 246810");
		screen.run("tap btn_right");
		untilScreen(GroupInfoActivity.class);
		untilText("members", "2人");
		screen.run("tap btn_quit_group");
		screen.run("tap android:button1");
		untilScreen(GroupActivity.class);

		screen.run("wait 1");
		screen.run("item listView 0");
		untilScreen(TalkActivity.class);
		screen.run("wait 0.5");
		assertTrue("the chat stays open", screen.current() instanceof TalkActivity);
		assertEquals("周末桥牌群", screen.text("tv_headTitle"));
	}

	/** the owner sees the members, opens a profile and removes a member. */
	@Test
	public void ownerListsOpensAndRemovesMembers() {
		toGroups("alice", "alice123");
		toSettings(0, "周末桥牌群");
		screen.run("tap mermbers");
		untilScreen(GroupMembersActivity.class);
		untilShown("name TextView \"bob\"");
		screen.run("item friend_list_view 1");
		untilScreen(FriendsInfoActivity.class);
		assertEquals(1002, screen.current().getIntent().getIntExtra("fid", 0));
		screen.run("back");
		untilScreen(GroupMembersActivity.class);

		screen.run("long friend_list_view 1");
		screen.run("item android:select_dialog_listview 0");
		until("bob removed", new Until() {
			boolean done() {
				return !screen.show().contains("\"bob\"");
			}
		});
		assertEquals("[1001]", members(group(201)).toString());
		screen.run("back");
		untilText("members", "1人");
	}

	/** the owner is row 0 of the members and removes alice, who sorts before him. */
	@Test
	public void ownerIsFirstAndRemovesMemberSortedBeforeHim() {
		((com.fasterxml.jackson.databind.node.ArrayNode) group(203).path("members")).add(1001);
		toGroups("carol", "carol123");
		toSettings(1, "桥牌俱乐部");
		screen.run("tap mermbers");
		untilScreen(GroupMembersActivity.class);
		untilShown("name TextView \"alice\"");
		String s = screen.show();
		assertTrue(s, s.indexOf("\"carol\"") < s.indexOf("\"alice\""));
		screen.run("long friend_list_view 1");
		screen.run("item android:select_dialog_listview 0");
		until("alice removed", new Until() {
			boolean done() {
				return !screen.show().contains("\"alice\"");
			}
		});
		assertEquals("[1003]", members(group(203)).toString());
	}

	/** a member's long press on the list removes nobody. */
	@Test
	public void memberCannotRemoveMembers() {
		toGroups("bob", "bob12345");
		toSettings(0, "周末桥牌群");
		screen.run("tap mermbers");
		untilScreen(GroupMembersActivity.class);
		untilShown("name TextView \"bob\"");
		screen.run("long friend_list_view 1");
		assertTrue(screen.dialogs().isEmpty());
		assertEquals("[1001, 1002]", members(group(201)).toString());
	}

	/** the owner renames the group; the name shows in its settings and in its chat. */
	@Test
	public void ownerRenamesGroup() {
		toGroups("alice", "alice123");
		toSettings(0, "周末桥牌群");
		screen.run("tap rl_name");
		untilScreen(GroupNameActivity.class);
		screen.run("tap clearLayout");
		screen.run("tap btn_right");
		assertEquals("群组名称不能为空！", screen.lastToast());
		screen.run("type et_send_msg 周末桥牌俱乐部");
		screen.run("tap btn_right");
		untilScreen(GroupInfoActivity.class);
		untilText("gname", "周末桥牌俱乐部");
		assertEquals("周末桥牌俱乐部", group(201).path("name").asText());
		screen.run("back");
		untilScreen(TalkActivity.class);
		assertEquals("周末桥牌俱乐部", screen.text("tv_headTitle"));
	}

	/** a member who does not own the group cannot open the rename screen. */
	@Test
	public void memberCannotRename() {
		toGroups("bob", "bob12345");
		toSettings(0, "周末桥牌群");
		assertEquals(View.GONE, screen.view("edit_jiantou").getVisibility());
		screen.run("tap rl_name");
		assertTrue(screen.current() instanceof GroupInfoActivity);
	}

	/** my nickname in the group shows in its settings and, after a change, in its member list. */
	@Test
	public void nicknameInGroupShowsInSettingsAndMembers() {
		toGroups("alice", "alice123");
		toSettings(0, "周末桥牌群");
		screen.run("tap mermbers");
		untilScreen(GroupMembersActivity.class);
		untilShown("name TextView \"alice\"");
		screen.run("back");
		untilScreen(GroupInfoActivity.class);

		screen.run("tap rl_uname");
		untilScreen(NameInGroupActivity.class);
		assertEquals("alice", screen.text("et_send_msg"));
		screen.run("type et_send_msg 小爱");
		screen.run("tap btn_right");
		untilScreen(GroupInfoActivity.class);
		untilText("mname", "小爱");
		screen.run("tap mermbers");
		untilScreen(GroupMembersActivity.class);
		untilShown("name TextView \"小爱\"");
		assertFalse(screen.show().contains("\"alice\""));
	}

	/** the owner sets a 6-digit password (others must then type it) and clears it again. */
	@Test
	public void ownerSetsAndClearsPassword() {
		toGroups("alice", "alice123");
		toSettings(0, "周末桥牌群");
		assertEquals("未开启", screen.text("pwdState"));
		screen.run("tap grouppwd");
		untilScreen(GroupSetpwdActivity.class);
		screen.run("type grouppwd 12345");
		screen.run("tap btn_right");
		assertEquals("群口令必须是6位数字！", screen.lastToast());
		screen.run("type grouppwd 135790");
		screen.run("tap btn_right");
		untilScreen(GroupInfoActivity.class);
		untilText("pwdState", "已开启");
		assertEquals("135790", group(201).path("pwd").asText());

		screen.run("tap grouppwd");
		untilScreen(GroupSetpwdActivity.class);
		assertEquals("135790", screen.text("grouppwd"));
		screen.run("tap clearLayout");
		screen.run("tap btn_right");
		untilScreen(GroupInfoActivity.class);
		untilText("pwdState", "未开启");
		assertNotNull(group(201));
		assertEquals("", group(201).path("pwd").asText());
	}
}
