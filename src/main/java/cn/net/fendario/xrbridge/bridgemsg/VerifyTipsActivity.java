/*
 * Lists the friend requests and group invitations stored in the RongIM system conversation
 * "verify", and lets the user accept one, delete one or open the inviter's profile. onCreate asks
 * RongIM for the messages, and the callback swaps them into detailList and redraws the adapter.
 * Accepting runs addConfirm on a worker thread, which hands the parsed reply to addFriend or
 * addGroup. Those post status changes through updateStatus and then a result code to handler2,
 * which opens a chat, logs out or shows a message. A row's state lives in its message's extra
 * string: empty or "0" pending, "1" added, "2" expired.
 */
package cn.net.fendario.xrbridge.bridgemsg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.BridgeFriend;
import cn.net.fendario.xrbridge.entity.RespAddConfirm;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendDao;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.rongyun.VerifyMessage;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyTipsActivity extends Activity {
	private String TAG = VerifyTipsActivity.class.getSimpleName();
	private ListView listView;
	private Handler handler;
	private MyAdapter adapter;

	/**
	 * Loaded from shared preferences in onCreate and sent with every confirm request and chat
	 * helper call, together with sessionid.
	 */
	private int uid = 0;
	private String sessionid;

	/**
	 * Stays null until the RongIM callback fires, and the adapter shows zero rows until then. The
	 * worker thread in addConfirm also reads it, through getMsg.
	 */
	private List<Message> detailList = null;
	private float x;
	private float ux;

	private Dialog waitdialog = null;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_verify_tips);
		context = this;
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		getIntent().getStringExtra("today");

		TextView title = (TextView) findViewById(R.id.tv_headTitle);
		title.setText("验证信息");

		adapter = new MyAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);

		// When RongIM or its client is missing, nothing is requested and the list stays empty.
		// Integer.MAX_VALUE asks for every stored message, and the reply arrives later in
		// callback. The conversation is then marked read.
		if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
			RongIM.getInstance().getRongIMClient().getLatestMessages(ConversationType.SYSTEM, "verify", Integer.MAX_VALUE, callback);
			RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(ConversationType.SYSTEM, "verify");
		}
		// Needed only by addFriend, which runs after an accept click, so assigning it after the
		// RongIM request is early enough.
		friendService = new FriendDao(this);
	}

	// 得到指定item消息内容
	private VerifyMessage getMsg(int position) {
		// Casts without checking, so every message in the "verify" conversation must carry a
		// VerifyMessage. The position must be within detailList.
		Message datas2 = detailList.get(position);
		VerifyMessage vm = (VerifyMessage) datas2.getContent();
		return vm;
	}

	/**
	 * Type 1 opens a private chat keyed by the inviter id as a string. Any other type treats the
	 * inviter id as a group id and opens the group chat with the inviter's name and portrait.
	 */
	private void toTalk(int position, int type) {

		if (RongIM.getInstance() != null) {
			if (type == 1) {
				// 两人聊天
				RongIM.getInstance().startPrivateChat(context, "" + getMsg(position).getInviterid(), getMsg(position).getInvitername());
			}

			else {
				// 群聊天
				RongUtil.startGroupTalk(context, uid, sessionid, getMsg(position).getInviterid(), getMsg(position).getInvitername(), getMsg(position).getPortraituri());

			}
		}
		// Redraws rows so the status written by updateStatus is shown.
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground with the stored uid and sessionid, before the
		// superclass call.
		RongUtil.restartTalk(context, uid, sessionid);
		super.onResume();
	}

	private RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>() {
		@Override
		public void onSuccess(List<Message> messages) {

			// Replaces the whole list instead of merging, so a second callback would discard local
			// removals.
			detailList = messages;

			adapter.notifyDataSetChanged();
		}

		@Override
		public void onError(ErrorCode e) {
			Log.e(TAG, "读取信息失败");
		}
	};

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return detailList != null ? detailList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from detailList by position, so no item or id is exposed
			// here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// General ListView optimization code.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_verify, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img_portrait);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.msg = (TextView) convertView.findViewById(R.id.tv_lastMsg);
				holder.btnDel = (Button) convertView.findViewById(R.id.btn_delete);
				holder.btnAgree = (Button) convertView.findViewById(R.id.btn_agree);
				holder.tvAlreadyAdd = (TextView) convertView.findViewById(R.id.tv_already_add);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Captured as finals by the listeners below, and the listeners are set again on every
			// bind, so a recycled view never acts on its earlier row.
			final Message item = detailList.get(position);
			final VerifyMessage msg = (VerifyMessage) item.getContent();
			ImageCacheMgr.getInstance().loadImage(msg.getPortraituri(), holder.img, 20, VerifyTipsActivity.this);
			holder.title.setText(msg.getInvitername());
			holder.msg.setText(msg.getVerifymessage());
			// A null or empty extra counts as 0 (pending). Otherwise the text is parsed, so extra
			// "2" hides the agree button and shows 已失效, while a non-numeric extra throws
			// NumberFormatException.
			int status = 0;
			if (!StringUtil.isEmptyOrNull(item.getExtra())) {
				status = Integer.valueOf(item.getExtra());
			}
			if (status == 0) {
				holder.btnAgree.setVisibility(View.VISIBLE);
				holder.tvAlreadyAdd.setVisibility(View.GONE);
			} else if (status == 1) {
				holder.btnAgree.setVisibility(View.GONE);
				holder.tvAlreadyAdd.setText("已添加");
				holder.tvAlreadyAdd.setVisibility(View.VISIBLE);
			} else if (status == 2) {
				holder.btnAgree.setVisibility(View.GONE);
				holder.tvAlreadyAdd.setText("已失效");
				holder.tvAlreadyAdd.setVisibility(View.VISIBLE);
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only msgtype 1 (friend request) opens the inviter's profile, and taps on
					// group rows do nothing.
					if (msg.getMsgtype() == 1) {
						Intent intent = new Intent(VerifyTipsActivity.this, FriendsInfoActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("sessionid", sessionid);
						intent.putExtra("fid", msg.getInviterid());
						startActivity(intent);
					}
				}
			});

			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					try {
						new AlertDialog.Builder(VerifyTipsActivity.this).setItems(new String[] { "删除消息" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Deletes the stored message by id, then drops the row at the
								// position captured when it was bound.
								int[] messageIds = new int[1];
								messageIds[0] = item.getMessageId();

								RongIM.getInstance().getRongIMClient().deleteMessages(messageIds);

								detailList.remove(position);
								// Once the last row is gone, the whole conversation is removed,
								// and its outcome goes to a callback that ignores it.
								if (detailList == null || detailList.size() == 0) {
									RongIM.getInstance().getRongIMClient().removeConversation(ConversationType.SYSTEM, "verify", updateExtraCallback);
								}
								MyAdapter.this.notifyDataSetChanged();
							}
						}).show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Returning true consumes the long click.
					return true;
				}
			});

			holder.btnAgree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores a second tap that comes too quickly after the first, so one
					// invitation is not confirmed twice.
					if (SysUtil.isFastDoubleClick()) {
						return;
					} else {
						// Msgtype 2 goes to the group endpoint, and any other value to the friend
						// endpoint, matching how findPosition splits the two.
						if (msg.getMsgtype() == 2) {
							// 群验证
							addConfirm(position, 2);
						} else {
							// 好友
							addConfirm(position, 1);
						}
					}

				}
			});

			return convertView;
		}
	}

	/**
	 * Ignores both success and failure, and is shared by every instance because it is static.
	 */
	private static ResultCallback<Boolean> updateExtraCallback = new ResultCallback<Boolean>() {
		@Override
		public void onSuccess(Boolean bool) {
		}

		@Override
		public void onError(ErrorCode e) {
		}
	};

	FriendDao friendService;

	// 验证加好友/群
	public void addConfirm(final int position, final int type) {
		// When checkNet returns false, no request is sent.
		if (!NetUtil.checkNet((Activity) context)) {
			return;
		}
		// The request and the response handling run on this worker thread; updateStatus posts its
		// list changes to handler2. Only handler2 touches the UI. Any exception, including a
		// failed parse, posts -1 for the generic error.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The inviter id is sent as fid for a friend and as gid for a group.
					int fid = getMsg(position).getInviterid();
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					if (type == 1) {
						bodyMap.put("fid", fid);
						String msg = InterfaceUtil.sendRequest(context, "friend/addconfirm", bodyMap);
						RespAddConfirm res = JsonUtil.deserializeObject(msg, RespAddConfirm.class, null);
						addFriend(res, fid, position);
					} else {
						bodyMap.put("gid", fid);
						String msg = InterfaceUtil.sendRequest(context, "group/addconfirm", bodyMap);
						RespRcodeMsg res = JsonUtil.deserializeObject(msg, RespRcodeMsg.class, null);
						addGroup(res, fid, position);
					}

				} catch (Exception e) {
					handler2.sendEmptyMessage(-1);
					FaultCollectUtil.regAndSendErrRec(context, e);
				}

			}
		}).start();

	}

	/**
	 * Runs on the worker thread inside addConfirm's try, so a null pin that makes toUpperCase
	 * throw ends in the generic error.
	 */
	private void addFriend(RespAddConfirm res, int fid, int position) {
		// Only rcode 0000 changes state. 9998 forces logout, and every other code posts the
		// generic error to handler2.
		if ("0000".equals(res.getRcode())) {
			// Isf 0 means the friend is stored locally, unless friendService.load already finds
			// that fid for this uid, so repeated confirms add no duplicate.
			if (res.getIsf() == 0) {
				// 保存到本地
				BridgeFriend f = new BridgeFriend();
				f.setExp(res.getExp());
				f.setFid(fid);
				f.setFname(res.getFname());
				f.setPin(res.getPin().toUpperCase());
				f.setUrl(res.getUrl());
				f.setDl(res.getDl());
				f.setLs(res.getLs());
				BridgeFriend bf = friendService.load(fid, uid);
				if (bf == null) {
					friendService.add(f, uid);
				}

			}
			// Posted to handler2 before the result code, and the looper runs posts in order, so
			// rows are marked before the chat opens and the list redraws.
			updateStatus(1, fid, 1);

			// Arg2 carries fid, and handler2 uses it to find the row again, because rows may be
			// deleted between the tap and the reply. Arg1 holds the tap-time position, which
			// handler2 does not read.
			handler2.sendMessage(handler2.obtainMessage(0, position, fid));
		} else {
			if ("9998".equals(res.getRcode())) {
				handler2.sendEmptyMessage(2);
				return;
			}
			handler2.sendEmptyMessage(-1);
		}
	}

	/**
	 * 9945 only shows the server text. 9932 first marks every invitation from this group as
	 * expired (2) and then shows the text.
	 */
	private void addGroup(RespRcodeMsg res, int fid, int position) {
		if ("0000".equals(res.getRcode())) {
			// 将信息都标记为已添加
			updateStatus(2, fid, 1);

			handler2.sendMessage(handler2.obtainMessage(1, position, fid));
		} else if ("9998".equals(res.getRcode())) {
			handler2.sendEmptyMessage(2);
		} else if ("9945".equals(res.getRcode())) {
			handler2.sendMessage(handler2.obtainMessage(3, res.getMsg()));
		} else if ("9932".equals(res.getRcode())) {
			// 邀请已失效
			updateStatus(2, fid, 2);
			handler2.sendMessage(handler2.obtainMessage(3, res.getMsg()));
		} else {
			handler2.sendEmptyMessage(-1);
		}
	}

	/**
	 * Codes: 0 means a friend was added, so open a private chat. 1 means a group was joined, so
	 * open the group chat. 2 means rcode 9998, so log out. 3 shows the server text in obj.
	 * Anything else shows a generic error. arg2 carries the inviter id used to find the list
	 * position.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				Log.e(TAG, "handler2");
				DialogUtil.dismissDialog(waitdialog);
				switch (msg.what) {
				case 0:
				case 1: {
					// 0 is a friend request (talk type 1), 1 a group invitation (talk type 2).
					int idx = findPosition(msg.what == 1, msg.arg2);
					if (idx >= 0) {
						toTalk(idx, msg.what + 1);
					} else {
						adapter.notifyDataSetChanged();
					}
					break;
				}
				case 2:
					// 退出登录
					AuthUtil.loginOut(VerifyTipsActivity.this);
					break;
				case 3:
					SysUtil.showMsg(context, (String) msg.obj);
					// 9932 has just marked the invitation expired
					adapter.notifyDataSetChanged();
					break;
				default:
					SysUtil.showErrorMsg(context);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 一般列表项优化
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView msg;
		public Button btnDel;
		public Button btnAgree;
		public TextView tvAlreadyAdd;
	}

	// 将同一邀请人的同类消息都设置为指定状态
	private void updateStatus(final int msgType, final int inviterId, final int status) {
		// Posted to the main thread so detailList changes while the adapter reads it there. For
		// example, two pending friend requests from inviter 42 both get extra "1", saved through
		// RongUtil.updateExtra.
		handler2.post(new Runnable() {
			@Override
			public void run() {
				for (Message message : detailList) {
					VerifyMessage content = (VerifyMessage) message.getContent();
					if (content.getMsgtype() == msgType && content.getInviterid() == inviterId) {
						message.setExtra(status + "");
						RongUtil.updateExtra(message.getMessageId(), status + "");
					}
				}
			}
		});
	}

	/**
	 * Group true matches only msgtype 2, and false matches every other msgtype. The first match
	 * from the top is returned.
	 */
	private int findPosition(boolean group, int inviterId) {
		for (int i = 0; detailList != null && i < detailList.size(); i++) {
			VerifyMessage content = getMsg(i);
			if ((content.getMsgtype() == 2) == group && content.getInviterid() == inviterId) {
				return i;
			}
		}
		return -1;
	}

	// 返回
	public void toBack(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first press of back finishes, and held repeats and other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			finish();
			return true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 销毁activity
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both handlers go to HandlerUtil.stopHandler, after the superclass has been destroyed.
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(handler2);

	}

}
