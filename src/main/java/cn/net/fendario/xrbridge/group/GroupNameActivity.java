/*
 * Lets the user edit a group's name and submit it. onCreate reads gid, gname and mname from the
 * intent and uid and sessionid from preferences. OnRight rejects empty text; otherwise sendMsg
 * shows a loading dialog, builds a handler and calls groupUpdate, which posts the new name on a
 * background thread. The reply goes back to that handler, which dismisses the dialog and acts on
 * the result code.
 */
package cn.net.fendario.xrbridge.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 类描述： 查看及修改群名称
 */
public class GroupNameActivity extends Activity
{
	private static final String TAG = "GroupNameActivity";
	private EditText et_send_msg;
	private Context context;
	private int uid;
	private String sessionid;
	private Handler handler;
	private int gid;
	private String mname;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_name);
		gid = 0;
		uid = 0;
		((TextView) findViewById(R.id.tv_headTitle)).setText("群组名称");
		((Button) findViewById(R.id.btn_right)).setText("完成");
		context = this;
		et_send_msg = (EditText) findViewById(R.id.et_send_msg);

		Intent intent = getIntent();
		gid = intent.getIntExtra("gid", 0);
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");

		String gname = getIntent().getStringExtra("gname");
		mname = getIntent().getStringExtra("mname");
		et_send_msg.setText("" + gname);
	}

	/**
	 * The input is trimmed first, so text of only spaces counts as empty and shows a toast without
	 * any request.
	 */
	public void OnRight(View v)
	{
		String sendMsg = et_send_msg.getText().toString().trim();
		if (StringUtil.isEmptyOrNull(sendMsg))
		{
			Toast.makeText(getApplicationContext(), "群组名称不能为空！", Toast.LENGTH_LONG).show();
		} else {
			sendMsg(sendMsg);
		}
	}

	private void sendMsg(String sendMsg)
	{
		try
		{
			if (NetUtil.checkNet(this))
			{

				final Dialog waitdialog = DialogUtil.createLoadingDialog(context);
				waitdialog.show();
				// A new handler is made for each submit and tied to that submit's dialog; the
				// field keeps the latest one for onDestroy.
				handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						DialogUtil.dismissDialog(waitdialog);
						switch (msg.what)
						{
						case -1:
							Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
							break;
						case 1:
							RespRcode res = (RespRcode) msg.obj;
							// "0000" closes the screen, "9998" logs the user out through AuthUtil,
							// "9934" gets its own toast and any other code a generic failure
							// toast.
							if ("0000".equals(res.getRcode()))
							{
								Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
								finish();
							} else if ("9998".equals(res.getRcode())) {
								AuthUtil.loginOut(context);
							} else if ("9934".equals(res.getRcode())) {
								Toast.makeText(context, "群组成员已达上限！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "修改失败，请稍后重试！", Toast.LENGTH_SHORT).show();
							}
							break;
						default:
							break;
						}
					}
				};
				// 调用接口，发送消息
				groupUpdate(handler, sendMsg);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * mname is passed on unchanged from the intent beside the new name; any exception in the
	 * request or parsing sends -1 so the loading dialog is still dismissed.
	 */
	public void groupUpdate(final Handler handler, final String sendMsg)
	{
		
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("gid", gid);
					bodyMap.put("gname", sendMsg);
					bodyMap.put("mname", mname);
					String msg = InterfaceUtil.sendRequest(context, "group/gupd", bodyMap);
					RespRcode resp = JsonUtil.deserializeObject(msg, RespRcode.class, null);
					handler.sendMessage(handler.obtainMessage(1, resp));

				} catch (Exception e)
				{
					Log.e(TAG, "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(context, e);
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * Empties the name field.
	 */
	public void clear(View view)
	{
		et_send_msg.setText("");
	}

	public void toBack(View view)
	{
		finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
	}
}
