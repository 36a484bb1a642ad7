package cn.net.fendario.xrbridge.bridgemsg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespMyGroup;
import cn.net.fendario.xrbridge.group.GroupDao;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.BackUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;

/**
 * 消息中心：当前用户的会话列表（布局中的 conversationlist）。
 * 作为主界面的消息标签页，或由牌桌打开（extra：url 为标题，sessionid，uid）。
 */
public class BridgeMsgActivity extends FragmentActivity {
	private int uid;
	private String sessionid;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bridge_msg);
		context = this;
		Intent intent = getIntent();
		uid = intent.getIntExtra("uid", SharedPreferencesUtil.loadInt(this, "uid"));
		sessionid = intent.hasExtra("sessionid") ? intent.getStringExtra("sessionid") : SharedPreferencesUtil.loadString(this, "sessionid");
		String title = intent.getStringExtra("url");
		((TextView) findViewById(R.id.tv_headTitle)).setText(StringUtil.isEmptyOrNull(title) ? "消息" : title);
		// As a tab there is nothing to go back to; the back key exits through BackUtil.
		if (getParent() != null) {
			findViewById(R.id.btn_back).setVisibility(View.GONE);
		}
		// Names and portraits of the users and groups in the list come from these providers.
		RongUtil.initProvider(getApplicationContext(), uid, sessionid);
		RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
			@Override
			public boolean onConversationClick(Context c, View view, Conversation conversation) {
				return openConversation(conversation);
			}
		});
	}

	/**
	 * Verify messages open in their own screen, and a group chat opens through
	 * RongUtil.startGroupTalk, which sets that group's input extensions first. A private chat
	 * (false) opens as the list does by itself.
	 */
	private boolean openConversation(Conversation conversation) {
		if (conversation.getConversationType() == ConversationType.SYSTEM && "verify".equals(conversation.getTargetId())) {
			Intent intent = new Intent(context, VerifyTipsActivity.class);
			intent.putExtra("today", SharedPreferencesUtil.loadString(context, "today"));
			startActivity(intent);
			return true;
		}
		if (conversation.getConversationType() == ConversationType.GROUP) {
			int gid = Integer.valueOf(conversation.getTargetId());
			RespMyGroup.MyGroup group = new GroupDao(context).load(gid, uid);
			String gname = group != null ? group.gname : conversation.getConversationTitle();
			String gurl = group != null ? group.getUrl() : null;
			RongUtil.startGroupTalk(context, uid, sessionid, gid, gname, gurl);
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the chat left for the card game, and clears the flags that would close it.
		RongUtil.restartTalk(context, uid, sessionid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			BackUtil.back(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点Back图标
	 * 
	 * @param v
	 */
	public void toBack(View v) {
		finish();
	}
}
