/*
 * Shows one card's details: image, name, and either a coin value or, for the card titled "桥币", a
 * balance, all taken from the launching Intent. A description is then fetched from
 * payment/weaponinfo. getWeaponInfo sends the request on a worker thread, stores the description
 * in detail and posts a result code to infoHandler. infoHandler runs with the activity's thread,
 * dismisses the loading dialog and shows the text, logs out, or shows a failure toast.
 */
package cn.net.fendario.xrbridge.myself;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespWeaponInfo;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡片详情介绍页面
 */
public class CardDetailActivity extends Activity
{
    private static final String TAG = "CardDetailActivity";

    private Context context;
    private int uid;
    private String sessionid;
    private Dialog waitDialog;
    private String title;
    private String url;
    private int id;
    private int price;
    private String detail;
    private TextView tv_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myself_detail);

        context = this;

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        id = getIntent().getIntExtra("id", 0);
        // For the "桥币" entry, this value is shown as a balance rather than as a price.
        price = getIntent().getIntExtra("price", 0);

        TextView txtTitle = (TextView)findViewById(R.id.tv_headTitle);
        TextView tv_name = (TextView)findViewById(R.id.tv_name);
        TextView tv_price = (TextView)findViewById(R.id.tv_price);
        ImageView iv_img = (ImageView)findViewById(R.id.iv_img);
        tv_detail = (TextView)findViewById(R.id.tv_detail);

        txtTitle.setText(title+"介绍");
        ImageCacheMgr.getInstance().loadImage(url, iv_img);

        // The coin entry itself has no coin price, so this number is labelled as the remaining
        // balance. Any other card shows it as a value in coins.
        if ("桥币".equals(title)){
            tv_price.setText("余额：" + price);
        }
        else{
            tv_price.setText("价值：" + price + "桥币");
        }
        tv_name.setText(title);

        uid = SharedPreferencesUtil.loadInt(context, "uid");
        // Login identity sent with the description request.
        sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
        
        getWeaponInfo();
    }


    /**
     * 返回按钮点击事件
     */
    public void toBack(View view){
        finish();
    }


    /**
     * 0 shows detail, which the worker thread set before posting. 9998 logs out through AuthUtil.
     * Every other code, including -1 from exceptions, shows a generic failure toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler infoHandler = new Handler() {
        public void handleMessage(Message msg) {
            DialogUtil.dismissDialog(waitDialog);

            if (msg.what == 0) {
                tv_detail.setText(detail);
            }
            else if (msg.what == 9998) {
                AuthUtil.loginOut(context);
            }
            else {
                Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
            }
        }
    };
    
    
    private void getWeaponInfo() {
        try {
            // Without a network connection, no loading dialog is shown and detail stays empty.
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
                            bodyMap.put("weaponid", id);
                            
                            String msg = InterfaceUtil.sendRequest(context, "payment/weaponinfo", bodyMap);
                            
                            RespWeaponInfo resp = JsonUtil.deserializeObject(msg, RespWeaponInfo.class, null);
                            
                            // Only "0000" copies the description. The other result codes leave
                            // detail unchanged.
                            if ("0000".equals(resp.getRcode())) {
                                detail = resp.getDes();
                                infoHandler.sendEmptyMessage(0);
                            }
                            else if ("9998".equals(resp.getRcode())) {
                                infoHandler.sendEmptyMessage(9998);
                            }
                            else {
                                infoHandler.sendEmptyMessage(-1);
                            }
                        }
                        catch (Exception e) {
                            Log.e(TAG, "接口通讯异常", e);
                            // Posting -1 also covers parsing failures, so the loading dialog is
                            // still dismissed.
                            infoHandler.sendEmptyMessage(-1);
                            
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "异常", e);
            FaultCollectUtil.regAndSendErrRec(context, e);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops infoHandler through HandlerUtil when the activity is destroyed.
        HandlerUtil.stopHandler(infoHandler);
    }
    
    
}
