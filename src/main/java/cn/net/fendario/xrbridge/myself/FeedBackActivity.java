/*
 * Collects a feedback text and a category from the user, then posts them with the stored uid and
 * sessionid to the other/feedback endpoint. onCreate picks the title and starting category from
 * the dealid intent extra. onSelectType opens a dialog whose rows update selectStr and whose
 * confirm button copies it onto btn_type. OnRight reads the button text, maps it to a number with
 * getType and calls feedback, which runs the request on a worker thread and reports back through
 * handler. The handler closes the loading dialog, re-enables submission, and then either finishes
 * the activity or passes the error code on, with clickable blocking a second submission while a
 * request is pending.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户反馈
 * Title: FeedBackActivity.java
 */
public class FeedBackActivity extends Activity {
	private static final String TAG = "FeedBackActivity";
	private Context context;
	private Button btn_type;
	private EditText et_send_msg;
	private String sessionid;//用户凭证
	private int uid = 0;//用户身份标识
	/**
	 * Read from the intent in onCreate; a value below zero makes the request send dealid as null.
	 */
	private int dealid = -1;//工单id>=0
	/**
	 * Set false in feedback just before the request starts and back to true by handler on any
	 * message, so OnRight drops taps in between.
	 */
	private boolean clickable = true;//判断点击事件
	/**
	 * Holds the category last tapped in the type dialog; onCreate overwrites this initial value,
	 * and the button text, not this field, is what OnRight submits.
	 */
	private String selectStr = "叫牌";//快报 1:叫牌，2:坐庄，3:防守，4：产品，5：其他
	/**
	 * 线程控制器
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitdialog);
			clickable = true;
			// what 0 means the server answered 0000; 1 carries the other return code as a String
			// in obj; -1 comes from a failed request and gets only the dismissal and clickable
			// reset above.
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "发送成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				InterfaceUtil.defaultResultCode(context, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	private Dialog waitdialog;

	/**
	 * 初始化数据，申明控件,注册事件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		setContentView(R.layout.activity_myself_feedback);
		this.context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		//-1表示意见反馈，>=0表示快报反馈
		dealid = getIntent().getIntExtra("dealid", -1);
		TextView txtTitle=(TextView) findViewById(R.id.tv_headTitle);
		// Example: starting without the extra gives dealid -1, title 用户反馈 and category 产品建议, which
		// getType maps to 4.
		if(dealid==-1){
			txtTitle.setText("用户反馈");
			selectStr = "产品建议";
		}else{
			txtTitle.setText("问题反馈");
			selectStr = "叫牌";
		}
		et_send_msg = (EditText) findViewById(R.id.et_send_msg);
		btn_type = (Button) findViewById(R.id.btn_type);
		btn_type.setText(selectStr);
	}

	/**
	 * 提交
	 * @param v
	 */
	public void OnRight(View v) {
		// While a request is pending clickable is false, so the tap is ignored without any
		// message.
		if (clickable) {
			String sendMsg = et_send_msg.getText().toString().trim();
			String sendClass = btn_type.getText().toString().trim();
			// The text was trimmed first, so input of only spaces counts as empty and is not sent.
			if (StringUtil.isEmptyOrNull(sendMsg)) {
				Toast.makeText(getApplicationContext(), "请输入反馈信息！",
						Toast.LENGTH_LONG).show();
			} else {
				feedback(getType(sendClass), sendMsg);//进行提交请求
			}
		}
	}

	/**
	 * Maps a category label to the numeric type sent to the server, e.g. 坐庄 gives 2 and 其他 gives
	 * 5; any other label gives -1. The strings must match those set in onCreate and selectType
	 * exactly.
	 */
	private int getType(String sendClass) {
		if (sendClass.equals("叫牌")) {
			return 1;
		} else if (sendClass.equals("坐庄")) {
			return 2;
		} else if (sendClass.equals("防守")) {
			return 3;
		} else if (sendClass.equals("产品建议")) {
			return 4;
		} else if (sendClass.equals("其他")) {
			return 5;
		} else {
			return -1;
		}
	}

	/**
	 * 选择反馈类型
	 * @param view
	 */
	public void onSelectType(View view) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			// 得到加载view
			final View v = inflater.inflate(R.layout.dialog_feedback, null);
			// 加载布局
			LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.dialog_select);
			LinearLayout ll_jp = (LinearLayout) v.findViewById(R.id.ll_jp);// 叫牌
			LinearLayout ll_zz = (LinearLayout) v.findViewById(R.id.ll_zz);// 坐庄
			LinearLayout ll_fs = (LinearLayout) v.findViewById(R.id.ll_fs);// 防守
			LinearLayout ll_cp = (LinearLayout) v.findViewById(R.id.ll_cp);// 产品建议
			LinearLayout ll_qt = (LinearLayout) v.findViewById(R.id.ll_qt);// 其他
			final TextView tv_jp = (TextView) v.findViewById(R.id.tv_jp);
			final TextView tv_zz = (TextView) v.findViewById(R.id.tv_zz);
			final TextView tv_fs = (TextView) v.findViewById(R.id.tv_fs);
			final TextView tv_cp = (TextView) v.findViewById(R.id.tv_cp);
			final TextView tv_qt = (TextView) v.findViewById(R.id.tv_qt);
			TextView tv_close = (TextView) v.findViewById(R.id.tv_close);// 关闭
			Button btn_sure = (Button) v.findViewById(R.id.btn_sure);// 确定
			// 创建自定义样式dialog
			final Dialog loadingDialog = new Dialog(context,
					R.style.customdialogstyle);
			
			// Confirm copies selectStr onto btn_type, which is what OnRight reads; nothing happens
			// when SysUtil.isFastDoubleClick() returns true.
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!SysUtil.isFastDoubleClick()){
						DialogUtil.dismissDialog(loadingDialog);
						btn_type.setText(selectStr);
					}
				}
			});
			// Closing dismisses the dialog without touching btn_type, while selectStr keeps
			// whichever row was last tapped.
			tv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.dismissDialog(loadingDialog);
				}
			});
			// One listener serves all five rows; selectType tells them apart by the tapped view's
			// id.
			View.OnClickListener selectListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectType(v.getId(), tv_jp, tv_zz, tv_fs, tv_cp, tv_qt);
				}
			};
			ll_jp.setOnClickListener(selectListener);
			ll_zz.setOnClickListener(selectListener);
			ll_fs.setOnClickListener(selectListener);
			ll_cp.setOnClickListener(selectListener);
			ll_qt.setOnClickListener(selectListener);
			loadingDialog.setCancelable(true);// 可以用“返回键”取消
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Marks the row matching the current selectStr before showing, so the dialog opens
			// with the last chosen category highlighted.
			if ("叫牌".equals(selectStr)) {
				selectType(R.id.ll_jp, tv_jp, tv_zz, tv_fs, tv_cp, tv_qt);
			} else if ("坐庄".equals(selectStr)) {
				selectType(R.id.ll_zz, tv_jp, tv_zz, tv_fs, tv_cp, tv_qt);
			} else if ("防守".equals(selectStr)) {
				selectType(R.id.ll_fs, tv_jp, tv_zz, tv_fs, tv_cp, tv_qt);
			} else if ("产品建议".equals(selectStr)) {
				selectType(R.id.ll_cp, tv_jp, tv_zz, tv_fs, tv_cp, tv_qt);
			} else if ("其他".equals(selectStr)) {
				selectType(R.id.ll_qt, tv_jp, tv_zz, tv_fs, tv_cp, tv_qt);
			}
			loadingDialog.show();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Gives the circle of the row with the given id the selected drawable and the other four the
	 * unselected one, then stores that row's label in selectStr; an unknown id changes nothing.
	 */
	private void selectType(int id, TextView tv_jp, TextView tv_zz,
			TextView tv_fs, TextView tv_cp, TextView tv_qt) {
		switch (id) {
		case R.id.ll_jp:
			tv_jp.setBackgroundResource(R.drawable.circle_selected);
			tv_zz.setBackgroundResource(R.drawable.circle_unselected);
			tv_fs.setBackgroundResource(R.drawable.circle_unselected);
			tv_cp.setBackgroundResource(R.drawable.circle_unselected);
			tv_qt.setBackgroundResource(R.drawable.circle_unselected);
			selectStr = "叫牌";
			break;
		case R.id.ll_zz:
			tv_jp.setBackgroundResource(R.drawable.circle_unselected);
			tv_zz.setBackgroundResource(R.drawable.circle_selected);
			tv_fs.setBackgroundResource(R.drawable.circle_unselected);
			tv_cp.setBackgroundResource(R.drawable.circle_unselected);
			tv_qt.setBackgroundResource(R.drawable.circle_unselected);
			selectStr = "坐庄";
			break;
		case R.id.ll_fs:
			tv_jp.setBackgroundResource(R.drawable.circle_unselected);
			tv_zz.setBackgroundResource(R.drawable.circle_unselected);
			tv_fs.setBackgroundResource(R.drawable.circle_selected);
			tv_cp.setBackgroundResource(R.drawable.circle_unselected);
			tv_qt.setBackgroundResource(R.drawable.circle_unselected);
			selectStr = "防守";
			break;
		case R.id.ll_cp:
			tv_jp.setBackgroundResource(R.drawable.circle_unselected);
			tv_zz.setBackgroundResource(R.drawable.circle_unselected);
			tv_fs.setBackgroundResource(R.drawable.circle_unselected);
			tv_cp.setBackgroundResource(R.drawable.circle_selected);
			tv_qt.setBackgroundResource(R.drawable.circle_unselected);
			selectStr = "产品建议";
			break;
		case R.id.ll_qt:
			tv_jp.setBackgroundResource(R.drawable.circle_unselected);
			tv_zz.setBackgroundResource(R.drawable.circle_unselected);
			tv_fs.setBackgroundResource(R.drawable.circle_unselected);
			tv_cp.setBackgroundResource(R.drawable.circle_unselected);
			tv_qt.setBackgroundResource(R.drawable.circle_selected);
			selectStr = "其他";
			break;
		default:
			break;
		}
	}

	/**
	 * 反馈接口请求
	 * @param type
	 * @param sendMsg
	 */
	public void feedback(final int type, final String sendMsg) {
		try {
			// Without a network nothing is sent and clickable stays true, so the user can tap
			// again.
			if (NetUtil.checkNet(this)) {
				/**
				 * 首先让提交按钮不可再次点击，同时显示进度条
				 */
				clickable = false;
				// Stored in the field so handler can dismiss it when the result arrives.
				waitdialog = DialogUtil.createLoadingDialog(this);
				waitdialog.show();
				/**
				 * 开启线程
				 */
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							// A negative dealid, meaning general feedback, goes out as null rather
							// than -1.
							if (dealid < 0) {
								bodyMap.put("dealid", null);
							} else {
								bodyMap.put("dealid", dealid);
							}
							bodyMap.put("msg", sendMsg);
							bodyMap.put("type", type);
							String msg = InterfaceUtil.sendRequest(context,
									"other/feedback", bodyMap);
							RespRcode resp = JsonUtil.deserializeObject(msg,
									RespRcode.class, null);
							// Any rcode other than 0000 goes to handler as message 1 with the code
							// as obj.
							if ("0000".equals(resp.getRcode())) {// 处理成功情况
								handler.sendEmptyMessage(0);
							} else {// 处理其它返回码
								handler.sendMessage(handler.obtainMessage(1,
										resp.getRcode()));
							}
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							// 关闭进度条并恢复提交按钮
							handler.sendEmptyMessage(-1);
							// The error is reported after the -1 message is queued, so the dialog
							// closes either way.
							FaultCollectUtil.regAndSendErrRec(
									FeedBackActivity.this, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击返回
	 * @param view
	 */
	public void toBack(View view) {
		finish();
	}

	@Override
	public void onDestroy() {// 销毁
		super.onDestroy();
		// Runs after the superclass teardown and hands the handler to HandlerUtil.stopHandler.
		HandlerUtil.stopHandler(handler);
	}
}
