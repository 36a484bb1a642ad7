/*
 * Shows the result of one offline match and lets the user publish it or go on to change it.
 * onResume starts a background "offlinematch/showresult" request, and infoHandler fills the team
 * header and the per-board list from the reply. The status field from that reply picks the bottom
 * button's label and what onScore does: publish through "offlinematch/endmatch", or open
 * OffLineResultEditActivity. The two request flows share waitDialog, and their handlers run on the
 * thread that built the activity, so all view updates happen there.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.OffLineResult;
import cn.net.fendario.xrbridge.entity.RespOffLineShowResult;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 结果 发布及成绩
 */
public class OffLineResultFinalActivity extends Activity {

    private static final String TAG = "OffLineResultActivity";

    private Context context;

    /**
     * Loaded once in onCreate from SharedPreferences and sent with both requests, together with
     * sessionid.
     */
    private int uid;

    private String sessionid;

    /**
     * Comes from the launching intent; it falls back to 0 when the extra is absent.
     */
    private int matchid;

    private ListView listView;

    private TextView tv_one_name;

    private TextView tv_one_win;

    private TextView tv_result;

    private TextView tv_two_name;

    private TextView tv_two_win;

    private Button btn_onscore;

    private MyAdpter adapter;

    /**
     * Each successful showresult reply replaces this list outright; it stays null until the first
     * reply arrives.
     */
    private ArrayList<OffLineResult> adapterlist;

    /**
     * Set from each showresult reply and forced to 2 after a successful publish; setBtnStatus and
     * onScore read it.
     */
    private int status;

    /**
     * Both getInfo and releaseResult assign this, and each handler dismisses whatever dialog it
     * holds when its message arrives.
     */
    private Dialog waitDialog;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offline_final_result);
        StatService.setSessionTimeOut(600);

        tv_one_name = (TextView) findViewById(R.id.tv_one_name);
        tv_one_win = (TextView) findViewById(R.id.tv_one_win);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_two_name = (TextView) findViewById(R.id.tv_two_name);
        tv_two_win = (TextView) findViewById(R.id.tv_two_win);
        listView = (ListView) findViewById(R.id.listView);
        btn_onscore = (Button) findViewById(R.id.btn_score);

        // Everything below needs the context: the stored session values, the adapter's inflater
        // and the later requests.
        context = this;
        uid = SharedPreferencesUtil.loadInt(context, "uid");
        sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
        matchid = getIntent().getIntExtra("matchid", 0);
        title = getIntent().getStringExtra("title");

        TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
        txtTitle.setText(title);

        // The adapter reads adapterlist directly, so later replies only need notifyDataSetChanged.
        adapter = new MyAdpter(context);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Runs on every return to the foreground, so coming back from the edit screen reloads the
        // changed scores.
        getInfo();
    }

    private void getInfo() {
        try {
            // With no network, nothing happens: no dialog, no request and no message.
            if (NetUtil.checkNet(this)) {
                waitDialog = DialogUtil.createLoadingDialog(context);
                waitDialog.show();
                Thread d = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, Object> bodyMap = new HashMap<String, Object>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            bodyMap.put("matchid", matchid);
                            String msg = InterfaceUtil.sendRequest(context,
                                    "offlinematch/showresult", bodyMap);
                            RespOffLineShowResult resp = JsonUtil
                                    .deserializeObject(msg,
                                            RespOffLineShowResult.class, null);
                            // The parsed reply goes to the UI-side handler as what=0; any
                            // exception in the request or parse sends what=-1 instead.
                            infoHandler.sendMessage(infoHandler
                                    .obtainMessage(0, resp));
                        } catch (Exception e) {
                            Log.e(TAG, "接口通讯异常", e);
                            infoHandler.sendEmptyMessage(-1);
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                });
                d.start();
            }
        } catch (Exception e) {
            Log.e(TAG, "异常", e);
        }
    }

    private Handler infoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first on both paths so the loading dialog closes whatever the outcome.
            DialogUtil.dismissDialog(waitDialog);
            if (msg.what == 0) {
                RespOffLineShowResult resp = (RespOffLineShowResult) msg.obj;
                // Only the "0000" code fills the screen; "9945" shows the server's own message,
                // and any other code goes to InterfaceUtil.defaultResultCode.
                if ("0000".equals(resp.getRcode())) {

                    tv_one_name.setText(resp.getMteamname());
                    tv_result.setText(resp.getMimp() + "  IMP  " + resp.getFimp());
                    tv_two_name.setText(resp.getFteamname());
                    // win is read as flags: 1 marks the first team, 2 the second, 3 both; for
                    // example, win=3 makes both marks visible and win=0 hides both.
                    if (resp.getWin() == 1 || resp.getWin() == 3) {
                        tv_one_win.setVisibility(View.VISIBLE);
                    } else {
                        tv_one_win.setVisibility(View.GONE);
                    }
                    if (resp.getWin() == 2 || resp.getWin() == 3) {
                        tv_two_win.setVisibility(View.VISIBLE);
                    } else {
                        tv_two_win.setVisibility(View.GONE);
                    }
                    // status must be stored before setBtnStatus, which reads the field rather than
                    // the reply.
                    status = resp.getStatus();
                    setBtnStatus();
                    adapterlist = resp.getDatas();
                    adapter.notifyDataSetChanged();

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

    // 控制按钮显示
    private void setBtnStatus() {
        // Status 0 hides the button, while 1 and 2 show it with different labels; any other value
        // leaves the button exactly as it was.
        if (status == 0) {
            btn_onscore.setVisibility(View.GONE);
        } else if (status == 1) {
            btn_onscore.setText("发布成绩");
            btn_onscore.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            btn_onscore.setText("更改成绩");
            btn_onscore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound from the layout; status 1 publishes in place, status 2 passes matchid and title on to
     * the edit screen, and other values do nothing.
     */
    public void onScore(View v) {
        if (status == 1) {
            releaseResult();
        } else if (status == 2) {
            Intent intent = new Intent(context, OffLineResultEditActivity.class);
            intent.putExtra("matchid", matchid);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    private void releaseResult() {
        try {
            // Follows the same pattern as getInfo, but posts an RespRcodeMsg to rhandler.
            if (NetUtil.checkNet(this)) {
                waitDialog = DialogUtil.createLoadingDialog(context);
                waitDialog.show();
                Thread d = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, Object> bodyMap = new HashMap<String, Object>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            bodyMap.put("matchid", matchid);
                            String msg = InterfaceUtil.sendRequest(context,
                                    "offlinematch/endmatch", bodyMap);
                            RespRcodeMsg resp = JsonUtil.deserializeObject(msg,
                                    RespRcodeMsg.class, null);
                            rhandler.sendMessage(rhandler.obtainMessage(0, resp));
                        } catch (Exception e) {
                            Log.e(TAG, "接口通讯异常", e);
                            rhandler.sendEmptyMessage(-1);
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                });
                d.start();
            }
        } catch (Exception e) {
            Log.e(TAG, "异常", e);
        }
    }

    private Handler rhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.dismissDialog(waitDialog);
            if (msg.what == 0) {
                RespRcodeMsg resp = (RespRcodeMsg) msg.obj;
                if ("0000".equals(resp.getRcode())) {
                    // Marks the match as published locally without re-querying, so the button
                    // changes to the change-scores label at once.
                    status = 2;
                    setBtnStatus();
                    SysUtil.showMsg(context, "发布成功！");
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

    // 返回
    public void toBack(View v) {
        // Bound from the layout as the back action.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both handlers go to HandlerUtil.stopHandler when the activity is destroyed, since
        // background threads may still post to them.
        HandlerUtil.stopHandler(infoHandler);
        HandlerUtil.stopHandler(rhandler);
    }

    /**
     * Builds rows from the outer adapterlist field instead of keeping its own copy.
     */
    public class MyAdpter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdpter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows and getView is not called
            // before the first reply.
            return adapterlist != null ? adapterlist.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OffLineResult data = adapterlist.get(position);
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag; only new rows inflate the
            // layout and look up their views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.item_offline_final_result, null);
                holder.tv_one_dy = (TextView) convertView
                        .findViewById(R.id.tv_one_dy);
                holder.tv_one_dy_img = (TextView) convertView
                        .findViewById(R.id.tv_one_dy_img);
                holder.tv_two_dy = (TextView) convertView
                        .findViewById(R.id.tv_two_dy);
                holder.tv_two_dy_img = (TextView) convertView
                        .findViewById(R.id.tv_two_dy_img);
                holder.tv_one_dyf = (TextView) convertView
                        .findViewById(R.id.tv_one_dyf);
                holder.tv_two_dyf = (TextView) convertView
                        .findViewById(R.id.tv_two_dyf);
                holder.tv_one_result = (TextView) convertView
                        .findViewById(R.id.tv_one_result);
                holder.tv_two_result = (TextView) convertView
                        .findViewById(R.id.tv_two_result);
                holder.tv_compare = (TextView) convertView
                        .findViewById(R.id.tv_compare);
                holder.tv_position = (TextView) convertView
                        .findViewById(R.id.tv_position);
                holder.rl_compare = (RelativeLayout) convertView
                        .findViewById(R.id.rl_compare);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_one_dyf.setText(data.getMcl());
            holder.tv_two_dyf.setText(data.getFcl());
            holder.tv_one_result.setText(data.getMr());
            holder.tv_two_result.setText(data.getFr());
            holder.tv_compare.setText(data.getImp());
            // position is zero-based, so the label is its one-based row number; the first row
            // shows "1".
            holder.tv_position.setText(position + 1 + "");
            // Rows are tinted by the sign at the start of imp: one colour for "+", another for
            // "-", and a third for null or any other start.
            if (data.getImp() != null && data.getImp().startsWith("+")) {
                holder.rl_compare.setBackgroundColor(Color
                        .parseColor("#fff2f1d8"));
            } else if (data.getImp() != null && data.getImp().startsWith("-")) {
                holder.rl_compare.setBackgroundColor(Color
                        .parseColor("#ffefd2cf"));
            } else {
                holder.rl_compare.setBackgroundColor(Color
                        .parseColor("#ffd8e5d8"));
            }

            // 加倍(X)、再加倍(XX)标记单独显示图标，其余部分显示定约图标
            if (data.getMc() != null) {
                String dy = data.getMc().toUpperCase();
                // "NC" is shown with the "P" image.
                if (dy.equals("NC")) {
                    dy = "P";
                }
                // XX is tested before X, because "XX" also contains "X". For example, "3NTXX"
                // shows XX.png and then loads "3NT.png", while "4sx" is upper-cased to "4SX",
                // shows X.png and loads "4S.png".
                if (dy.contains("XX")) {
                    holder.tv_one_dy_img.setVisibility(View.VISIBLE);
                    SysUtil.getAssetsBitmap(context, "XX.png",
                            holder.tv_one_dy_img);
                    dy = dy.replace("XX", "");
                } else {
                    if (dy.contains("X")) {
                        holder.tv_one_dy_img.setVisibility(View.VISIBLE);
                        SysUtil.getAssetsBitmap(context, "X.png",
                                holder.tv_one_dy_img);
                        dy = dy.replace("X", "");
                    } else {
                        // Rows are recycled, so the marker is hidden explicitly here, or it would
                        // keep the last row's image.
                        holder.tv_one_dy_img.setVisibility(View.GONE);
                    }
                }
                // The asset name is whatever text is left after the markers are removed, plus
                // ".png".
                SysUtil.getAssetsBitmap(context, dy + ".png", holder.tv_one_dy);
            } else {
                // A null contract clears the background of the recycled row's contract view.
                holder.tv_one_dy.setBackgroundDrawable(null);
            }

            // Mirrors the handling above for the second side's contract, writing into the tv_two_*
            // views.
            if (data.getFc() != null) {
                String dy = data.getFc().toUpperCase();
                if (dy.equals("NC")) {
                    dy = "P";
                }
                if (dy.contains("XX")) {
                    holder.tv_two_dy_img.setVisibility(View.VISIBLE);
                    SysUtil.getAssetsBitmap(context, "XX.png",
                            holder.tv_two_dy_img);
                    dy = dy.replace("XX", "");
                } else {
                    if (dy.contains("X")) {
                        holder.tv_two_dy_img.setVisibility(View.VISIBLE);
                        SysUtil.getAssetsBitmap(context, "X.png",
                                holder.tv_two_dy_img);
                        dy = dy.replace("X", "");
                    } else {
                        holder.tv_two_dy_img.setVisibility(View.GONE);
                    }
                }
                SysUtil.getAssetsBitmap(context, dy + ".png", holder.tv_two_dy);
            } else {
                holder.tv_two_dy.setBackgroundDrawable(null);
            }

            return convertView;
        }
    }

    /**
     * Caches one row's looked-up views so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView tv_one_dy;
        public TextView tv_one_dy_img;
        public TextView tv_two_dy;
        public TextView tv_two_dy_img;
        public TextView tv_one_dyf;
        public TextView tv_two_dyf;
        public TextView tv_one_result;
        public TextView tv_two_result;
        public TextView tv_compare;
        public TextView tv_position;
        public RelativeLayout rl_compare;
    }
}
