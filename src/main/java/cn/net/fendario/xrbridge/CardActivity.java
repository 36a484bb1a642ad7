/*
 * Shows the list of bidding systems (convention cards) for the current uid and lets the user pick
 * one. onCreate reads uid and sessionid from the intent and calls loadDatas, whose worker thread
 * fetches the list and posts the outcome to handler; handler attaches the adapter only after datas
 * and mybs are filled. Tapping a row sends a change request on another thread, and that request's
 * own handler sets mybs and redraws so the check mark moves. Each row's detail link opens
 * WebActivity for that system.
 */
package cn.net.fendario.xrbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.entity.Bidsystem;
import cn.net.fendario.xrbridge.entity.RespListBidsystem;
import cn.net.fendario.xrbridge.entity.RespLogin;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名: CardActivity
 * 类说明: 选择约定卡界面
 */
public class CardActivity extends Activity {

    private static final String TAG = "CardActivity";

    /**
     * Both come from the launching intent and are sent with every request; uid is 0 when the extra
     * is missing.
     */
    public int uid;
    public String sessionid;

    /** 列表界面 */
    protected ListView listView;

    /** 界面title */
    private TextView head;

    /** 叫牌系统列表 */
    protected ArrayList<Bidsystem> datas;

    /**
     * Built once in onCreate but only handed to listView when the list load succeeds, so the list
     * stays empty until then.
     */
    private MyAdapter adapter;

    /** 当前叫牌系统 */
    public String mybs;

    /**
     * Recreated on every row tap and stays null until the first tap; the worker thread posts its
     * result to whatever handler this field holds at that moment.
     */
    public Handler changeBsHandler;

    private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

            // Without network a tap does nothing at all, unlike loadDatas, which shows a toast.
            if (NetUtil.checkNet(CardActivity.this)) {
                final Bidsystem b = datas.get(position);
                // Created here on the UI thread, so handleMessage runs there; it captures b so
                // that a success marks the tapped system.
                changeBsHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case -1:
                                Toast.makeText(CardActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                RespLogin res = (RespLogin) msg.obj;
                                // Only rcode "0000" counts as success: mybs becomes the tapped
                                // system's code and notifyDataSetChanged redraws every row so the
                                // check mark moves. Any other code goes to
                                // InterfaceUtil.defaultResultCode.
                                if ("0000".equals(res.getRcode())) {
                                    mybs = b.bs;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    InterfaceUtil.defaultResultCode(CardActivity.this, res.getRcode());
                                }
                                break;
                        }
                    }
                };

                // The request runs off the UI thread; any exception, including a failed parse, is
                // logged, reported through FaultCollectUtil and delivered as what -1, which shows
                // a failure toast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<String, Object>();
                        try {
                            map.put("uid", uid);
                            map.put("sessionid", sessionid);
                            map.put("sys", b.bs);
                            String json = InterfaceUtil.sendRequest(CardActivity.this, "http://www.cardgame.example/bs/",
                                    "bid/changebidsystem", map);
                            RespLogin res = JsonUtil.deserializeObject(json, RespLogin.class, null);
                            Message msg = Message.obtain(changeBsHandler, 1, res);
                            msg.sendToTarget();
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                            Message msg = Message.obtain(changeBsHandler, -1);
                            msg.sendToTarget();
                            FaultCollectUtil.regAndSendErrRec(CardActivity.this, e);
                        }
                    }

                }).start();
            }

        }
    };

    /**
     * Receives loadDatas results on the UI thread: 0 carries a message string for a toast, 1 means
     * datas and mybs are ready, and 9998 logs the user out.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            /** 0 错误 */
                case 0:
                    Toast.makeText(CardActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Setting the adapter here rather than in onCreate makes the list read the
                    // freshly loaded datas.
                    listView.setAdapter(adapter);
                    break;
                case 9998:// 登录超时、账号重复登录处理
                    AuthUtil.loginOut(CardActivity.this);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        uid = getIntent().getIntExtra("uid", 0);
        sessionid = getIntent().getStringExtra("sessionid");

        listView = (ListView) findViewById(R.id.listBs);
        listView.setOnItemClickListener(listener);
        head = (TextView) findViewById(R.id.tv_headTitle);
        head.setText("选择约定卡");

        adapter = new MyAdapter(CardActivity.this);

        loadDatas();
    }

    /**
     * Returns early with a toast when no network is available; otherwise fetches the list on a
     * worker thread and reports only through handler.
     */
    public void loadDatas() {
        if (!NetUtil.checkNetAvailable(CardActivity.this)) {
            Toast.makeText(CardActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, Object> bodyMap = new HashMap<String, Object>();
                    bodyMap.put("uid", uid);
                    bodyMap.put("sessionid", sessionid);

                    String json = InterfaceUtil.sendRequest(CardActivity.this, "http://www.cardgame.example/bs/",
                            "ucenter/listbidsystem", bodyMap);

                    RespListBidsystem res = JsonUtil.deserializeObject(json, RespListBidsystem.class, null);

                    // datas and mybs are written on the worker thread before message 1 is sent. A
                    // 9998 code leads to logout; any other code gives a toast that shows it, e.g.
                    // rcode 1001 ends the text with "返回码：1001".
                    if ("0000".equals(res.getRcode())) {
                        datas = res.getDatas();
                        mybs = res.getMybs();
                        handler.sendEmptyMessage(1);
                    } else if ("9998".equals(res.getRcode())) {
                        Message msg = new Message();
                        msg.what = 9998;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(0, "连接失败，请稍后重试，返回码：" + res.getRcode());
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Network and parse errors give a generic toast without a code, plus a fault
                    // report.
                    e.printStackTrace();
                    Message msg = handler.obtainMessage(0, "连接失败，请稍后重试");
                    handler.sendMessage(msg);
                    FaultCollectUtil.regAndSendErrRec(CardActivity.this, e);
                }
            }
        }).start();
    }

    public void toBack(View v) {
        this.finish();
    }

    /**
     * 方法描述: onDestroy() 重写说明: 重载onDestroy()方法用于在销毁时，清除handler消息。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HandlerUtil.stopHandler(handler);
        HandlerUtil.stopHandler(changeBsHandler);
    }

    /**
     * Binds datas to rows; the click paths read datas by position directly rather than through
     * getItem or getItemId.
     */
    private final class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            // LayoutInflater是用来找layout文件夹下的xml布局文件，并且实例化
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Zero while datas is null, so no rows show before a successful load.
            return null != datas ? datas.size() : 0;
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

            ViewHolder holder;
            // Inflates a row only when no view can be recycled, and caches its three children in a
            // ViewHolder tag so reuse skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();

                // 把xml文件转换成View对象
                convertView = mInflater.inflate(R.layout.card_item, null);
                holder.bs = (TextView) convertView.findViewById(R.id.bs);
                holder.choose = (ImageView) convertView.findViewById(R.id.choose);
                holder.more = (TextView) convertView.findViewById(R.id.more);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bs.setText(datas.get(position).name);

            // The row is marked when its code matches mybs, ignoring case; equalsIgnoreCase is
            // false for a null mybs, so then no row is marked. INVISIBLE keeps the icon's space,
            // so the names stay aligned.
            if (datas.get(position).bs.equalsIgnoreCase(mybs)) {
                holder.choose.setVisibility(View.VISIBLE);
            } else {
                holder.choose.setVisibility(View.INVISIBLE);
            }

            // The listener is set again on each bind because a recycled row may now show another
            // position. It records a stats event and opens WebActivity with the system name as
            // title and a page address built from b.url plus a uid query parameter.
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    StatService.onEvent(CardActivity.this, "CCBA Convention Card", "CCBA内容", 1);

                    Bidsystem b = datas.get(position);
                    Intent intent = new Intent(CardActivity.this, WebActivity.class);
                    intent.putExtra("title", b.name);
                    intent.putExtra("url", "http://www.cardgame.example/web/" + b.url + "?uid=" + uid);

                    CardActivity.this.startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView can take them from the tag instead of looking them up
     * again.
     */
    public final class ViewHolder {

        /** 名称 */
        public TextView bs;
        /** 选择 */
        public ImageView choose;
        /** 详细 */
        public TextView more;
    }

}
