/*
 * Runs the entry screen for one offline match, with two entry slots and one action button, and
 * sends the user on to the entry, result-adding or final-result screens depending on the match
 * status the server reports. Each request runs on its own worker thread and posts the parsed reply
 * to a Handler, which updates the screen on the main thread. onResume fetches the status through
 * getDate(1), and that first successful reply starts a Timer that keeps refetching with
 * getDate(2). Slot taps refetch first (types 3 and 4) and only then decide through onEdit, using
 * the shared resp and status fields. onDestroy cancels the timer and stops the three reply
 * handlers.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.WebActivity;
import cn.net.fendario.xrbridge.entity.RespOffLineCreateInput;
import cn.net.fendario.xrbridge.entity.RespOffLineStatus;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.entity.Teamenter;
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

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OffLineEnterActivity extends Activity implements MyDialogListener {
    private static final String TAG = "OffLineEnterActivityO";
    private Context context;
    private Dialog waitDialog;
    /**
     * Last status reply that came back with "0000"; null until then, and read by onEdit,
     * setEnterInfo, startMatchTimer and refreshActivity.
     */
    private RespOffLineStatus resp;
    /**
     * Created at most once by startMatchTimer; the null check there keeps later onResume calls
     * from starting a second poller.
     */
    private Timer timer;
    /**
     * status is normally copied from the server reply, but the beginmatch handler also sets it to
     * 4 directly; matchid falls back to 0 when the intent carries no extra.
     */
    private int uid, status, matchid;
    /**
     * url caches the description page address after the first successful createinput call, so
     * OnRight requests it only once.
     */
    private String sessionid, uname, title, url;
    private TextView tv_one_name, tv_two_name, tv_one_num, tv_two_num, tv_no1, tv_no2;
    private RelativeLayout rl_num, rl_num2;
    private LinearLayout ll_open_bg, ll_close_bg;
    private Button btn_match;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offline_enter);
        StatService.setSessionTimeOut(600);
        context = this;
        // These login values are sent with every request this screen makes.
        uid = SharedPreferencesUtil.loadInt(this, "uid");
        sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
        uname = SharedPreferencesUtil.loadString(this, "uname");
        matchid = getIntent().getIntExtra("matchid", 0);
        title = getIntent().getStringExtra("title");
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("比赛说明");
        tv_one_name = (TextView) findViewById(R.id.tv_one_name);
        tv_two_name = (TextView) findViewById(R.id.tv_two_name);
        tv_one_num = (TextView) findViewById(R.id.tv_one_num);
        tv_two_num = (TextView) findViewById(R.id.tv_two_num);
        tv_no1 = (TextView) findViewById(R.id.tv_no1);
        tv_no2 = (TextView) findViewById(R.id.tv_no2);
        btn_match = (Button) findViewById(R.id.btn_match);
        ll_open_bg = (LinearLayout) findViewById(R.id.ll_open_bg);
        ll_close_bg = (LinearLayout) findViewById(R.id.ll_close_bg);
        rl_num = (RelativeLayout) findViewById(R.id.rl_num);
        rl_num2 = (RelativeLayout) findViewById(R.id.rl_num2);
        TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
        txtTitle.setText(title);
    }

    /**
     * 获取比赛说明的url
     */
    private void getUrlInfo() {
        try {
            // When checkNet reports no network, nothing happens and no loading dialog appears.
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
                            String msg = InterfaceUtil.sendRequest(context, "offlinematch/createinput", bodyMap);
                            RespOffLineCreateInput resp = (RespOffLineCreateInput) JsonUtil.deserializeObject(msg, RespOffLineCreateInput.class, null);
                            // what 0 carries the parsed reply, and -1 marks a failed call;
                            // urlHandler tells the two cases apart by that code.
                            urlHandler.sendMessage(urlHandler.obtainMessage(0, resp));
                        } catch (Exception e) {
                            Log.e(TAG, "接口通讯异常", e);
                            urlHandler.sendEmptyMessage(-1);
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.e(TAG, "异常", e);
        }
    }

    /**
     * Built when the activity is constructed, so handleMessage runs on the main thread, where
     * starting WebActivity is allowed.
     */
    private Handler urlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.dismissDialog(waitDialog);
            if (msg.what == 0) {
                RespOffLineCreateInput resp = (RespOffLineCreateInput) msg.obj;
                // Only "0000" stores the URL and opens the page; any other code goes to the shared
                // result-code handling.
                if ("0000".equals(resp.getRcode())) {
                    url = resp.getGgurl();
                    Intent it = new Intent(context, WebActivity.class);
                    it.putExtra("url", url);
                    it.putExtra("title", "比赛说明");
                    it.putExtra("isShare", "unShare");
                    startActivity(it);
                } else {
                    InterfaceUtil.defaultResultCode(context, resp.getRcode());
                }
            } else {
                SysUtil.showErrorMsg(context);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Runs every time the screen comes back, so slot names and counts are fresh after
        // returning from the edit screens.
        getDate(1);
    }

    public void toBack(View view) {
        finish();
    }

    public void OnRight(View view) {
        // Opens the cached page at once; otherwise getUrlInfo fetches the address and opens it
        // when the reply arrives.
        if (url != null) {
            Intent it = new Intent(context, WebActivity.class);
            it.putExtra("url", url);
            it.putExtra("title", "比赛说明");
            it.putExtra("isShare", "unShare");
            startActivity(it);
        } else {
            getUrlInfo();
        }
    }


    /**
     * 获取比赛信息
     *
     * @param type
     */
    private void getDate(final int type) {
        try {
            if (NetUtil.checkNet(this)) {
                // Only type 1 shows a loading dialog; timer polls and slot taps fetch silently,
                // yet infoHandler still dismisses whatever dialog waitDialog last held.
                if (type == 1) {
                    waitDialog = DialogUtil.createLoadingDialog(context);
                    waitDialog.show();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, Object> bodyMap = new HashMap<String, Object>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            bodyMap.put("matchid", matchid);
                            String msg = InterfaceUtil.sendRequest(context, "offlinematch/getmatchstatus", bodyMap);
                            RespOffLineStatus resp = (RespOffLineStatus) JsonUtil.deserializeObject(msg, RespOffLineStatus.class, null);
                            // Maps the caller's type to the message code: 1→0, 2→1, 3→3, 4→4. So a
                            // tap on slot 2 comes back as what 4 and then calls onEdit(1).
                            if (type == 1) {
                                infoHandler.sendMessage(infoHandler.obtainMessage(0, resp));
                            } else if (type == 2) {
                                infoHandler.sendMessage(infoHandler.obtainMessage(1, resp));
                            } else if (type == 3) {
                                infoHandler.sendMessage(infoHandler.obtainMessage(3, resp));
                            } else if (type == 4) {
                                infoHandler.sendMessage(infoHandler.obtainMessage(4, resp));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "接口通讯异常", e);
                            infoHandler.sendEmptyMessage(-1);
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.e(TAG, "异常", e);
        }
    }

    private Handler infoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.dismissDialog(waitDialog);
            // -1 comes only from the catch block in the worker thread.
            if (msg.what == -1) {
                SysUtil.showErrorMsg(context);
            } else {
                RespOffLineStatus resp = (RespOffLineStatus) msg.obj;
                if ("0000".equals(resp.getRcode())) {
                    status = resp.getStatus();
                    // Stored before setStatus and setEnterInfo run, because both read this field
                    // and the status field.
                    OffLineEnterActivity.this.resp = resp;
                    setStatus();
                    setEnterInfo();
                    // what 0 (the resume load) starts polling, what 1 (a poll) only redraws, and
                    // what 3 and 4 act on slot 0 or 1 with the data just fetched.
                    if (msg.what == 0) {
                        startMatchTimer();
                    } else if (msg.what == 3) {
                        onEdit(0);
                    } else if (msg.what == 4) {
                        onEdit(1);
                    }
                } else if ("9945".equals(resp.getRcode())) {
                    SysUtil.showMsg(context, resp.getMsg());
                } else {
                    InterfaceUtil.defaultResultCode(context, resp.getRcode());
                }
            }
        }
    };

    /**
     * 根据状态设置按钮文字显示
     */
    private void setStatus() {
        // Statuses 1 and 3 hide the button; 2 and 4 show it with their own labels.
        if (status == 1) {
            btn_match.setVisibility(View.GONE);
        } else if (status == 2) {//可开始比赛
            btn_match.setText("开始比赛");
            btn_match.setVisibility(View.VISIBLE);
        } else if (status == 3) {//比赛进行中
            btn_match.setVisibility(View.GONE);
        } else if (status == 4) {//显示成绩
            btn_match.setVisibility(View.VISIBLE);
            btn_match.setText("显示成绩");
        } else if (status == 5) {//进入结果页
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks(1) returns the foreground task, so this checks whether the
            // final-result screen is already on top. Polls that keep reporting status 5 then don't
            // start it again.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if (!(cn.getClassName()).contains("OffLineResultFinalActivity")) {
                Intent intent = new Intent(context, OffLineResultFinalActivity.class);
                intent.putExtra("matchid", matchid);
                intent.putExtra("title", title);
                context.startActivity(intent);
                finish();
            }
        }
    }

    //录入员1
    public void onOne(View v) {
        // Refetches the status first, so the decision in onEdit uses current slot data and not the
        // last poll's.
        getDate(3);
    }

    //录入员2
    public void onTwo(View v) {
        getDate(4);
    }

    /**
     * 点击录入员
     *
     * @param position
     */
    private void onEdit(int position) {
        if (resp != null && resp.getTeamenter() != null) {
            // click 0 closes the slot to this user: a message appears only during statuses 3 and
            // 4, and otherwise the tap is silently ignored.
            if (resp.getTeamenter().get(position).getClick() == 0) {
                if (status == 3 || status == 4) {
                    SysUtil.showMsg(context, "比赛正在进行您无权进入");
                }
            } else {
                // Assumes the reply lists an entry for each slot, because get(position) is indexed
                // by slot number.
                String name = resp.getTeamenter().get(position).getEntername();
                if (status == 1 || status == 2) {
                    // Before the match starts, the user's own slot gives a wait message, a slot
                    // held by someone else asks whether to replace them, and an empty slot opens
                    // the entry editor directly.
                    if (!StringUtil.isEmptyOrNull(name) && name.equals(uname)) {
                        SysUtil.showMsg(context, "比赛还未正式开始请稍后");
                    } else if (!StringUtil.isEmptyOrNull(name)) {
                        // The slot index goes in as text, which is the string form refreshActivity
                        // parses back.
                        DialogUtil.createDialog(context, "该桌录入员已为" + name + ",你是否确定要取代Ta？", position + "", this);
                    } else {
                        Intent intent = new Intent(context, OffLineEnterEditActivity.class);
                        intent.putExtra("teamid", resp.getTeamenter().get(position).getTeamid());
                        // num is the slot number as shown on screen, so position 0 becomes 1.
                        intent.putExtra("num", position + 1);
                        context.startActivity(intent);
                    }
                } else if (status == 3 || status == 4) {
                    // While the match runs or shows results, any open slot leads to the
                    // result-adding screen for the whole match, whoever holds it.
                    Intent intent = new Intent(context, OffLineResultAddActivity.class);
                    intent.putExtra("matchid", matchid);
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * 设置录入员信息
     */
    private void setEnterInfo() {
        if (resp != null && resp.getTeamenter() != null) {
            // Only the first two entries have views; any further entries are skipped.
            for (int i = 0; i < resp.getTeamenter().size(); i++) {
                Teamenter t = resp.getTeamenter().get(i);
                if (i == 0) {//录入员1
                    // Only null counts as a free slot, shown green with the placeholder label. A
                    // non-null name, even an empty one, is drawn orange as taken.
                    if (t.getEntername() != null) {
                        ll_open_bg.setBackgroundResource(R.drawable.offline_open_over);
                        tv_no1.setTextColor(Color.parseColor("#d68a0d"));
                        tv_one_name.setText(t.getEntername());
                        tv_one_name.setTextColor(Color.parseColor("#d68a0d"));
                    } else {
                        ll_open_bg.setBackgroundResource(R.drawable.offline_open);
                        tv_no1.setTextColor(Color.parseColor("#3fc649"));
                        tv_one_name.setText("录入员");
                        tv_one_name.setTextColor(Color.parseColor("#3fc649"));
                    }
                    if (t.getFinishnum() != null) {
                        rl_num.setVisibility(View.VISIBLE);
                        // With finishnum 3 and pbnnums 12 this shows "3/12"; a null finishnum
                        // hides the counter instead.
                        tv_one_num.setText(t.getFinishnum() + "/" + resp.getPbnnums());
                    } else {
                        rl_num.setVisibility(View.GONE);
                    }
                } else if (i == 1) {//录入员2
                    if (t.getEntername() != null) {
                        ll_close_bg.setBackgroundResource(R.drawable.offline_close_over);
                        tv_no2.setTextColor(Color.parseColor("#d68a0d"));
                        tv_two_name.setText(t.getEntername());
                        tv_two_name.setTextColor(Color.parseColor("#d68a0d"));
                    } else {
                        ll_close_bg.setBackgroundResource(R.drawable.offline_close);
                        tv_no2.setTextColor(Color.parseColor("#3fc649"));
                        tv_two_name.setText("录入员");
                        tv_two_name.setTextColor(Color.parseColor("#3fc649"));
                    }
                    if (t.getFinishnum() != null) {
                        rl_num2.setVisibility(View.VISIBLE);
                        tv_two_num.setText(t.getFinishnum() + "/" + resp.getPbnnums());
                    } else {
                        rl_num2.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void onMatch(View v) {
        // Status 2 begins the match, and 4 opens final results while keeping this screen. Status 5
        // opens final results and closes this screen.
        if (status == 2) {
            startMatch();
        } else if (status == 4) {
            Intent intent = new Intent(context, OffLineResultFinalActivity.class);
            intent.putExtra("matchid", matchid);
            intent.putExtra("title", title);
            context.startActivity(intent);
        } else if (status == 5) {
            Intent intent = new Intent(context, OffLineResultFinalActivity.class);
            intent.putExtra("matchid", matchid);
            intent.putExtra("title", title);
            context.startActivity(intent);
            finish();
        }
    }

    /**
     * 开始比赛
     */
    private void startMatch() {
        try {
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
                            bodyMap.put("matchid", matchid);
                            String msg = InterfaceUtil.sendRequest(context, "offlinematch/beginmatch", bodyMap);
                            RespRcodeMsg resp = (RespRcodeMsg) JsonUtil.deserializeObject(msg, RespRcodeMsg.class, null);
                            handler.sendMessage(handler.obtainMessage(0, resp));
                        } catch (Exception e) {
                            Log.e(TAG, "接口通讯异常", e);
                            handler.sendEmptyMessage(-1);
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.e(TAG, "异常", e);
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.dismissDialog(waitDialog);
            if (msg.what == 0) {
                RespRcodeMsg resp = (RespRcodeMsg) msg.obj;
                if ("0000".equals(resp.getRcode())) {
                    // After a successful beginmatch, status is set to 4 locally without a refetch,
                    // so the button reads "显示成绩" until the next poll overwrites status.
                    status = 4;
                    setStatus();
                } else if ("9945".equals(resp.getRcode())) {
                    SysUtil.showMsg(context, resp.getMsg());
                } else {
                    InterfaceUtil.defaultResultCode(context, resp.getRcode());
                }
            } else {
                SysUtil.showErrorMsg(context);
            }
        }

    };

    /**
     * 定时获取比赛信息
     */
    public void startMatchTimer() {
        try {
            // A flushinterval of 0 turns polling off. resp is non-null here, because only a
            // successful what 0 reply calls this method.
            if (resp.getFlushinterval() != 0 && timer == null) {
                timer = new Timer();
                // TimerTask runs on the Timer's own thread, so each tick is relayed through this
                // main-thread Handler before getDate runs.
                final Handler waitHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        getDate(2);
                    }
                };
                final TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        waitHandler.sendEmptyMessage(0);
                    }
                };
                // With a delay of 0 the first poll fires at once; a flushinterval of 5 gives a
                // period of 5000 ms.
                timer.schedule(tt, 0L, resp.getFlushinterval() * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling the timer stops further ticks; the reply handlers are stopped after it.
            if (timer != null) timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HandlerUtil.stopHandler(infoHandler);
        HandlerUtil.stopHandler(handler);
        HandlerUtil.stopHandler(urlHandler);
    }

    @Override
    public void refreshActivity(String positionstr) {
        // A non-numeric string makes Integer.valueOf throw NumberFormatException, so positionstr
        // must be the slot index as text, such as "0" or "1".
        int position = Integer.valueOf(positionstr);
        Intent intent = new Intent(context, OffLineEnterEditActivity.class);
        // Reads the current resp, so the teamid comes from the latest reply that succeeded.
        intent.putExtra("teamid", resp.getTeamenter().get(position).getTeamid());
        intent.putExtra("num", position + 1);
        context.startActivity(intent);
    }

}
