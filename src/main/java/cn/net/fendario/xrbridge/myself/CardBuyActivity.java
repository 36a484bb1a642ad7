/*
 * Shows a card that can be bought with bridge coins (桥币) and carries out the purchase, using the
 * image URL, title, id, unit price and coin balance passed in the launching Intent. The plus and
 * minus controls and typing in the quantity box all change the box's text, and EditChangedListener
 * then recomputes buynum and buyPrice from that text. toNext checks buyPrice against the balance
 * and opens a confirmation dialog, and refreshActivity then calls sureBuy. sureBuy and
 * getWeaponInfo each run a network request on a worker thread and pass an integer result code to a
 * Handler created with the activity, which updates the UI. The worker threads write msgTip and
 * detail before posting, and the handlers read them afterwards.
 */
package cn.net.fendario.xrbridge.myself;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.entity.RespWeaponInfo;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用桥币购买卡片的页面
 */
public class CardBuyActivity extends Activity implements OnClickListener, MyDialogListener
{
    private static final String TAG = "CardBuyActivity";

    /**
     * Tag given to the confirmation dialog; refreshActivity buys only when it gets this exact
     * string back.
     */
    private static final String COIN_BUY = "coin_buy";

    private Context context;
    /**
     * Login identity loaded from shared preferences in onCreate and sent with every request.
     */
    private int uid;
    private String sessionid;

    /**
     * Loading dialog shown during a request and dismissed by whichever handler receives the
     * result; each new request replaces the reference.
     */
    private Dialog waitDialog;

    private Button btn_next;

    private String title;
    private String url;
    private int id;
    private int price;
    /**
     * Server message for result code 9945, written by the sureBuy worker thread before it posts
     * 9945 so buyHandler can show it.
     */
    private String msgTip;
    /**
     * Coin balance from the Intent (0 if absent); it is never refreshed on this screen, so every
     * affordability check compares against this value.
     */
    private int coinnum;
    /**
     * buynum and buyPrice are only recomputed from the quantity text by EditChangedListener, or by
     * toNext when it caps the quantity, so after any change buyPrice equals buynum times price.
     */
    private int buynum = 1;// 购买数量
    private int buyPrice;// 购买所需桥币

    /**
     * Card description, written by the getWeaponInfo worker thread just before it posts 0 to
     * infoHandler.
     */
    private String detail;

    private TextView tv_detail;
    private TextView tv_coin_left;
    private TextView tv_coin_right;
    private TextView tv_cut;
    private TextView tv_add;
    private EditText et_num;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_card_buy);

        context = this;

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        id = getIntent().getIntExtra("id", 0);
        price = getIntent().getIntExtra("price", 0);
        coinnum = getIntent().getIntExtra("coinnum", 0);

        TextView txtTitle = (TextView)findViewById(R.id.tv_headTitle);
        TextView tv_name = (TextView)findViewById(R.id.tv_name);
        TextView tv_price = (TextView)findViewById(R.id.tv_price);
        ImageView iv_img = (ImageView)findViewById(R.id.iv_img);
        tv_detail = (TextView)findViewById(R.id.tv_detail);
        tv_coin_left = (TextView)findViewById(R.id.tv_coin_left);
        tv_coin_right = (TextView)findViewById(R.id.tv_coin_right);
        tv_cut = (TextView)findViewById(R.id.tv_cut);
        tv_add = (TextView)findViewById(R.id.tv_add);
        btn_next = (Button)findViewById(R.id.btn_next);

        tv_add.setOnClickListener(this);
        tv_cut.setOnClickListener(this);

        txtTitle.setText("购买" + title);
        ImageCacheMgr.getInstance().loadImage(url, iv_img);

        tv_price.setText("价值：" + price + "桥币");
        tv_name.setText(title);

        uid = SharedPreferencesUtil.loadInt(context, "uid");
        sessionid = SharedPreferencesUtil.loadString(context, "sessionid");

        et_num = (EditText)findViewById(R.id.et_num);
        // Puts the cursor after the first character. setSelection throws if the field's text is
        // shorter than that, so this needs the layout to give the box an initial value.
        et_num.setSelection(1);// 游标显示位置
        et_num.addTextChangedListener(new EditChangedListener());

        tv_coin_left.setText("(可用" + coinnum + "桥币)");
        tv_coin_right.setText(price + "桥币");
        // Matches the default quantity of 1 before the watcher has run.
        buyPrice = price;

        // Example: price 50 and coinnum 30 means not even one card can be paid for. The button is
        // greyed out and stops taking clicks.
        if (price > coinnum)
        {
            btn_next.setText("桥币不足");
            btn_next.setBackgroundResource(R.drawable.btn_gray);
            btn_next.setClickable(false);
        }

        // Loads the description text; the purchase controls work whether or not this request
        // succeeds.
        getWeaponInfo();
    }

    // 更改购买张数的点击事件
    @Override
    public void onClick(View v)
    {
        String numStr = et_num.getText().toString();

        int num = 0;
        // An empty box counts as 0, so pressing plus on an empty box sets it to 1.
        if (!StringUtil.isEmptyOrNull(numStr))
        {
            num = Integer.valueOf(numStr);
        }

        switch (v.getId())
        {
            case R.id.tv_cut:
                if (num > 1)
                {
                    // Setting the text fires afterTextChanged, which updates buynum, buyPrice and
                    // the total label. The minus control never goes below 1.
                    et_num.setText("" + (num - 1));
                    et_num.setSelection(et_num.getText().length());
                }
                break;
            case R.id.tv_add:
                // Plus is refused when one more card would exceed the balance. Example: price 30
                // and coinnum 100 allow 3; at 3, (3+1)*30 = 120 > 100, so only the message is
                // shown.
                if ((num + 1) * price > coinnum)
                {
                    SysUtil.showMsg(context, "余额不足！");
                    break;
                }
                et_num.setText("" + (num + 1));
                et_num.setSelection(et_num.getText().length());
                break;
        }
    }

    /**
     * Typing can set a quantity the balance cannot cover, so this re-checks buyPrice before asking
     * for confirmation.
     */
    public void toNext(View v)
    {
        if (buyPrice == 0)
        {
            SysUtil.showMsg(context, "请添加购买卡的数量！");
        }
        else if (buyPrice > coinnum)
        {
            SysUtil.showMsg(context, "余额不足！");

            // coinnum / price is integer division, which already rounds down. Example: coinnum 100
            // and price 30 give 3, so buyPrice becomes 90 and the box shows 3 instead of opening
            // the dialog.
            buynum = new Double(Math.floor(coinnum / price)).intValue();// 向下取整,最多可以购买的数量
            buyPrice = buynum * price;
            et_num.setText("" + buynum);
            et_num.setSelection(et_num.getText().length());
        }
        else
        {
            // After the user confirms, the buy goes through refreshActivity with COIN_BUY.
            DialogUtil.createDialog(context, "将要扣除" + buyPrice + "桥币,是否确定要购买？", COIN_BUY, this);
        }
    }

    /**
     * Keeps buynum, buyPrice and the total label in step with the quantity box after every edit,
     * including edits made by this class's own setText calls.
     */
    class EditChangedListener implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        /**
         * 编辑框的内容正在发生改变时调用的方法
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        /**
         * 编辑框的内容改变以后调用的方法
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            Log.i(TAG, "输入文本之后的状态");

            String num = et_num.getText().toString();
            // Empty or zero input gives buynum 0 and buyPrice 0, which toNext rejects with a
            // prompt to add a quantity.
            if (StringUtil.isEmptyOrNull(num) || Integer.valueOf(num) <= 0)// 没有输入购买数量
            {
                buynum = 0;
                buyPrice = buynum * price;
                tv_coin_right.setText(buyPrice + "桥币");
            }
            else
            {
                buynum = Integer.valueOf(num);
                buyPrice = buynum * price;
                tv_coin_right.setText(buyPrice + "桥币");
            }
        }
    }

    @Override
    public void refreshActivity(String text)
    {
        if (COIN_BUY.equals(text))
        {
            // Sends the card id as the request's "type" field, together with the current buynum.
            sureBuy(id);
        }
    }

    /**
     * Runs on the thread that created the activity, so the UI can be touched here. 0 means
     * success, 9998 ends the login session, 9945 shows the server's msgTip, and any other code
     * shows a generic connection-failure toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler buyHandler = new Handler()
            {
                public void handleMessage(Message msg)
                {
                    DialogUtil.dismissDialog(waitDialog);

                    if (msg.what == 0)
                    {
                        Toast.makeText(context, "购买成功", Toast.LENGTH_LONG).show();

                        // Closes the screen after a successful purchase.
                        finish();
                    }
                    else if (msg.what == 9998)
                    {
                        AuthUtil.loginOut(context);
                    }
                    else if (msg.what == 9945)
                    {
                        Toast.makeText(context, msgTip, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
                    }
                }
            };

    /**
     * 返回按钮点击事件
     */
    public void toBack(View view)
    {
        finish();
    }

    /**
     * Applies the getWeaponInfo result: 0 shows the detail text, 9998 logs out, and anything else
     * shows a generic failure toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler infoHandler = new Handler()
            {
                public void handleMessage(Message msg)
                {
                    DialogUtil.dismissDialog(waitDialog);

                    if (msg.what == 0)
                    {
                        tv_detail.setText(detail);
                    }
                    else if (msg.what == 9998)
                    {
                        AuthUtil.loginOut(context);
                    }
                    else
                    {
                        Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
                    }
                }
            };

    /**
     * Without a network connection no dialog is shown and no request is sent. The outer catch only
     * covers failures while setting up the dialog or thread.
     */
    private void sureBuy(final int type)
    {
        try
        {
            if (NetUtil.checkNet(this))
            {
                waitDialog = DialogUtil.createLoadingDialog(context);
                waitDialog.show();

                new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            Map<String, Object> bodyMap = new HashMap<String, Object>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            bodyMap.put("type", type);
                            bodyMap.put("num", buynum);// 购买数量

                            String msg = InterfaceUtil.sendRequest(context, "payment/consume", bodyMap);

                            RespRcodeMsg resp = JsonUtil.deserializeObject(msg, RespRcodeMsg.class, null);

                            // Maps the server's string rcode onto the Message codes buyHandler
                            // checks, with "0000" becoming 0.
                            if ("0000".equals(resp.getRcode()))
                            {
                                buyHandler.sendEmptyMessage(0);
                            }
                            else if ("9998".equals(resp.getRcode()))
                            {
                                buyHandler.sendEmptyMessage(9998);
                            }
                            else if ("9945".equals(resp.getRcode()))
                            {
                                msgTip = resp.getMsg();
                                buyHandler.sendEmptyMessage(9945);
                            }
                            else
                            {
                                buyHandler.sendEmptyMessage(-1);
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception in the request or parsing, such as a null resp, is
                            // reported as -1 so the loading dialog is still dismissed.
                            Log.e(TAG, "接口通讯异常", e);
                            buyHandler.sendEmptyMessage(-1);

                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "异常", e);
            FaultCollectUtil.regAndSendErrRec(context, e);
        }
    }

    /**
     * Follows the same pattern as sureBuy: payment/weaponinfo with the card id as weaponid, with
     * the result posted to infoHandler.
     */
    private void getWeaponInfo()
    {
        try
        {
            if (NetUtil.checkNet(this))
            {
                waitDialog = DialogUtil.createLoadingDialog(context);
                waitDialog.show();

                new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            Map<String, Object> bodyMap = new HashMap<String, Object>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            bodyMap.put("weaponid", id);

                            String msg = InterfaceUtil.sendRequest(context, "payment/weaponinfo", bodyMap);

                            RespWeaponInfo resp = JsonUtil.deserializeObject(msg, RespWeaponInfo.class, null);

                            if ("0000".equals(resp.getRcode()))
                            {
                                detail = resp.getDes();
                                infoHandler.sendEmptyMessage(0);
                            }
                            else if ("9998".equals(resp.getRcode()))
                            {
                                infoHandler.sendEmptyMessage(9998);
                            }
                            else
                            {
                                infoHandler.sendEmptyMessage(-1);
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "接口通讯异常", e);
                            infoHandler.sendEmptyMessage(-1);

                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "异常", e);
            FaultCollectUtil.regAndSendErrRec(context, e);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops infoHandler through HandlerUtil when the activity is destroyed.
        HandlerUtil.stopHandler(infoHandler);
    }

}
