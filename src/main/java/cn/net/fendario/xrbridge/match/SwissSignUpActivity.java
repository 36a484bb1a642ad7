/*
 * Shows the upcoming Swiss-match sessions open for entry and lets the user sign up for them or
 * withdraw from them. onCreate reads uid and sessionid from shared preferences and calls getData,
 * which fetches the list on a worker thread. Each network call runs on its own thread and posts
 * its result to a matching Handler, which updates the shared list on the UI thread and calls
 * notifyDataSetChanged. Withdrawal takes three steps: a quit request with quittype 1, then two
 * confirmation dialogs answered through refreshActivity, then a quit request with quittype 2.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespSignPut;
import cn.net.fendario.xrbridge.entity.RespSwissCmid;
import cn.net.fendario.xrbridge.entity.RespSwissOut;
import cn.net.fendario.xrbridge.entity.SwissSignInfo;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwissSignUpActivity extends Activity implements MyDialogListener {
    /**
     * Holds this activity so the worker threads can pass it to the request, error-report and
     * dialog utilities.
     */
    private Context context;
    private String sessionid;
    /**
     * Stays 0 until onCreate loads it, so every request sends the stored user id.
     */
    private int uid = 0;
    private ListView listView;
    private MyAdpter adapter;
    /**
     * getData and outMatch share this field, and each call replaces it; the handlers dismiss
     * whichever dialog it holds last.
     */
    private Dialog waitDialog = null;
    /**
     * Stays null until the first successful fetch, and getCount treats null as zero rows; row
     * indices sent with requests index into this list.
     */
    private ArrayList<SwissSignInfo> list;

    private static final String TAG = "SwissSignUpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_swiss_signup);

        //设置SESSION的过期时间为10分钟（600秒）
        StatService.setSessionTimeOut(600);

        listView = (ListView) findViewById(R.id.listView);
        context = this;
        uid = SharedPreferencesUtil.loadInt(this, "uid");
        sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
        TextView tv_headTitle = ((TextView) findViewById(R.id.tv_headTitle));
        tv_headTitle.setText("报名管理");

        // The adapter is attached before any data arrives and shows no rows until the handler
        // fills the list.
        adapter = new MyAdpter(context);
        listView.setAdapter(adapter);
        getData();
    }

    //判断各类场次可供报名的列表
    private void getData() {
        try {
            // When checkNet returns false, no dialog is shown and no request is made, so the list
            // stays empty.
            if (NetUtil.checkNet(this)) {
                waitDialog = DialogUtil.createLoadingDialog(context);
                waitDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The Message is created before the try block so the catch branch can send
                        // it with arg1 set to -1; on success arg1 keeps its default of 0, which
                        // the handler reads as success.
                        Message msgs = new Message();
                        try {
                            Map<String, Object> bodyMap = new HashMap<>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            String msg = InterfaceUtil.sendRequest(context, "cpmatch/dtswissnext7cmid", bodyMap);
                            RespSwissCmid resp = JsonUtil.deserializeObject(msg, RespSwissCmid.class, null);
                            msgs.obj = resp;
                            handler.sendMessage(msgs);
                        } catch (Exception e) {
                            msgs.arg1 = -1;
                            handler.sendMessage(msgs);
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            FaultCollectUtil.regAndSendErrRec(context, e);
        }
    }

    /**
     * The Handler is built during field initialization on the main thread, so handleMessage runs
     * on the UI thread, where the list and the adapter may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The loading dialog is dismissed before the result is checked, so it closes on both
            // success and failure.
            DialogUtil.dismissDialog(waitDialog);
            if (msg.arg1 == 0) {
                RespSwissCmid resp = (RespSwissCmid) msg.obj;
                // Only rcode "0000" replaces the list, "9998" logs the user out, and any other
                // code keeps the old list and shows a toast.
                if ("0000".equals(resp.getRcode())) {
                    list = resp.getSigninfo();
                    adapter.notifyDataSetChanged();
                } else if ("9998".equals(resp.getRcode())) {
                    AuthUtil.loginOut(context);
                } else {
                    Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
            }
        }
    };

    //执行退赛操作
    private void outMatch(final int quittype, final int nextcmid,final int index) {
        try {
            if (NetUtil.checkNet(this)) {
                waitDialog = DialogUtil.createLoadingDialog(context);
                waitDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msgs = new Message();
                        try {
                            Map<String, Object> bodyMap = new HashMap<>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            bodyMap.put("cmid", nextcmid);
                            bodyMap.put("quittype", quittype);
                            String msg = InterfaceUtil.sendRequest(context, "cpmatch/quit", bodyMap);
                            RespSwissOut resp = JsonUtil.deserializeObject(msg, RespSwissOut.class, null);
                            // A Message carries only one obj, so the quit type and row index are
                            // stored on the response for outMatchhandler to read.
                            resp.setQuittype(quittype);
                            resp.setIndex(index);
                            msgs.arg1 = 0;
                            msgs.obj = resp;
                            outMatchhandler.sendMessage(msgs);
                        } catch (Exception e) {
                            msgs.arg1 = -1;
                            outMatchhandler.sendMessage(msgs);
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            FaultCollectUtil.regAndSendErrRec(context, e);
        }
    }

    private Handler outMatchhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            DialogUtil.dismissDialog(waitDialog);
            if (msg.arg1 == 0) {
                RespSwissOut resp = (RespSwissOut) msg.obj;
                if ("0000".equals(resp.getRcode())) {
                    // After the first request the server's message is shown in a dialog tagged
                    // "out,<index>", for example "out,3" for row 3, which refreshActivity parses.
                    if(resp.getQuittype() == 1){
                        DialogUtil.createDialog(context, resp.getMsg(), "out,"+resp.getIndex(), SwissSignUpActivity.this);
                    }else{
                        // Status 3 is drawn as a gray button, and the click listener does nothing
                        // for that status.
                        list.get(resp.getIndex()).setSignstatus(3);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, "退赛成功！", Toast.LENGTH_LONG).show();
                    }
                } else if("9945".equals(resp.getRcode())){
                    Toast.makeText(context, ""+resp.getMsg(), Toast.LENGTH_LONG).show();
                } else if ("9998".equals(resp.getRcode())) {
                    AuthUtil.loginOut(context);
                } else {
                    Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
            }
        }
    };

    //确认窗口的回调函数
    @Override
    public void refreshActivity(String text) {
        // Dialog tags have the form "<action>,<index>", so "confirm,3" splits into "confirm" and 3
        // and calls outMatch(2, cmid of row 3, 3).
        String str[] = text.split(",");
        int index = Integer.valueOf(str[1]);
        if("out".equals(str[0])){
            // A second confirmation dialog follows the server's message, so the user must agree
            // twice before the quittype 2 request is sent.
            DialogUtil.createDialog(context, "请再次确认，您确定要退出比赛？", "confirm,"+index, SwissSignUpActivity.this);
        }else if("confirm".equals(str[0])){
            outMatch(2,list.get(index).getCmid(),index);
        }
    }


    //执行报名操作
    private void signUp(final int nextcmid, final int index) {
        try {
            if (NetUtil.checkNet(this)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, Object> bodyMap = new HashMap<>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            bodyMap.put("cmid", nextcmid);
                            bodyMap.put("deviceid", XRBridge.getDeviceId(context));
                            String msg = InterfaceUtil.sendRequest(context, "cpmatch/signinput", bodyMap);
                            RespSignPut resp = JsonUtil.deserializeObject(msg, RespSignPut.class, null);
                            Message msgs = new Message();
                            msgs.arg1 = 0;
                            // arg2 carries the row position so the handler knows which entry to
                            // update or describe.
                            msgs.arg2 = index;
                            msgs.obj = resp;
                            signuphandler.sendMessage(msgs);
                        } catch (Exception e) {
                            // On failure, what is set to -1; the success path leaves what at 0,
                            // and that is the value signuphandler tests.
                            signuphandler.sendEmptyMessage(-1);
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            FaultCollectUtil.regAndSendErrRec(context, e);
        }
    }

    //报名操作执行完毕回调
    final Handler signuphandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                RespSignPut resp = (RespSignPut) msg.obj;
                // "9940" means the user is already signed up, so the row is marked status 1
                // without opening the detail screen.
                if ("9940".equals(resp.getRcode())) {
                    //已报名成功
                    list.get(msg.arg2).setSignstatus(1);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, "报名成功", Toast.LENGTH_LONG).show();

                }else if ("0000".equals(resp.getRcode())) {
                    //可报名
                    Intent intent = new Intent(context, SignUpDetailActivity.class);
                    intent.putExtra("resp", resp);
                    intent.putExtra("title", list.get(msg.arg2).getMname());
                    intent.putExtra("cmid", ""+list.get(msg.arg2).getCmid()+"");
                    intent.putExtra("index", msg.arg2);
                    startActivityForResult(intent, 2);
                } else if("9945".equals(resp.getRcode())){
                    Toast.makeText(context, ""+resp.getMsg(), Toast.LENGTH_LONG).show();
                } else if ("9998".equals(resp.getRcode())) {
                    AuthUtil.loginOut(context);
                } else {
                    Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the detail screen finishes without setting a result, data is null and the list
        // stays unchanged.
        if (data != null) {
            if (requestCode == 2) {
                int result = data.getExtras().getInt("data");
                int index = data.getExtras().getInt("index");
                // Only a "data" extra equal to 1 marks the row as signed up; any other value
                // leaves it unchanged.
                if (result == 1) {
                    SysUtil.showMsg(context, "预约报名成功！");
                    list.get(index).setSignstatus(1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 返回按钮
     *
     * @param view
     */

    public void toBack(View view) {
        finish();
    }

    /**
     * The adapter reads the activity's list field directly, so each change to that list needs a
     * notifyDataSetChanged call to redraw the rows.
     */
    public class MyAdpter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdpter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final SwissSignInfo data = list.get(position);
            // Recycled row views keep their ViewHolder in the view tag, which avoids repeating the
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_swiss_signup, null);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.btn_status = (TextView) convertView.findViewById(R.id.btn_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_time.setText(data.getDate());
            holder.tv_name.setText(data.getMname());
            // Status 1 shows an orange cancel button, 2 a green sign-up button and 3 a gray one;
            // any other status leaves whatever text and background the recycled view already had.
            if (data.getSignstatus() == 1) {
                holder.btn_status.setText("取消报名");
                holder.btn_status.setBackgroundResource(R.drawable.btn_orange);
            } else if (data.getSignstatus() == 2) {
                holder.btn_status.setText("预约报名");
                holder.btn_status.setBackgroundResource(R.drawable.btn_green);
            } else if (data.getSignstatus() == 3) {
                holder.btn_status.setText("预约报名");
                holder.btn_status.setBackgroundResource(R.drawable.btn_gray);
            }

            // The listener reads list.get(position) when the button is clicked, so it acts on the
            // row's current status: 1 starts withdrawal, 2 starts sign-up, and 3 does nothing.
            holder.btn_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).getSignstatus() == 2)
                        signUp(list.get(position).getCmid(), position);
                    else if (list.get(position).getSignstatus() == 1) {
                        outMatch(1, list.get(position).getCmid(), position);
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * Caches one row's three views so getView can rebind them without searching the layout again.
     */
    public final class ViewHolder {
        public TextView tv_time;
        public TextView tv_name;
        public TextView btn_status;
    }
}
