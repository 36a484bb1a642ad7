/*
 * Shows the screen for creating a friend PK match and sends the create request. onCreate reads uid
 * and sessionid from shared preferences and fid and fname from the intent, then getInfo fetches
 * the match types on a worker thread and posts them to InfoHandler. InfoHandler stores the types
 * and the coin balance, and setView builds one row per type. Tapping a row runs setCheck, which
 * moves the selection only if the balance covers that type's cost. The PK button goes through
 * createPK(View), which may ask for confirmation first, and then createPK() sends the request,
 * whose result code handler turns into a message or a return to the caller.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespCreate;
import cn.net.fendario.xrbridge.entity.RespMatchQuery;
import cn.net.fendario.xrbridge.entity.RespPkMatchType;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 好友PK赛创建PK界面 **/
public class PKMatchActivity extends Activity implements MyDialogListener {

    private static final String TAG = "PKMatchActivity";
    private Context context;
    /**
     * amout is the remaining coin balance from the server and stays 0 until the match types load.
     * checked is the selected index, used both in list and among the children of linearLayout.
     */
    private int uid, fid, amout, checked = 0;
    private String sessionid, fname;
    private TextView tv_coin_left, tv_coin_right;
    private Button btn_pk;
    private RelativeLayout rl_coin;
    /**
     * Stays null until InfoHandler gets a "0000" reply, so createPK(View) does nothing before
     * then.
     */
    private ArrayList<RespPkMatchType> list;
    /**
     * Shared by both requests; each handler dismisses it first, whatever message arrives.
     */
    private Dialog waitDialog;
    /**
     * Row i is added at child position i, so a child index equals its list index; setCheck relies
     * on this.
     */
    private LinearLayout linearLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pk_match);
        StatService.setSessionTimeOut(600);
        TextView titleTxt = (TextView) findViewById(R.id.tv_headTitle);
        titleTxt.setText("好友PK");
        context = this;
        uid = SharedPreferencesUtil.loadInt(context, "uid");
        sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
        // fid falls back to 0 when the extra is missing and is sent as-is in the create request.
        fid = getIntent().getIntExtra("fid", 0);
        fname = getIntent().getStringExtra("fname");
        rl_coin = (RelativeLayout) findViewById(R.id.rl_coin);
        linearLayout = (LinearLayout) findViewById(R.id.tvs);
        btn_pk = (Button) findViewById(R.id.btn_pk);
        tv_coin_left = (TextView) findViewById(R.id.tv_coin_left);
        tv_coin_right = (TextView) findViewById(R.id.tv_coin_right);
        // Called after every view is bound, because InfoHandler and setView write into those
        // views.
        getInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    // 动态设置选择框内容
    private void setView() {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Inserting at index i keeps the child order the same as the list order.
                linearLayout.addView(getRelative(list.get(i).getName(), list.get(i).getDes(), i), i);
                if (list.get(i).getNeedcoin() > 0) {
                    // Only types that cost coins get a generated alert. Free types keep whatever
                    // alert the server sent and, if that is empty, skip the confirmation in
                    // createPK(View).
                    list.get(i).setAlert("发起比赛将扣减" + list.get(i).getNeedcoin() + "桥币，是否继续？");
                }
            }
            // Preselects the first type. If it costs more than the balance, setCheck only shows a
            // toast, and checked stays at its initial 0.
            setCheck(0);
        }
    }

    // 动态获取布局
    private RelativeLayout getRelative(String name, String des, final int index) {
        // Builds one row: the name on the left, an optional "(des)" next to it, and a hidden check
        // mark on the right. When des is empty, ll stays null and tv_num is placed directly.
        TextView tv_num = new TextView(this);
        tv_num.setText(name);
        tv_num.setTextSize(18);
        tv_num.setTextColor(Color.parseColor("#212121"));
        tv_num.setGravity(Gravity.CENTER_VERTICAL);
        TextView tv_check = new TextView(this);
        tv_check.setBackgroundResource(R.drawable.choose);
        tv_check.setGravity(Gravity.CENTER_VERTICAL);
        tv_check.setVisibility(View.GONE);
        LinearLayout ll = null;
        if (!StringUtil.isEmptyOrNull(des)) {
            TextView tv_des = new TextView(this);
            tv_des.setText("  (" + des + ")");
            tv_des.setTextSize(15);
            tv_des.setTextColor(Color.parseColor("#8b8b8b"));
            tv_des.setGravity(Gravity.CENTER_VERTICAL);
            ll = new LinearLayout(context);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.addView(tv_num, 0, layoutParams);
            ll.addView(tv_des, 1, layoutParams);
        }
        // 初始化内部TextView的参数
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftParams.setMargins(SysUtil.dip2px(context, 10), 0, 0, 0);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.setMargins(0, 0, SysUtil.dip2px(context, 10), 0);
        // 初始化自定义LinearLayout的参数
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                SysUtil.dip2px(context, 50));
        rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams.setMargins(SysUtil.dip2px(context, 10), 0,
                SysUtil.dip2px(context, 10), 0);
        RelativeLayout rl = new RelativeLayout(context);
        // Only the last row gets the single-blue background; all others use the upper-item
        // background.
        if (index == list.size() - 1) {
            rl.setBackgroundResource(R.drawable.item_list_single_blue);
        } else {
            rl.setBackgroundResource(R.drawable.item_list_up);
        }
        rl.setLayoutParams(rlParams);
        if (!StringUtil.isEmptyOrNull(des)) {
            rl.addView(ll, 0, leftParams);
        } else {
            rl.addView(tv_num, 0, leftParams);
        }
        // The check mark must be child 1 of the row, because setCheck finds it with getChildAt(1).
        rl.addView(tv_check, 1, rightParams);
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is captured per row, so each tap selects its own type.
                setCheck(index);
            }
        });
        return rl;
    }

    // 设置被选中的单条记录
    private void setCheck(int index) {
        int count = linearLayout.getChildCount();
        // Refuses the change when the balance is short. For example, with amout 5 and needcoin 10
        // it shows a toast, and the earlier selection and check mark remain.
        if (amout < list.get(index).getNeedcoin()) {
            SysUtil.showMsg(context, "桥币不足，请先充值！");
        } else {
            // Walks every row so that only the chosen one shows its check mark. The coin bar shows
            // the balance and cost when the type costs coins and is hidden for free types.
            for (int i = 0; i < count; i++) {
                RelativeLayout rl = (RelativeLayout) linearLayout.getChildAt(i);
                TextView tv_check = (TextView) rl.getChildAt(1);
                if (i == index) {
                    checked = i;
                    tv_check.setVisibility(View.VISIBLE);
                    if (list.get(i).getNeedcoin() > 0) {
                        tv_coin_left.setText("（可用" + amout + "桥币）");
                        tv_coin_right.setText(list.get(i).getNeedcoin() + "桥币");
                        rl_coin.setVisibility(View.VISIBLE);
                    } else {
                        rl_coin.setVisibility(View.GONE);
                    }
                } else {
                    tv_check.setVisibility(View.GONE);
                }
            }
        }
    }

    // 获取选择框内容
    private void getInfo() {
        try {
            // Sends the request only when the network check passes; otherwise no dialog or request
            // is started.
            if (NetUtil.checkNet(this)) {
                waitDialog = DialogUtil.createLoadingDialog(context);
                waitDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, Object> bodyMap = new HashMap<String, Object>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            String msg = InterfaceUtil.sendRequest(context,
                                    "pkmatch/getpkmatchtype", bodyMap);
                            RespMatchQuery resp = (RespMatchQuery) JsonUtil
                                    .deserializeObject(msg,
                                            RespMatchQuery.class, null);
                            // Sends what 0 with the parsed reply, while failures send what -1 with
                            // no object. The handler then dismisses the dialog on the main thread.
                            InfoHandler.sendMessage(InfoHandler
                                    .obtainMessage(0, resp));
                        } catch (Exception e) {
                            Log.e(TAG, "接口通讯异常", e);
                            InfoHandler.sendEmptyMessage(-1);
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.e(TAG, "异常", e);
            FaultCollectUtil.regAndSendErrRec(context, e);
        }
    }

    // 有提示时先弹出确认框，否则直接发起好友PK赛
    public void createPK(View v) {
        // list is null until the types load. An empty alert sends the request at once; otherwise a
        // confirm dialog is shown.
        if (list != null) {
            if (StringUtil.isEmptyOrNull(list.get(checked).getAlert())) {
                createPK();
            } else {
                // Passes this activity as the dialog listener, so refreshActivity is what sends
                // the request.
                DialogUtil.createDialog(context,
                        list.get(checked).getAlert(), null, this);
            }
        }
    }

    // 发送好友PK赛请求
    private void createPK() {
        try {
            if (NetUtil.checkNet(this)) {
                waitDialog = DialogUtil.createLoadingDialog(context);
                waitDialog.show();
                // Disabled to stop duplicate requests. Only a what-0 message turns it back on;
                // what 1 closes the screen instead.
                btn_pk.setClickable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Map<String, Object> bodyMap = new HashMap<String, Object>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            bodyMap.put("fid", fid);
                            // Reads checked and list from the worker thread, so the selected
                            // type's pbnnums at send time is what goes out.
                            bodyMap.put("pbnnums", list.get(checked).getPbnnums());
                            String json = InterfaceUtil.sendRequest(context,
                                    "pkmatch/create", bodyMap);
                            RespCreate res = (RespCreate) JsonUtil
                                    .deserializeObject(json, RespCreate.class, null);
                            if ("0000".equals(res.getRcode())) {
                                // 保存本地PK赛的pkid
                                SharedPreferencesUtil.saveInt(context, uid+","+fid+","+res.getMsgid(), res.getPkid());
                                Message msg1 = handler.obtainMessage(1, "好友PK申请发送成功，等待对方同意！");
                                handler.sendMessage(msg1);
                            } else {
                                // The refusals 9969, 9964, 9963, 9962 and 9960 use what 1, which
                                // closes the screen with data true. 9959, 9953, 9945 and unknown
                                // codes use what 0, which keeps the screen open and re-enables the
                                // button.
                                if ("9969".equals(res.getRcode())) {
                                    Message msg = handler.obtainMessage(1, "您与该桥友今日已存在PK赛！");
                                    handler.sendMessage(msg);
                                } else if ("9964".equals(res.getRcode())) {
                                    Message msg = handler.obtainMessage(1, "您今日已发起过与该桥友的PK赛！");
                                    handler.sendMessage(msg);
                                } else if ("9963".equals(res.getRcode())) {
                                    Message msg = handler.obtainMessage(1, "您已被禁赛，不能发起PK赛！");
                                    handler.sendMessage(msg);
                                } else if ("9962".equals(res.getRcode())) {
                                    Message msg = handler.obtainMessage(1, "该桥友已被禁赛，不能发起PK赛！");
                                    handler.sendMessage(msg);
                                } else if ("9960".equals(res.getRcode())) {
                                    Message msg = handler.obtainMessage(1, fname + "已不是您的桥友，不能发起PK赛！");
                                    handler.sendMessage(msg);
                                } else if ("9959".equals(res.getRcode())) {
                                    Message msg = handler.obtainMessage(0, "系统牌例不足，请稍后重试！");
                                    handler.sendMessage(msg);
                                } else if ("9953".equals(res.getRcode())) {
                                    Message msg = handler.obtainMessage(0, "网络正忙，请重试！");
                                    handler.sendMessage(msg);
                                } else if ("9945".equals(res.getRcode())) {
                                    // Appending "" turns a null server message into the text
                                    // "null" rather than passing null to the toast.
                                    Message msg = handler.obtainMessage(0, res.getMsg() + "");
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = handler.obtainMessage(0, "连接失败，请稍后重试！");
                                    handler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, including a failed parse or a null reply, is reported
                            // as a retryable failure.
                            Message msg = handler.obtainMessage(0, "连接失败，请稍后重试！");
                            handler.sendMessage(msg);
                            Log.e("regMsisdn", "接口通讯异常", e);
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            FaultCollectUtil.regAndSendErrRec(context, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both handlers so replies that arrive after destruction do not touch the finished
        // activity.
        HandlerUtil.stopHandler(handler);
        HandlerUtil.stopHandler(InfoHandler);
    }

    /** activity刷新 **/
    @Override
    public void refreshActivity(String alert) {
        // Confirmation callback; the alert argument is ignored and the request goes out for the
        // current checked type.
        createPK();
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage runs there and can
     * update views.
     */
    private Handler InfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.dismissDialog(waitDialog);
            RespMatchQuery resp = (RespMatchQuery) msg.obj;
            switch (msg.what) {
                case 0:
                    if ("0000".equals(resp.getRcode())) {
                        // Replaces the list and the balance before setView builds rows from them.
                        list = resp.getPks();
                        amout = resp.getRemaincoin();
                        setView();
                    } else {
                        InterfaceUtil.defaultResultCode(context, resp.getRcode());
                    }
                    break;
                case -1:
                    SysUtil.showErrorMsg(context);
                    break;
            }
        }
    };

    /**
     * what 0 re-enables the PK button and shows a long toast. what 1 shows a short toast and then
     * returns to the caller.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            DialogUtil.dismissDialog(waitDialog);
            switch (msg.what) {
                case 0:// 失败
                    btn_pk.setClickable(true);
                    SysUtil.showMsgLong(context, (String) msg.obj);
                    break;
                case 1:
                    SysUtil.showMsg(context, (String) msg.obj);
                    back(true);
                    break;
            }
        }
    };

    // 返回
    public void toBack(View view) {
        back(false);
    }

    /**
     * The result code -1 equals Activity.RESULT_OK. data tells the caller whether the request
     * reached a final server answer (true) or the user just left (false).
     */
    private void back(boolean data) {
        Intent intent = new Intent(context, ChooseFriendPkActivity.class);
        intent.putExtra("data", data);
        setResult(-1, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press and ignores key repeats. Returning true consumes the
        // event so back(false) sets the result.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            back(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
