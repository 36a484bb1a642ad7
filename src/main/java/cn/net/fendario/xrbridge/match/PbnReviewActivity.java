/*
 * Shows a review page for a deal in a WebView and lets the user pick a seat before starting a
 * match. onCreate loads the intent's url with JavaScript enabled and keeps txid, no, uid and
 * sessionid for later. onBtn builds a fresh seat dialog each time and preselects the seat in
 * selectStr through selectType. selectType updates the four markers and selectStr, so the last
 * choice carries over to the next opening. Confirming loads the cocos2dcpp library, passes the
 * seat and ids to MyjniHelper.jumpTxMatch and starts XRBridge.
 */
package cn.net.fendario.xrbridge.match;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;

/** 牌例点评页面，可选择方位进入打锦标赛 **/
public class PbnReviewActivity extends Activity {

    private Context context;
    private WebView webView;
    private TextView titleTxt;
    private String url, sessionid;
    /**
     * txid and no default to 0 when the extras are missing and are passed unchanged to
     * jumpTxMatch.
     */
    private int txid, no, uid;
    private String selectStr = "N";// 初始化进行打锦标赛时我的切手位置为N

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pbn_review);
        this.context = this;
        titleTxt = (TextView) findViewById(R.id.tv_headTitle);
        titleTxt.setText("牌例点评");
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        txid = intent.getIntExtra("txid", 0);
        no = intent.getIntExtra("no", 0);
        uid = SharedPreferencesUtil.loadInt(context, "uid");
        sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is turned on before loadUrl so the page's scripts run on first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    /**
     * Builds a new seat dialog on every tap; only selectStr survives between openings.
     */
    public void onBtn(View view) {
        try {
            LayoutInflater factory = LayoutInflater.from(context);
            View v = factory.inflate(R.layout.dialog_radio_h, null);
            final LinearLayout layout = (LinearLayout) v
                    .findViewById(R.id.dialog_radio);
            LinearLayout ll_n = (LinearLayout) v.findViewById(R.id.ll_n);
            LinearLayout ll_s = (LinearLayout) v.findViewById(R.id.ll_s);
            LinearLayout ll_e = (LinearLayout) v.findViewById(R.id.ll_e);
            LinearLayout ll_w = (LinearLayout) v.findViewById(R.id.ll_w);
            final TextView tv_n = (TextView) v.findViewById(R.id.tv_n);
            final TextView tv_s = (TextView) v.findViewById(R.id.tv_s);
            final TextView tv_e = (TextView) v.findViewById(R.id.tv_e);
            final TextView tv_w = (TextView) v.findViewById(R.id.tv_w);
            TextView tv_close = (TextView) v.findViewById(R.id.tv_close);
            Button btn_sure = (Button) v.findViewById(R.id.btn_sure);
            // The dialog that holds the seat chooser; it can be cancelled, and both close and
            // confirm dismiss it.
            final Dialog loadingDialog = new Dialog(context,
                    R.style.customdialogstyle);
            btn_sure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isFastDoubleClick drops rapid repeat taps, so one confirm starts only one
                    // match.
                    if (!SysUtil.isFastDoubleClick()) {
                        DialogUtil.dismissDialog(loadingDialog);
                        // System.loadLibrary returns at once when the library is already loaded,
                        // so confirming again is harmless.
                        System.loadLibrary("cocos2dcpp");
                        MyjniHelper.jumpTxMatch(uid, sessionid, selectStr, txid, no);
                        Intent intent = new Intent(context, XRBridge.class);
                        startActivity(intent);
                    }
                }
            });
            tv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(loadingDialog);
                }
            });
            // One listener serves all four seat rows; selectType switches on the clicked view's
            // id, which must be one of the ll_* ids.
            OnClickListener selectListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType(v.getId(), tv_n, tv_s, tv_e, tv_w);
                }
            };
            ll_n.setOnClickListener(selectListener);
            ll_s.setOnClickListener(selectListener);
            ll_e.setOnClickListener(selectListener);
            ll_w.setOnClickListener(selectListener);
            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Restores the last chosen seat; the first opening gets N from the field's initial
            // value.
            if ("N".equals(selectStr)) {
                selectType(R.id.ll_n, tv_n, tv_s, tv_e, tv_w);
            } else if ("S".equals(selectStr)) {
                selectType(R.id.ll_s, tv_n, tv_s, tv_e, tv_w);
            } else if ("E".equals(selectStr)) {
                selectType(R.id.ll_e, tv_n, tv_s, tv_e, tv_w);
            } else if ("W".equals(selectStr)) {
                selectType(R.id.ll_w, tv_n, tv_s, tv_e, tv_w);
            }
            loadingDialog.show();
        } catch (Exception e) {
            // Any failure while building the dialog is only printed, and no dialog is shown.
            e.printStackTrace();
        }
    }

    private void selectType(int id, TextView tv_n, TextView tv_s,
            TextView tv_e, TextView tv_w) {
        // An id that matches no case leaves both the markers and selectStr as they were.
        switch (id) {
        case R.id.ll_n:
            tv_n.setBackgroundResource(R.drawable.circle_selected);
            tv_s.setBackgroundResource(R.drawable.circle_unselected);
            tv_e.setBackgroundResource(R.drawable.circle_unselected);
            tv_w.setBackgroundResource(R.drawable.circle_unselected);
            selectStr = "N";
            break;
        case R.id.ll_s:
            tv_n.setBackgroundResource(R.drawable.circle_unselected);
            tv_s.setBackgroundResource(R.drawable.circle_selected);
            tv_e.setBackgroundResource(R.drawable.circle_unselected);
            tv_w.setBackgroundResource(R.drawable.circle_unselected);
            selectStr = "S";
            break;
        case R.id.ll_e:
            tv_n.setBackgroundResource(R.drawable.circle_unselected);
            tv_s.setBackgroundResource(R.drawable.circle_unselected);
            tv_e.setBackgroundResource(R.drawable.circle_selected);
            tv_w.setBackgroundResource(R.drawable.circle_unselected);
            selectStr = "E";
            break;
        case R.id.ll_w:
            tv_n.setBackgroundResource(R.drawable.circle_unselected);
            tv_s.setBackgroundResource(R.drawable.circle_unselected);
            tv_e.setBackgroundResource(R.drawable.circle_unselected);
            tv_w.setBackgroundResource(R.drawable.circle_selected);
            selectStr = "W";
            break;
        }
    }

    // 返回
    public void toBack(View v) {
        // Finishes without setting a result.
        finish();
    }

}
