/*
 * A dialog-style activity for WeChat sharing, collecting or uncollecting a deal, and label
 * editing, configured from intent extras and the stored uid and sessionid. Sharing writes its
 * parameters to the xrbridge preferences and hands off to WXEntryActivity. Collecting runs a
 * background request whose outcome reaches the main thread through handler, which updates
 * collectState and the button text. Both collect outcomes also notify native code through
 * getCollectNotice.
 */
package cn.net.fendario.xrbridge.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.other.MyLableActivity;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.wxapi.WXEntryActivity;
import cn.net.fendario.xrbridge.wxapi.WxUtils;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class BottomWxShareDialog extends Activity {
	private static final String TAG = "BottomWxShareDialog";
	
	private Context context;
	public String title, url, fileName;//标题、网址、图片文件名
	/**
	 * collectState 1 means collected and 2 not collected, as the handler's button text shows;
	 * showCollect or showEdit equal to 1 reveals its row.
	 */
	public int showCollect, collectState, showEdit;
	public int dealid;
	private Dialog waitdialog;
	private String sessionid;
	private boolean clickable = true;
	private int uid = 0;
	private TextView tv_store;
	/**
	 * Runs on the main thread for each store reply: what 0 flips the state, 1 passes a result code
	 * (null after an exception) to InterfaceUtil.defaultResultCode, and 2 shows the server's
	 * message. A collectState other than 1 or 2 makes what 0 do nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitdialog);
			clickable = true;
			switch (msg.what) {
			case 0:
				if (collectState == 2) {
					collectState = 1;
					tv_store.setText("取消收藏");
					SysUtil.showMsg(context, "收藏成功");
					// After a successful collect the label editor opens at once, which also
					// finishes this dialog.
					editLable(null);
				} else if (collectState == 1) {
					collectState = 2;
					tv_store.setText("收藏");
					BottomWxShareDialog.getCollectNotice(2,dealid);
					SysUtil.showMsg(context, "已取消收藏");
				}
				break;
			case 1:
				InterfaceUtil.defaultResultCode(context, (String) msg.obj);
				break;
			case 2:
				SysUtil.showMsg(context, (String) msg.obj);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_share_dialog);
		context = BottomWxShareDialog.this;
		
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		fileName = getIntent().getStringExtra("fileName");
		showCollect = this.getIntent().getIntExtra("showCollect", 0);
		collectState = this.getIntent().getIntExtra("collectState", 0);
		showEdit = this.getIntent().getIntExtra("showEdit", 0);
		dealid = this.getIntent().getIntExtra("dealid", 0);
		if (showCollect == 1) {
			LinearLayout ll_store = (LinearLayout) findViewById(R.id.ll_store);
			tv_store = (TextView) findViewById(R.id.tv_store);
			ll_store.setVisibility(View.VISIBLE);
			if (collectState == 1) {
				tv_store.setText("取消收藏");
			}
		}
		if (showEdit == 1) {
			LinearLayout btn_lable = (LinearLayout) findViewById(R.id.ll_lable);
			btn_lable.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示微信分享界面
	 * 
	 * @param view
	 */
	public void startWxShareActivity(View view) {
		if (WxUtils.checkWx(BottomWxShareDialog.this)) {
			// Only empty strings count as missing here; a null extra passes this check.
			if ("".equals(url) && "".equals(fileName)) {
				Toast.makeText(BottomWxShareDialog.this, "分享内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// 如果是链接不应该带图片
				fileName = StringUtil.isEmptyOrNull(url) ? fileName : "";
				// Parameters travel through the preferences file, not intent extras. isShared is
				// reset to false for each share, and commit writes synchronously before the next
				// activity starts. btn_wx selects wx and any other view selects wxf.
				SharedPreferences sp = getSharedPreferences("xrbridge", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("type", view.getId() == R.id.btn_wx ? "wx" : "wxf");
				edit.putString("title", title);
				edit.putString("url", url);
				edit.putString("fileName", fileName);
				edit.putBoolean("isShared", false);
				edit.commit();
				
				Intent it = new Intent(BottomWxShareDialog.this, WXEntryActivity.class);
				startActivity(it);
				finish();
			}
		}
	}
	
	/**
	 * 编辑局标签
	 * 
	 * @param view
	 */
	public void editLable(View view) {
		// Notifies native code of the collect before opening MyLableActivity with the current
		// state and deal id.
		getCollectNotice(1,dealid);
		Intent it = new Intent(BottomWxShareDialog.this, MyLableActivity.class);
		it.putExtra("collectState", collectState);
		it.putExtra("dealid", dealid);
		startActivity(it);
		finish();
	}

	/**
	 * 点击收藏/取消收藏
	 * 
	 * @param view
	 */
	public void store(View view) {
		// The global double-tap guard drops quick repeats, and clickable stays false until the
		// handler receives this request's reply.
		if (SysUtil.isFastDoubleClick()) return;
		if (clickable && NetUtil.checkNet(BottomWxShareDialog.this)) {
			clickable = false;
			waitdialog = DialogUtil.createLoadingDialog(context);
			DialogUtil.showDialog(waitdialog);
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("dealid", dealid);
						// Requests the opposite of the current state: 2 to uncollect when
						// collected, otherwise 1 to collect.
						bodyMap.put("collect", collectState == 1 ? 2 : 1);
						bodyMap.put("tags", null);
						String msg = InterfaceUtil.sendRequest(context, "history/setdealcollect", bodyMap);
						RespRcodeMsg resp = JsonUtil.deserializeObject(msg,RespRcodeMsg.class, null);
						if ("0000".equals(resp.getRcode())) {
							handler.sendEmptyMessage(0);
						} else if ("9945".equals(resp.getRcode())) {
							handler.sendMessage(handler.obtainMessage(2,""+resp.getMsg()));
							return;
						} else {
							handler.sendMessage(handler.obtainMessage(1,resp.getRcode()));
						}
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(1, null));
						FaultCollectUtil.regAndSendErrRec(context, e);
					}
				}
			}).start();
		}
	}

	public void cancelShare(View v) {
		finish();
	}
	/**
	 * 收藏,取消收藏
	 * @param type
	 * @param dealid
	 */
	public static void getCollectNotice(int type,int dealid){
		// The native library is loaded before the JNI call; loading an already loaded library
		// again has no effect.
		System.loadLibrary("cocos2dcpp");
		MyjniHelper.getCollectNotice(type, dealid);
	}
}
