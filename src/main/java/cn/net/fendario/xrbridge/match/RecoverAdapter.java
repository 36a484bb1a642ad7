/*
 * Shows one numbered cell per entry and opens the review of the number that is tapped. A tap sends
 * a view request for that number on a worker thread. On success the handler marks the number as
 * read in shared preferences, refreshes the grid and starts PbnReviewActivity with the returned
 * URL. getView checks the same read flag, so a number opened once stays marked when the grid is
 * rebuilt.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespViewPbn;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecoverAdapter extends BaseAdapter {

    /**
     * Only the size of datas is used; each cell's number is position + 1.
     */
    private List<Integer> datas;
    private LayoutInflater mInflater;
    private Context context;
    private int uid, txid;
    private String sessionid;
    private Dialog waitDialog;

    public RecoverAdapter(Context context, List<Integer> datas, int txid) {
        this.mInflater = LayoutInflater.from(context);
        this.datas = datas;
        this.context = context;
        this.txid = txid;
        // uid and sessionid are loaded once here and sent with every request.
        uid = SharedPreferencesUtil.loadInt(context, "uid");
        sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * A new row is inflated on each call, so a hidden img never carries over to another number.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // 获得item_recover.xml的View
        convertView = mInflater.inflate(R.layout.item_recover, null);
        // 获得控件对象
        holder.img = (ImageView) convertView.findViewById(R.id.img);
        holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
        holder.tv_index.setText("" + (position + 1));

        // The read key joins txid and the 1-based number; for example, txid 12 at position 0 gives
        // "txid:12,1". When the flag is set, img is hidden.
        boolean read = SharedPreferencesUtil.loadBoolean(context, "txid:" + txid + "," + (position + 1));
        if (read) {
            holder.img.setVisibility(View.GONE);
        }
        convertView.setTag(holder);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPbn(position + 1);
            }
        });
        return convertView;
    }

    /**
     * Does nothing without a network or on a fast double click; context must be an Activity
     * because of the cast in the network check.
     */
    private void toPbn(final int index) {
        try {
            if (NetUtil.checkNet((Activity) context) && !SysUtil.isFastDoubleClick()) {
                waitDialog = DialogUtil.createLoadingDialog(context);
                waitDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msgs = new Message();
                        try {
                            Map<String, Object> bodyMap = new HashMap<String, Object>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            bodyMap.put("txid", txid);
                            bodyMap.put("no", index);

                            String msg = InterfaceUtil.sendRequest(context, "txmatch/viewpbn", bodyMap);
                            RespViewPbn resp = JsonUtil.deserializeObject(msg, RespViewPbn.class, null);
                            // arg2 carries the 1-based number back to the handler; on success arg1
                            // stays at Message's default of 0.
                            msgs.arg2 = index;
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
     * Always dismisses the loading dialog first, then acts on the outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.dismissDialog(waitDialog);
            if (msg.arg1 == 0) {
                RespViewPbn resp = (RespViewPbn) msg.obj;
                if ("0000".equals(resp.getRcode())) {
                    // Marking the number read before notifyDataSetChanged lets the redraw hide its
                    // img right away.
                    SharedPreferencesUtil.saveBoolean(context, "txid:" + txid + "," + msg.arg2, true);
                    notifyDataSetChanged();
                    Intent intent = new Intent(context, PbnReviewActivity.class);
                    intent.putExtra("txid", txid);
                    intent.putExtra("url", resp.getUrl());
                    intent.putExtra("no", msg.arg2);
                    context.startActivity(intent);
                } else if ("9998".equals(resp.getRcode())) {
                    AuthUtil.loginOut(context);
                } else {
                    SysUtil.showErrorMsg(context);
                }
            } else {
                SysUtil.showErrorMsg(context);
            }
        }
    };

    class ViewHolder {
        public ImageView img;
        public TextView tv_index, tv_unread;
    }
}
