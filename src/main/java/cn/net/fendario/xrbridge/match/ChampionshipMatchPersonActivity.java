/*
 * Runs the screen for creating a personal championship, or for viewing one already created when a
 * positive "cmid" extra is passed. onCreate reads the saved uid and sessionid and wires the count
 * and bonus controls. It then fills the form from the "info" extra, or fetches the same data from
 * "cpmatch/personalcreateinput" on a worker thread that posts to infoHandler. dealData stores the
 * fee rules (conf) and the coin balance, which setTotal uses to recompute coinTotal whenever the
 * player count or bonus changes. onPersonalCreate validates the form and onSubmit posts it to
 * "cpmatch/personalcreate", with handler closing the screen on success.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.entity.PersonalCreateInputConf;
import cn.net.fendario.xrbridge.entity.RespPersonalCreateInput;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人锦标赛
 *
 * @Title:ChampionshipMatchPersonActivity.java
 */
public class ChampionshipMatchPersonActivity extends Activity {

    private static final String TAG = "ChampionshipMatchPersonActivity";
    private Context context;
    private Dialog waitDialog;
    private int uid;
    private String sessionid;
    private String url;
    private Button btn_submit;
    /**
     * Gate for onPersonalCreate: set false in view mode (cmid > 0) and when the balance cannot
     * cover the base fee, so submission is never attempted without conf.
     */
    private boolean btn_click = true;
    private EditText et_name, et_cpname, et_msisdn, et_bonus, et_num;
    private TextView tv_coin, tv_coin_right, tv_coin_left, tv_num_right, tv_cut, tv_add;
    private LinearLayout ll_select;
    /**
     * Fee rules from the server; stays null in view mode and until data arrives, and every
     * listener returns early while it is null.
     */
    private PersonalCreateInputConf conf;
    /**
     * Available coin balance from the server, compared with coinTotal before submitting.
     */
    private int coin;
    /**
     * Current computed cost, written only by setTotal.
     */
    private int coinTotal;
    /**
     * Zero means create mode; a positive id means an existing match is shown read-only.
     */
    private int cmid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_championship_person);

        StatService.setSessionTimeOut(600);

        ((Button) this.findViewById(R.id.btn_right)).setText("建赛说明");
        et_name = (EditText) findViewById(R.id.et_name);
        et_cpname = (EditText) findViewById(R.id.et_cpname);
        et_msisdn = (EditText) findViewById(R.id.et_msisdn);
        et_bonus = (EditText) findViewById(R.id.et_bonus);
        et_num = (EditText) findViewById(R.id.et_num);
        tv_coin = (TextView) findViewById(R.id.tv_coin);
        tv_coin_right = (TextView) findViewById(R.id.tv_coin_right);
        tv_coin_left = (TextView) findViewById(R.id.tv_coin_left);
        tv_num_right = (TextView) findViewById(R.id.tv_num_right);
        tv_cut = (TextView) findViewById(R.id.tv_cut);
        tv_add = (TextView) findViewById(R.id.tv_add);
        ll_select = (LinearLayout) findViewById(R.id.ll_select);

        this.context = this;
        uid = SharedPreferencesUtil.loadInt(this, "uid");
        sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
        // Defaults to 0 when the extra is absent, which selects create mode.
        cmid = this.getIntent().getIntExtra("cmid", 0);
        // Null when the caller passed no preloaded data, in which case getInputInfo fetches it
        // instead.
        RespPersonalCreateInput resp = (RespPersonalCreateInput) this.
                getIntent().getSerializableExtra("info");

        ((TextView) this.findViewById(R.id.tv_headTitle)).setText("个人锦标赛");
        btn_submit = (Button) findViewById(R.id.btn_submit);

        // View mode shows the fixed count label instead of the +/- selector and greys out submit;
        // only create mode listens for bonus edits.
        if (cmid > 0) {
            tv_num_right.setVisibility(View.VISIBLE);
            ll_select.setVisibility(View.GONE);
            btn_click = false;
            btn_submit.setText("审核中");
            btn_submit.setBackgroundResource(R.drawable.btn_gray);
        } else {
            tv_num_right.setVisibility(View.GONE);
            ll_select.setVisibility(View.VISIBLE);
            et_bonus.addTextChangedListener(new BonusEditChangedListener());
        }

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (conf == null) {
                    return;
                }
                // At the maximum only a message is shown; otherwise the count goes up by one, with
                // an empty field treated as 0 so the first tap gives 1.
                if (!StringUtil.isEmptyOrNull(et_num.getText().toString())
                        && Integer.valueOf(et_num.
                        getText().toString()) == conf.getMaxusernum()) {
                    SysUtil.showMsg(context, "人数规模不能超过" + conf.getMaxusernum() + "个人!");
                } else {
                    int person;
                    if (StringUtil.isEmptyOrNull(et_num.getText().toString())) {
                        person = 1;
                    } else {
                        person = Integer.valueOf(et_num.getText().toString()) + 1;
                    }
                    et_num.setText("" + person);
                    // Keeps the cursor after the new digits; setText alone would move it back to
                    // the start.
                    et_num.setSelection(et_num.getText().length());
                    setTotal(person);
                }
            }
        });
        tv_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (conf == null) {
                    return;
                }
                // Decrement stops at 0, and an empty field is left unchanged.
                if (!StringUtil.isEmptyOrNull(et_num.getText().toString())
                        && Integer.valueOf(et_num.
                        getText().toString()) != 0) {
                    int person = Integer.valueOf(et_num.getText().toString()) - 1;
                    et_num.setText("" + person);
                    et_num.setSelection(et_num.getText().length());
                    setTotal(person);
                }
            }
        });

        et_num.addTextChangedListener(new EditChangedListener());

        if (resp != null) {
            dealData(resp);
        } else {
            getInputInfo();
        }
    }

    /**
     * Cost is the base fee plus bonus below the minimum count, and adds one step fee per player
     * above the minimum; e.g. min 4, base 100, step 10, bonus 20 and 6 players gives 100 + 10*2 +
     * 20 = 140 coins.
     */
    private void setTotal(int person) {
        int bonus = 0;
        if (!StringUtil.isEmptyOrNull(et_bonus.getText().toString())) {
            bonus = Integer.valueOf(et_bonus.getText().toString());
        }
        // The bonus is parsed before this check, but nothing is stored or shown while conf is
        // missing.
        if (conf == null) {
            return;
        }
        if (person < conf.getMinusernum()) {
            coinTotal = conf.getInitcoinnum() + bonus;
        } else {
            int stepMul = (person - conf.getMinusernum());
            int stepTotal = conf.getStepcoinnum() * stepMul;
            coinTotal = conf.getInitcoinnum() + stepTotal + bonus;
        }
        tv_coin_right.setText(new StringBuilder(String.valueOf(coinTotal)).append("桥币").toString());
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

    /**
     * 个人建赛信息
     *
     * @Title:getInputInfo
     */
    private void getInputInfo() {
        try {
            // Without a network the method returns before any dialog is created, so nothing is
            // left to dismiss.
            if (!NetUtil.checkNet(this)) {
                return;
            }
            waitDialog = DialogUtil.createLoadingDialog(context);
            waitDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> bodyMap = new HashMap<String, Object>();
                        bodyMap.put("uid", uid);
                        bodyMap.put("sessionid", sessionid);
                        // cmid is sent only in view mode, to ask for the existing match instead of
                        // blank create defaults.
                        if (cmid > 0) {
                            bodyMap.put("cmid", cmid);
                        }
                        String msg = InterfaceUtil.sendRequest(context, "cpmatch/personalcreateinput", bodyMap);
                        RespPersonalCreateInput resp = JsonUtil.deserializeObject(msg, RespPersonalCreateInput.class, null);
                        // what 0 carries the parsed reply and -1 reports a failure; infoHandler
                        // relies on these two codes.
                        infoHandler.sendMessage(infoHandler.obtainMessage(0, resp));
                    } catch (Exception e) {
                        Log.e(TAG, "接口通讯异常", e);
                        infoHandler.sendEmptyMessage(-1);
                        FaultCollectUtil.regAndSendErrRec(context, e);
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, "异常", e);
        }
    }

    /**
     * Created on the UI thread, so replies from the worker thread are handled where views may be
     * touched; the loading dialog is closed first on every path.
     */
    private Handler infoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.dismissDialog(waitDialog);
            if (msg.what == 0) {
                RespPersonalCreateInput resp = (RespPersonalCreateInput) msg.obj;
                // "0000" is the success code; any other code goes to the shared result-code
                // handling.
                if ("0000".equals(resp.getRcode())) {
                    dealData(resp);
                } else
                    InterfaceUtil.defaultResultCode(context, resp.getRcode());
            } else {
                SysUtil.showErrorMsg(context);
            }
        }
    };

    /**
     * 处理数据
     *
     * @param resp
     * @Title:dealData
     */
    private void dealData(RespPersonalCreateInput resp) {

        // Kept in both modes; an empty url blocks onPersonalCreate and OnRight.
        url = resp.getRemarkurl();

        // Fee rules are read only in create mode, which is why conf stays null when viewing.
        if (cmid == 0) {
            conf = resp.getConf();
            tv_coin_left.setText("（可用" + resp.getCoinnum() + "桥币）");

            coin = resp.getCoinnum();
            // A balance below the base fee disables submission at once, even though the form is
            // still filled in.
            if (coin < conf.getInitcoinnum()) {
                btn_click = false;
                btn_submit.setText("桥币不足");
                btn_submit.setBackgroundResource(R.drawable.btn_gray);
            }

            tv_coin_right.setText(new StringBuilder(String.valueOf(conf.getInitcoinnum())).append("桥币").toString());
            // conf must be set before this line: the setText fires EditChangedListener, which
            // calls setTotal with the minimum count and so gives coinTotal its first value.
            et_num.setText("" + conf.getMinusernum());
        } else {
            et_name.setText(resp.getRealname());
            et_cpname.setText(resp.getMatchname());
            et_msisdn.setText(resp.getTel());
            // A zero reward hides the bonus field instead of showing 0.
            if (resp.getReward() > 0) {
                et_bonus.setText(resp.getReward() + "");
                et_bonus.setVisibility(View.VISIBLE);
            } else {
                et_bonus.setVisibility(View.GONE);
            }
            tv_num_right.setText(resp.getUsernum() + "人");
            tv_coin.setText("已经扣减");
            // In view mode the coin amount is what was already deducted, shown in grey, not a
            // computed cost.
            tv_coin_right.setText(new StringBuilder(String.valueOf(resp.getCoinnum())).append("桥币").toString());
            tv_coin_right.setTextColor(Color.parseColor("#8b8b8b"));

            // Making the fields non-focusable keeps them read-only while their values stay
            // visible.
            et_name.setFocusable(false);
            et_cpname.setFocusable(false);
            et_msisdn.setFocusable(false);
            et_bonus.setFocusable(false);
        }
    }

    /**
     * Reply handler for onSubmit: "0000" closes the screen, "9945" shows the server's own message,
     * and other codes go to the shared handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.dismissDialog(waitDialog);
            if (msg.what == 0) {
                RespRcodeMsg resp = (RespRcodeMsg) msg.obj;
                if ("0000".equals(resp.getRcode())) {
                    finish();
                } else if ("9945".equals(resp.getRcode())) {
                    Toast.makeText(context, "" + resp.getMsg(), Toast.LENGTH_LONG).show();
                } else
                    InterfaceUtil.defaultResultCode(context, resp.getRcode());
            } else {
                SysUtil.showErrorMsg(context);
            }
        }
    };

    /**
     * 提交
     *
     * @param view
     */
    public void onPersonalCreate(View view) {

        // An empty url means the setup data has not arrived yet, so taps are ignored silently
        // until it has.
        if (!StringUtil.isEmptyOrNull(this.url) && btn_click) {
            String cpname = et_cpname.getText().toString().trim();
            if (StringUtil.isEmptyOrNull(cpname)) {
                Toast.makeText(getApplicationContext(), "锦标赛名称不能为空！", Toast.LENGTH_LONG).show();
                return;
            }
            String name = et_name.getText().toString().trim();
            if (StringUtil.isEmptyOrNull(name)) {
                Toast.makeText(getApplicationContext(), "姓名不能为空！", Toast.LENGTH_LONG).show();
                return;
            }
            String msisdn = et_msisdn.getText().toString().trim();
            if (StringUtil.isEmptyOrNull(msisdn)) {
                Toast.makeText(getApplicationContext(), "手机号不能为空！", Toast.LENGTH_LONG).show();
                return;
            }
            // Only a minimum length of 11 is checked.
            if (msisdn.length() < 11) {
                Toast.makeText(getApplicationContext(), "手机号不能少于11位！", Toast.LENGTH_LONG).show();
                return;
            }

            String numStr = et_num.getText().toString().trim();
            int num = 0;
            if (!StringUtil.isEmptyOrNull(numStr)) {
                num = Integer.valueOf(numStr);
            }
            // Only the lower bound is checked here; the upper bound is enforced by
            // EditChangedListener as the user types.
            if (num < conf.getMinusernum()) {
                SysUtil.showMsg(context, "人数规模不能少于" + conf.getMinusernum() + "个人!");
                return;
            }

            String bonus = et_bonus.getText().toString().trim();

            // coinTotal was last set by setTotal from the count and bonus fields, so it matches
            // the values about to be sent.
            if (coin < coinTotal) {
                Toast.makeText(getApplicationContext(), "桥币不足！", Toast.LENGTH_LONG).show();
                return;
            }

            // The count goes out as the trimmed text, not the parsed int.
            onSubmit(name, cpname, msisdn, bonus, numStr);
        }
    }

    private void onSubmit(final String name, final String cpname, final String msisdn, final String reward, final String num) {
        try {
            if (!NetUtil.checkNet(this)) {
                return;
            }
            // Repeated taps in quick succession are dropped before a second dialog and request
            // start.
            if (SysUtil.isFastDoubleClick()) {//防止重复点击
                return;
            }
            waitDialog = DialogUtil.createLoadingDialog(context);
            waitDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> bodyMap = new HashMap<String, Object>();
                        bodyMap.put("uid", uid);
                        bodyMap.put("sessionid", sessionid);
                        bodyMap.put("realname", name);
                        bodyMap.put("matchname", cpname);
                        bodyMap.put("tel", msisdn);
                        // The bonus text is not validated, so reward may be an empty string.
                        bodyMap.put("reward", reward);
                        bodyMap.put("usernum", num);
                        String msg = InterfaceUtil.sendRequest(context, "cpmatch/personalcreate", bodyMap);
                        RespRcodeMsg resp = JsonUtil.deserializeObject(msg, RespRcodeMsg.class, null);
                        handler.sendMessage(handler.obtainMessage(0, resp));
                    } catch (Exception e) {
                        handler.sendEmptyMessage(-1);
                        FaultCollectUtil.regAndSendErrRec(context, e);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toBack(View v) {
        this.finish();
    }

    /**
     * Opens the match rules page in WebActivity using the url from the server reply; it does
     * nothing until that reply has arrived.
     */
    public void OnRight(View v) {
        if (!StringUtil.isEmptyOrNull(this.url)) {
            Intent it = new Intent(context, WebActivity.class);
            it.putExtra("url", this.url);
            it.putExtra("title", "建赛说明");
            it.putExtra("isShare", "unShare");
            startActivity(it);
        }
    }

    /**
     * Recomputes the cost on every edit of the player count and clamps values above the maximum.
     */
    class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (conf == null) {
                return;
            }
            String num = et_num.getText().toString();
            // Counts from 1 to the maximum are priced as typed.
            if (!StringUtil.isEmptyOrNull(num) && Integer.valueOf(num) > 0
                    && Integer.valueOf(num) <= conf.getMaxusernum()) {
                setTotal(Integer.valueOf(num));
            } else if (!StringUtil.isEmptyOrNull(num) && Integer.valueOf(num) > conf.getMaxusernum()) {
                SysUtil.showMsg(context, "人数规模不能超过" + conf.getMaxusernum() + "个人!");
                // Replacing the text re-enters afterTextChanged with the maximum, which then takes
                // the first branch; the setTotal call below repeats the same result.
                et_num.setText("" + conf.getMaxusernum());
                et_num.setSelection(("" + conf.getMaxusernum()).length());
                setTotal(conf.getMaxusernum());
            } else if (!StringUtil.isEmptyOrNull(num) && Integer.valueOf(num) == 0) {
                setTotal(0);
            } else {
                setTotal(0);
            }
        }
    }

    /**
     * Reprices with the current player count when the bonus changes, since setTotal reads the
     * bonus field itself; registered only in create mode.
     */
    class BonusEditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty count field is priced as 0 players.
            String num = et_num.getText().toString();
            if (!StringUtil.isEmptyOrNull(num)) {
                setTotal(Integer.valueOf(num));
            } else {
                setTotal(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both handlers are handed to HandlerUtil.stopHandler because the worker threads from
        // getInputInfo and onSubmit may still post to them after the Activity is gone.
        HandlerUtil.stopHandler(handler);
        HandlerUtil.stopHandler(infoHandler);
    }
}
