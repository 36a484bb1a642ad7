/*
 * Shows the groups of one match and lets the user open any of them. onCreate reads the stored uid
 * and sessionid and the cmid and look extras, attaches the adapter, then calls getData, which
 * sends the request on a worker thread. The worker passes the parsed response to the main-thread
 * handler, or sets arg1 to -1 on failure. The handler closes the loading dialog, fills in the tip
 * and title, replaces the shared list field and refreshes the adapter. Each row's button opens
 * ChampionshipMatchActivity with that group's name and cmid plus this screen's look value.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.LookGroupInfo;
import cn.net.fendario.xrbridge.entity.RespLook;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LookActivity extends Activity {
    private ListView listView;
    
    private TextView tv_title,tv_tip;
    
    private  Dialog waitDialog;
    private Context context;
    
    /**
     * uid and sessionid come from shared preferences. cmid and look come from the launching
     * intent, defaulting to 0 and 1 when the extra is absent.
     */
    private int uid = 0;
    private String sessionid;
    private int cmid = 0;
    private int look=1;
    
    private MyAdpter adapter;
    /**
     * Stays null until the first successful response, so the adapter must guard against null.
     */
    private ArrayList<LookGroupInfo> list;
    
    private static final String TAG = "SwissSignUpActivity";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_look);
		StatService .setSessionTimeOut(10*60);
        listView= (ListView) findViewById(R.id.listView);
        tv_tip= (TextView) findViewById(R.id.tip);
        context=this;
        uid = SharedPreferencesUtil.loadInt(this, "uid");
    	sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
    	cmid=getIntent().getIntExtra("cmid", 0);
    	look=getIntent().getIntExtra("look", 1);
          tv_title=(TextView)findViewById(R.id.tv_headTitle);
          // The title stays blank until the response supplies one.
          tv_title.setText("");
          adapter=new MyAdpter(context);
          listView.setAdapter(adapter);
          // Must run after the adapter is attached and uid, sessionid and cmid are loaded, because
          // the worker thread reads those fields.
          getData();
	}
	
	
    /**
     * 获取数据
     */
    private void getData() {
        try {
            // When checkNet returns false, no dialog is shown and no request is sent, so the list
            // stays empty.
            if (NetUtil.checkNet(this)) {
                waitDialog = DialogUtil.createLoadingDialog(context);
                waitDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh Message has arg1 0, which the handler reads as success. Only the
                        // catch block changes it.
                        Message msgs = new Message();
                        try {
                            Map<String, Object> bodyMap = new HashMap<String, Object>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            bodyMap.put("cmid", cmid);
                            // The request body holds uid, sessionid and cmid. It is sent from this
                            // background thread because sendRequest blocks until the reply
                            // arrives.
                            String msg = InterfaceUtil.sendRequest(context, "cpmatch/levelmatchlookother", bodyMap);
                            RespLook resp = JsonUtil.deserializeObject(msg, RespLook.class, null);
                            msgs.obj = resp;
                            handler.sendMessage(msgs);
                        } catch (Exception e) {
                            // -1 marks failure and obj stays null, so the handler must check arg1
                            // before casting obj.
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
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch views and the list field.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first so that every outcome, including errors, closes it.
            DialogUtil.dismissDialog(waitDialog);
            if (msg.arg1 == 0) {
                RespLook resp = (RespLook) msg.obj;
                // Rcode "0000" is success. "9998" logs the user out, and any other code shows the
                // connection-failure toast.
                if ("0000".equals(resp.getRcode())) {
                   // The tip is made visible only when the response carries text. Otherwise it
                   // keeps its layout visibility.
                   if(!StringUtil.isEmptyOrNull(resp.getUsermatchinfo())){
                	   tv_tip.setVisibility(View.VISIBLE);
                	   tv_tip.setText(resp.getUsermatchinfo());
                   }
                   tv_title.setText(resp.getTitle());
                   // Swaps in the new list reference, then notifies the adapter so getCount and
                   // getView read it.
                   list=resp.getGroupinfo();
                   adapter.notifyDataSetChanged();
                } else {
                	if ("9998".equals(resp.getRcode())) {
                        AuthUtil.loginOut(context);
                    }else{
                    	Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
            	Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
            }
        }
    };
    

	/**
	 * Loads the cocos2dcpp native library before calling MyjniHelper, whose JNI method needs it.
	 * It then starts XRBridge to show the game. Any exception is logged and reported instead of
	 * crashing.
	 */
	public void inMatch(int cmid,String title) {
		try {
			System.loadLibrary("cocos2dcpp");
			MyjniHelper.jumpGamePk(uid, sessionid, cmid,title, 6);
			
			startActivity(new Intent(this, XRBridge.class));
		} catch (Exception e) {
			Log.e("jumpGamePk", "进入社区等级赛", e);
			FaultCollectUtil.regAndSendErrRec(this, e);
		}

	}
	

    // 适配器
    public class MyAdpter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdpter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getCount() {
            // Returns 0 while list is null, so the ListView draws nothing before data arrives.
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
        public View getView(int position, View convertView, ViewGroup parent) {
        	// data is final so the click listener below can capture this row's group.
        	final LookGroupInfo data=list.get(position);
            ViewHolder holder = null;
            // Inflates the row only when no recycled view is given. Otherwise it reuses the
            // ViewHolder stored in the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_look, null);
                holder.tv_remark=(TextView)convertView.findViewById(R.id.tv_remark);
          	holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
          	holder.btn_status=(Button)convertView.findViewById(R.id.btn_status);
          	convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_remark.setText(data.getRemark());
            holder.tv_name.setText(data.getGroupname());
            // An ismy value of 1 marks the user's own group: red text and the "进入比赛" label. Any
            // other value gets grey and green text and "围观". Both branches set every colour
            // because a recycled row keeps the previous row's colours.
            if(data.getIsmy()==1){
            	holder.btn_status.setText("进入比赛");
            	 holder.tv_remark.setTextColor(Color.RED);
                 holder.tv_name.setTextColor(Color.RED);
            }
            else{
            	holder.btn_status.setText("围观");
            	 holder.tv_remark.setTextColor(Color.parseColor("#8b8b8b"));
                 holder.tv_name.setTextColor(Color.parseColor("#6cb515"));
            }
            // A new listener is set on each bind, so a recycled button always acts on the row it
            // currently shows.
            holder.btn_status.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Both branches build the same intent: group name as title, the group's cmid,
					// and this screen's look.
					if(data.getIsmy()==1){
          			  Intent intent=new Intent(context,ChampionshipMatchActivity.class);
          			  intent.putExtra("title", data.getGroupname());
          			  intent.putExtra("cmid", data.getCmid());
          			intent.putExtra("look", look);
          			  startActivity(intent);
          		   }else{
          			    Intent intent=new Intent(context,ChampionshipMatchActivity.class);
          			  intent.putExtra("title", data.getGroupname());
            			  intent.putExtra("cmid", data.getCmid());
            			intent.putExtra("look", look);
            			  startActivity(intent);
          		   }
				}
        	  });
            return convertView;
        }

    }

    /**
     * Holds one row's views and is stored as the row view's tag.
     */
    public final class ViewHolder {
  	  public  TextView tv_remark,tv_name;
  	  public  Button btn_status;
    }
    
	/**
	 * 返回按钮
	 * @param view
	 */
	public void toBack(View view){
		finish();
	}
}
