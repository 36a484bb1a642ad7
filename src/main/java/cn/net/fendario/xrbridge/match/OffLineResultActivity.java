/*
 * Edits one board's result for an offline match: declarer, contract, opening lead and result.
 * onCreate splits the strings it receives into separate fields (declarer, level, strain, double,
 * lead suit, lead rank, result), shows them, and opens the declarer panel. Button handlers
 * overwrite one field each from the tapped view's tag, refresh the labels and sometimes move to
 * the next panel. OnRight checks that the fields are complete, rebuilds the contract and lead
 * strings, and posts them on a background thread. On success the handler returns the same values,
 * plus the row position, to the calling page and finishes.
 */
package cn.net.fendario.xrbridge.match;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 线下赛录入一副牌的成绩：庄家、定约、首攻、结果。<br>
 * 入参 teamid、matchid（修改成绩时没有）、no、dyf（庄家）、dy（定约，如 4SX、3NT，NC 表示全部Pass）、
 * first（首攻，如 SK）、result（如 =、+1、-2）、position。提交 offlinematch/enterresult，成功后把
 * dyf、dy、first、result、position 返回给调用页。
 */
@SuppressLint("HandlerLeak")
public class OffLineResultActivity extends Activity {
	private static final String TAG = "OffLineResultActivity";
	/**
	 * When dyf holds this marker, getContract returns NC, the lead is empty, and the submit check
	 * is skipped.
	 */
	private static final String NC = "NC";

	private int uid;
	private String sessionid;
	/**
	 * Stays 0 when the intent carries no matchid; it is still sent as 0 in the request.
	 */
	private int matchid;
	private int teamid;
	private int no;
	/**
	 * Not sent to the server. It is only echoed back in the result so the caller knows which row
	 * to update.
	 */
	private int position;

	/** 庄家 N/E/S/W，全部Pass时为 NC */
	private String dyf = "";
	/** 定约阶数 1-7 */
	private String level = "";
	/** 定约花色 C/D/H/S/NT */
	private String strain = "";
	/** 加倍 ""/X/XX */
	private String dbl = "";
	/** 首攻花色 C/D/H/S */
	private String suit = "";
	/** 首攻牌点 */
	private String rank = "";
	/** 结果 */
	private String result = "";

	private TextView tvDyf, tvDy, tvDy1, tvDy2, tvFirst, tvFirst1, tvResult;
	private LinearLayout llDyf, llDy, llFirst, llResult;
	private Dialog waitDialog;

	/**
	 * what 1 means saved, what 0 carries a RespRcodeMsg with a non-success code, and what -1 means
	 * the request thread threw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			switch (msg.what) {
			case 1:
				SysUtil.showMsg(OffLineResultActivity.this, "保存成功！");
				// The contract and lead are rebuilt here from the current fields with the same
				// getters used for the request, so the caller receives the strings in their
				// combined form, such as 3NTX and SK.
				Intent data = new Intent();
				data.putExtra("dyf", dyf);
				data.putExtra("dy", getContract());
				data.putExtra("first", getOpen());
				data.putExtra("result", result);
				data.putExtra("position", position);
				data.putExtra("data", "edit");
				setResult(RESULT_OK, data);
				finish();
				break;
			case 0:
				RespRcodeMsg res = (RespRcodeMsg) msg.obj;
				// 9945 shows the server's message text, 9998 calls AuthUtil.loginOut, and any
				// other code goes to defaultResultCode; the page stays open in every case.
				if ("9945".equals(res.getRcode())) {
					SysUtil.showMsg(OffLineResultActivity.this, res.getMsg());
				} else if ("9998".equals(res.getRcode())) {
					AuthUtil.loginOut(OffLineResultActivity.this);
				} else {
					InterfaceUtil.defaultResultCode(OffLineResultActivity.this, res.getRcode());
				}
				break;
			case -1:
				SysUtil.showErrorMsg(OffLineResultActivity.this);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_offline_result);

		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		Intent it = getIntent();
		teamid = it.getIntExtra("teamid", 0);
		matchid = it.getIntExtra("matchid", 0);
		no = it.getIntExtra("no", 0);
		position = it.getIntExtra("position", 0);

		((TextView) findViewById(R.id.tv_headTitle)).setText("第" + no + "副");
		tvDyf = (TextView) findViewById(R.id.tv_dyf);
		tvDy = (TextView) findViewById(R.id.tv_dy);
		tvDy1 = (TextView) findViewById(R.id.tv_dy_1);
		tvDy2 = (TextView) findViewById(R.id.tv_dy_2);
		tvFirst = (TextView) findViewById(R.id.tv_first);
		tvFirst1 = (TextView) findViewById(R.id.tv_first_1);
		tvResult = (TextView) findViewById(R.id.tv_result);
		llDyf = (LinearLayout) findViewById(R.id.ll_dyf);
		llDy = (LinearLayout) findViewById(R.id.ll_dy);
		llFirst = (LinearLayout) findViewById(R.id.ll_first);
		llResult = (LinearLayout) findViewById(R.id.ll_result);

		// Parsing has to come before show, or the labels would display the empty defaults instead
		// of the existing result.
		parse(it.getStringExtra("dyf"), it.getStringExtra("dy"), it.getStringExtra("first"), it.getStringExtra("result"));
		show();
		showPanel(llDyf);
	}

	/** 把已有成绩拆成各项 */
	private void parse(String d, String contract, String open, String res) {
		// Upper-casing lets lower-case input such as 4sx or sk parse the same way as 4SX or SK.
		dyf = d == null ? "" : d.toUpperCase();
		String dy = contract == null ? "" : contract.toUpperCase();
		// NC in either the declarer or the contract marks the board as passed out. The early
		// return leaves the contract, lead and result fields empty, so an incoming result is
		// dropped.
		if (NC.equals(dy) || NC.equals(dyf)) {
			dyf = NC;
			return;
		}
		// XX must be tested before X, because XX also contains X; in the other order, 4SXX would
		// lose both X's but be recorded as a single X. For example, 4SXX gives dbl XX and then 4S.
		if (dy.contains("XX")) {
			dbl = "XX";
			dy = dy.replace("XX", "");
		} else if (dy.contains("X")) {
			dbl = "X";
			dy = dy.replace("X", "");
		}
		// The first character is the level and the rest is the strain: 3NT gives level 3 and
		// strain NT. A contract that does not start with a digit leaves both empty, and OnRight
		// will then refuse to submit.
		if (dy.length() > 0 && Character.isDigit(dy.charAt(0))) {
			level = dy.substring(0, 1);
			strain = dy.substring(1);
		}
		String f = open == null ? "" : open.toUpperCase();
		// Only a first letter in CDHS counts as a lead suit, and the rest becomes the rank: H10
		// gives suit H and rank 10. Any other first character leaves both empty.
		if (f.length() > 0 && "CDHS".indexOf(f.charAt(0)) >= 0) {
			suit = f.substring(0, 1);
			rank = f.substring(1);
		}
		result = res == null ? "" : res;
	}

	/**
	 * The inverse of parse: level 3, strain NT and dbl X give 3NTX.
	 */
	private String getContract() {
		if (NC.equals(dyf)) {
			return NC;
		}
		return level + strain + dbl;
	}

	private String getOpen() {
		if (NC.equals(dyf)) {
			return "";
		}
		return suit + rank;
	}

	/** 刷新显示 */
	private void show() {
		tvDyf.setText(dyf);
		tvDy.setText(level);
		tvDy1.setText(strain);
		tvDy2.setText(dbl);
		tvFirst.setText(suit);
		tvFirst1.setText(rank);
		tvResult.setText(result);
	}

	/**
	 * Exactly one of the four panels is visible afterwards. A view that is none of them would hide
	 * all four.
	 */
	private void showPanel(View panel) {
		llDyf.setVisibility(panel == llDyf ? View.VISIBLE : View.GONE);
		llDy.setVisibility(panel == llDy ? View.VISIBLE : View.GONE);
		llFirst.setVisibility(panel == llFirst ? View.VISIBLE : View.GONE);
		llResult.setVisibility(panel == llResult ? View.VISIBLE : View.GONE);
	}

	/** 点击庄家行 */
	public void toDyf(View v) {
		showPanel(llDyf);
	}

	/** 点击定约行 */
	public void toDy(View v) {
		showPanel(llDy);
	}

	/** 点击首攻行 */
	public void toFirst(View v) {
		showPanel(llFirst);
	}

	/** 点击结果行 */
	public void toResult(View v) {
		showPanel(llResult);
	}

	/** 按钮的 tag 即所选的值 */
	private static String tag(View v) {
		// A view without a tag yields an empty string, which clears the field it sets.
		Object t = v.getTag();
		return t == null ? "" : t.toString();
	}

	/** 选择庄家（按钮的 tag 为 N/E/S/W 或 NC） */
	public void onDyf(View v) {
		dyf = tag(v);
		// Choosing NC wipes the contract, lead and result and stays on the declarer panel. Any
		// other declarer moves on to the contract panel.
		if (NC.equals(dyf)) {
			level = "";
			strain = "";
			dbl = "";
			suit = "";
			rank = "";
			result = "";
		} else {
			showPanel(llDy);
		}
		show();
	}

	/** 选择定约阶数 */
	public void onLevel(View v) {
		// Picking a level or a strain does not change the panel. Only onDouble moves on to the
		// lead panel, and only once both level and strain are set.
		level = tag(v);
		show();
	}

	/** 选择定约花色 */
	public void onStrain(View v) {
		strain = tag(v);
		show();
	}

	/** 选择加倍 */
	public void onDouble(View v) {
		dbl = tag(v);
		show();
		if (level.length() > 0 && strain.length() > 0) {
			showPanel(llFirst);
		}
	}

	/** 选择首攻花色 */
	public void onSuit(View v) {
		suit = tag(v);
		show();
	}

	/** 选择首攻牌点 */
	public void onRank(View v) {
		rank = tag(v);
		show();
		// The panel moves on to the result only when a suit was already picked, so choosing the
		// rank before the suit stays on the lead panel.
		if (suit.length() > 0) {
			showPanel(llResult);
		}
	}

	/** 选择结果 */
	public void onResult(View v) {
		result = tag(v);
		show();
	}

	/** 提交 */
	public void OnRight(View v) {
		// A passed-out board skips this check. Otherwise declarer, level, strain, suit, rank and
		// result must all be non-empty, while the double may be empty.
		if (!NC.equals(dyf) && ("".equals(dyf) || "".equals(level) || "".equals(strain)
				|| "".equals(suit) || "".equals(rank) || "".equals(result))) {
			SysUtil.showMsg(this, "请填写完整的成绩！");
			return;
		}
		if (!NetUtil.checkNet(this)) {
			return;
		}
		waitDialog = DialogUtil.createLoadingDialog(this);
		waitDialog.show();
		// Captured into finals before the thread starts, so taps made while the request is in
		// flight do not change what is sent.
		final boolean nc = NC.equals(dyf);
		final String contract = getContract();
		final String open = getOpen();
		// For NC the request sends an empty declarer and result, contract NC and an empty lead.
		final String declarer = nc ? "" : dyf;
		final String res = nc ? "" : result;
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("matchid", matchid);
					bodyMap.put("teamid", teamid);
					bodyMap.put("no", no);
					bodyMap.put("declarer", declarer);
					bodyMap.put("contract", contract);
					bodyMap.put("open", open);
					bodyMap.put("result", res);
					String json = InterfaceUtil.sendRequest(OffLineResultActivity.this, "offlinematch/enterresult", bodyMap);
					RespRcodeMsg resp = JsonUtil.deserializeObject(json, RespRcodeMsg.class, null);
					// A non-success reply is passed with its object, so the handler can read the
					// code and the message.
					if ("0000".equals(resp.getRcode())) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendMessage(handler.obtainMessage(0, resp));
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
					Log.e(TAG, "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(OffLineResultActivity.this, e);
				}
			}
		}).start();
	}

	public void toBack(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not auto-repeats, finishes the page. setResult is not called
		// on this path, so the caller gets the activity's default cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HandlerUtil.stopHandler(handler);
	}
}
