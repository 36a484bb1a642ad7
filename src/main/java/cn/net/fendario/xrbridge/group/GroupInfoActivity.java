/*
 * Shows and edits one chat group's settings screen. On every resume it posts the user id, session
 * id and group id to the group/ginfo endpoint on a worker thread, and the main-thread handler
 * fills the labels, the member grid and the owner-only switches from the JSON reply. Switch
 * changes, the notification choice and leaving the group each send their own request on a new
 * thread and report back through a Handler, so views are only touched on the main thread. The
 * finishServer flag links the load and the switches: switch listeners send nothing until a reply
 * has been handled, so a load can set switch positions without sending them back. A one-second
 * timer shows the loading dialog only if no reply has arrived by then.
 */
package cn.net.fendario.xrbridge.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespGroupGinfo;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendDao;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DensityUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.view.SwitchButton;

import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the checked-change listener of all three switches, so onCheckedChanged tells
 * them apart by view id.
 */
public class GroupInfoActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    private Context context;
    
    /**
     * Read from shared preferences in onCreate and sent with every request, together with
     * sessionid.
     */
    private int uid;
    
    private String sessionid;
    
    /**
     * Taken from the launching intent, defaulting to 0 when the extra is absent; sent with each
     * request and used as the suffix of the preference keys saved here.
     */
    private int gid;
    
    /**
     * Copied from the ginfo reply: 1 unhides the owner-only rows, 0 hides them. It is also passed
     * to the members screen as its auth extra.
     */
    private int master;
    
    private String gurl;
    
    public FriendDao friendDao;
    
    public GroupMemberDao groupMemberDao;
    
    /**
     * Set to true by every message the main handler receives; the delayed task in timerDialog
     * shows the loading dialog only while it is still false.
     */
    private boolean isShow =false;
    
    /**
     * Gate for onCheckedChanged. It starts false, so switches set by the first load send nothing.
     * A handled reply sets it to true, and it is cleared again before the reload that follows a
     * failed setting.
     */
    private boolean finishServer=false;
    
    private Dialog dialog;
    
    /**
     * A single timer is reused by every load and cancelled in onDestroy, so a pending dialog task
     * cannot fire after the activity is gone.
     */
    private Timer timer;
    
    /**
     * Its visibility doubles as the permission check in toSetGname: it is visible only when the
     * user is the owner or the reply's auth is 1.
     */
    private ImageView editJiantou;
    
    public TextView gname;
    
    public TextView tv_mname;
    
    public TextView tv_prevent;
    
    public TextView members;
    
    public SwitchButton setSearchBtn;
    
    private RelativeLayout addMember;
    
    private RelativeLayout grouppwd;
    
    public SwitchButton  alowjoin;
    
    public SwitchButton allowmatch;
    
    private RelativeLayout groupSecret;
    
    private RelativeLayout groupMatch;
    
    private RelativeLayout alowsearch;
    
    /**
     * Created anew by each quitGroup call and stopped in onDestroy; it stays null until the first
     * quit attempt.
     */
    private Handler quitGroupHandler;
    
    private static final String TAG="GroupInfoActivity";
    
    public GridView gridView;
    
    public String url;
    
    /**
     * Comma-separated member ids from the reply, turned into an Integer list by toAddMember.
     */
    public String ids;
    
    /**
     * Member list backing MyAdapter; it is null before the first successful load, which the
     * adapter reports as zero items.
     */
    public ArrayList<RespGroupGinfo.GroupMember> users;
    
    private TextView head;
    
    private String gnameStr;
    
    private String pwd;
    
    private String mname;
    
    /**
     * -1 means not yet loaded, and toGroupMsg does nothing then. After a load or a change it holds
     * 0 for receive-and-notify, or another value for do-not-disturb (the dialog uses 2).
     */
    private int prevent=-1;
    
    private TextView pwdState;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupinfo);
        context=this;
        gname=(TextView) findViewById(R.id.gname);
        tv_mname=(TextView) findViewById(R.id.mname);
        tv_prevent=(TextView) findViewById(R.id.tv_prevent);
        members=(TextView) findViewById(R.id.members);
        editJiantou=(ImageView) findViewById(R.id.edit_jiantou);
        setSearchBtn=(SwitchButton) findViewById(R.id.setSearchBtn);
        alowjoin=(SwitchButton) findViewById(R.id.alowjoin);
        allowmatch=(SwitchButton) findViewById(R.id.allowmatch);
        alowsearch=(RelativeLayout) findViewById(R.id.alowsearch);
        groupSecret=(RelativeLayout) findViewById(R.id.group_secret);
        groupMatch=(RelativeLayout) findViewById(R.id.group_match);
        addMember=(RelativeLayout) findViewById(R.id.addMember);
        grouppwd=(RelativeLayout) findViewById(R.id.grouppwd);
        pwdState=(TextView) findViewById(R.id.pwdState);
        gridView=(GridView) findViewById(R.id.merbers_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                showGroupMembers(gridView);
            }
        });
        head=(TextView) findViewById(R.id.tv_headTitle);
        Intent intent=getIntent();
        uid=SharedPreferencesUtil.loadInt(context, "uid");
        sessionid=SharedPreferencesUtil.loadString(context, "sessionid");
        gurl=intent.getStringExtra("gurl");
        gid=intent.getIntExtra("gid", 0);
        head.setText("群组设置");
        // The timer and the loading dialog must exist before onResume, which calls getDatas and
        // therefore timerDialog.
        timer=new Timer();
        dialog=DialogUtil.createLoadingDialog(this);
        // Listeners are attached before any data arrives, but finishServer is still false, so
        // nothing is sent until the first reply is handled.
        setSearchBtn.setOnCheckedChangeListener(this);
        alowjoin.setOnCheckedChangeListener(this);
        allowmatch.setOnCheckedChangeListener(this);
        friendDao=new FriendDao(this);
        groupMemberDao=new GroupMemberDao(this);
    }

    /**
     * Worker for a single setting change. It sends bodyMap to the given endpoint path and posts
     * the raw JSON as what 2 to the handler it was given, or what -1 if anything throws.
     */
    class SetThread implements Runnable {

        private  Handler mHandler;

        private  String mUrl;

        private  Map<String, Object> bodyMap;

        public SetThread(Handler mHandler, String mUrl,
                Map<String, Object> bodyMap) {
            super();
            this.mHandler = mHandler;
            this.mUrl = mUrl;
            this.bodyMap = bodyMap;
        }

        public void run() {
            try {
                String json =InterfaceUtil.sendRequest(GroupInfoActivity.this,
                        "http://www.bridge-server.example/bs/", this.mUrl, this.bodyMap);
                mHandler.sendMessage(mHandler.obtainMessage(2, json));

            } catch (Exception e) {
                Log.e(TAG, "", e);
                mHandler.sendEmptyMessage(-1);
                FaultCollectUtil.regAndSendErrRec(GroupInfoActivity.this,e);
            }

        }
    }

    /**
     * Main-thread receiver for the ginfo load (what 1) and for setting changes (what 2); what -1
     * means a request threw. Every message counts as a reply, so each one stops the pending
     * loading dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            isShow=true;
            DialogUtil.dismissDialog(dialog);
            switch (msg.what) {
            case 1:
                String json = (String) msg.obj;
                try {
                    RespGroupGinfo res = JsonUtil.deserializeObject(json,
                            RespGroupGinfo.class, null);
                    // Only rcode 0000 fills the screen; any other code goes to defaultResultCode
                    // and leaves the earlier values on screen.
                    if ("0000".equals(res.getRcode())) {
                        gname.setText(res.getGname());
                        tv_mname.setText(res.getMname());
                        gnameStr=res.getGname();
                        mname=res.getMname();
                        // The name is cached per group under gname plus the gid, e.g. key gname12
                        // for group 12.
                        SharedPreferencesUtil.saveString(GroupInfoActivity.this, "gname"+gid, gnameStr);
                        members.setText(res.getNum()+"人");
                        users=res.getDatas();
                        url=res.getUrl();
                        ids=res.getIds();
                        master=res.getMaster();
                        prevent=res.getPrevent();
                        // Creates the grid adapter on the first load; later loads only refresh it
                        // from users.
                        notifyDataChange();
                        // master 0 is the member view: only the add-member row can appear, and
                        // only when secret is not 0. master 1 is the owner view, with all rows
                        // shown and the switches set from find, secret and creatematch. Any other
                        // value changes no visibility.
                        if (res.getMaster() == 0) {
                            alowsearch.setVisibility(View.GONE);
                            grouppwd.setVisibility(View.GONE);
                            groupSecret.setVisibility(View.GONE);
                            groupMatch.setVisibility(View.GONE);
                            if (res.getSecret() == 0) {
                                addMember.setVisibility(View.GONE);
                            } else {
                                addMember.setVisibility(View.VISIBLE);
                            }

                        } else if (res.getMaster() == 1) {
                            alowsearch.setVisibility(View.VISIBLE);
                            addMember.setVisibility(View.VISIBLE);
                            groupSecret.setVisibility(View.VISIBLE);
                            groupMatch.setVisibility(View.VISIBLE);
                            grouppwd.setVisibility(View.VISIBLE);
                            // These setChecked calls can reach onCheckedChanged, but finishServer
                            // is false during the first load and during the reload after a failed
                            // change, so no request goes out then.
                            if (res.getFind() == 1) {
                                setSearchBtn.setChecked(true);
                            } else {
                                setSearchBtn.setChecked(false);
                            }
                            if (res.getSecret() == 1) {
                                alowjoin.setChecked(true);
                            } else {
                                alowjoin.setChecked(false);
                            }
                            pwd=res.getPwd();
                            // A null, empty or whitespace-only password counts as off; e.g. a pwd
                            // of two spaces shows the not-enabled label.
                            if(pwd!=null&&!"".equals(pwd.trim())){
                                pwdState.setText("已开启");
                            }else{
                                pwdState.setText("未开启");
                            }
                            if (res.getCreatematch() == 1) {
                                allowmatch.setChecked(true);
                            } else {
                                allowmatch.setChecked(false);
                            }

                        }
                        // Name editing is allowed for the owner or when the reply's auth is 1;
                        // toSetGname reads this arrow's visibility.
                        if (master == 1||res.getAuth()==1) {
                            editJiantou.setVisibility(View.VISIBLE);
                        } else {
                            editJiantou.setVisibility(View.GONE);

                        }
                        // prevent 0 shows the receive-and-notify label; any other value shows
                        // do-not-disturb.
                        if(prevent==0){
                            tv_prevent.setText("接收消息并提醒");
                        }else{
                            tv_prevent.setText("消息免打扰");
                        }
                    } else {
                        InterfaceUtil.defaultResultCode(GroupInfoActivity.this, res.getRcode());
                    }
                } catch (Exception e) {
                    FaultCollectUtil.regAndSendErrRec(GroupInfoActivity.this,e);
                    e.printStackTrace();
                }
                break;
            case -1:
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(GroupInfoActivity.this, R.string.server_error, 0).show();
                break;
            // Reply to a switch change. Success or a 9998 code ends by setting finishServer to
            // true. Any other code, or a parse failure, clears finishServer and reloads, so the
            // reload puts the switches back to the server's values without sending new requests.
            case 2:
                try {
                    RespRcode setResp = JsonUtil.deserializeObject((String) msg.obj, RespRcode.class, null);
                    if ("0000".equals(setResp.getRcode())) {
                        SysUtil.showMsg(context, "设置成功");
                        break;
                    }
                    InterfaceUtil.defaultResultCode(GroupInfoActivity.this, setResp.getRcode());
                    // 9998 is already handled by defaultResultCode and needs no reload.
                    if ("9998".equals(setResp.getRcode())) {
                        break;
                    }
                } catch (Exception e) {
                    FaultCollectUtil.regAndSendErrRec(GroupInfoActivity.this,e);
                }
                finishServer=false;
                getDatas();
                // return skips the final finishServer=true; the reload's own reply sets it again.
                return;
            default:
                break;
            }
            // Reached for what 1, what -1, unknown codes, and set replies that succeeded or
            // returned 9998.
            finishServer=true;
        }
        
    };
    
    private void notifyDataChange() {
        if (adapter == null) {
            adapter = new MyAdapter(GroupInfoActivity.this);
            gridView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
    
    public MyAdapter adapter;
    
    /**
     * Grid adapter over the outer users list. getItem and getItemId return placeholders; a click
     * on any cell opens the full member screen instead.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public MyAdapter(Context context) {
            this.context =context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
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
            // A new view is inflated for every position, and R.layout.image must have an ImageView
            // as its root for the cast below.
            View view = inflater.inflate(R.layout.image, null);
            RespGroupGinfo.GroupMember m = users.get(position);
            // Any failure in building or loading the avatar is printed, and the blank view is
            // still returned.
            try {
                // The avatar URL adds the member's uid and lut as query parameters; e.g. url img,
                // uid 7 and lut 3 give img?uid=7&lut=3.
                String imgUrl=url+ "?uid=" + m.getUid()
                        + "&lut=" + m.getLut();
               
                // Each bind also writes the URL into the friend and group-member stores, keyed by
                // member uid, so those copies carry the latest lut.
                friendDao.updateUrl(m.uid, uid, imgUrl);
                groupMemberDao.updateUrl(imgUrl, m.uid);
                ImageCacheMgr.getInstance().loadImage(imgUrl,
                        (ImageView) view,DensityUtil.dip2px(this.context, 5));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back, so changes made in the name, password or member
        // screens show up.
        getDatas();
    }
    /**
     * Delays the loading dialog by one second. isShow is reset here, and the task's message shows
     * the dialog only if no reply has set isShow in the meantime, so a fast reply never makes it
     * flash.
     */
    private void timerDialog() {
        // The task runs on the timer thread, so it posts to this handler to show the dialog on the
        // main thread.
        final Handler handler = new Handler(){
            public void handleMessage(android.os.Message msg) {
                if (!isShow) {
                    DialogUtil.showDialog(dialog);
                }
            }  
        };
        isShow=false;
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }
    
    private void getDatas() {
        timerDialog();
        // 从服务器获取群组信息
        new Thread(new Runnable() {  
            public void run() {  
            try {
                // The reply reaches handler as what 1, or as what -1 if the request throws.
                Map<String, Object> bodyMap = new HashMap<String, Object>();
                bodyMap.put("uid", uid);
                bodyMap.put("sessionid", sessionid);
                bodyMap.put("gid", gid);
                String json = InterfaceUtil.sendRequest(GroupInfoActivity.this,"http://www.bridge-server.example/bs/","group/ginfo", bodyMap);
                handler.sendMessage(handler.obtainMessage(1, json));
            } catch (Exception e) {
                Log.e(TAG, "", e);
                handler.sendEmptyMessage(-1);
                FaultCollectUtil.regAndSendErrRec(GroupInfoActivity.this,e);
            }
            }  
        }).start();  
    }
    
    @Override
    protected void onDestroy() {
        // Cancelling the timer drops a pending dialog task. stopHandler is then applied to all
        // three handlers, including quitGroupHandler, which is null unless a quit was attempted.
        if(timer!=null){
            timer.cancel();
        }
        HandlerUtil.stopHandler(handler);
        HandlerUtil.stopHandler(handlerMsg);
        HandlerUtil.stopHandler(quitGroupHandler);
        super.onDestroy();
    }
    /**
     * Bound to the member grid; it passes master as auth so the members screen gets the user's
     * role.
     */
    public void showGroupMembers(View v) {
        Intent intent = getBaseIntent(GroupMembersActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("gname", gname.getText().toString());
        intent.putExtra("gurl", gurl);
        intent.putExtra("auth", master);
        startActivity(intent);
    }
    
    public void toAddMember(View v) {
        Intent intent = getBaseIntent(GroupAddActivity.class);
        intent.putExtra("edite", true);
        intent.putExtra("gid", gid);
        // Builds the current member list for the add screen; e.g. ids "3,5,,8" gives [3, 5, 8].
        // Blank entries are skipped, and when ids is null or blank no members extra is added.
        if (ids != null && !"".equals(ids.trim())) {
            ArrayList<Integer> idList=new ArrayList<Integer>();
            String[] arrays = ids.split(",");
            for (String id : arrays) {
                if(id!=null&&!"".equals(id.trim())){
                    idList.add(Integer.parseInt(id));
                }
            }
            intent.putExtra("members",idList);
        }
        intent.putExtra("gname", gname.getText().toString());
        intent.putExtra("gurl", gurl);
        startActivity(intent);
    }

    public void toShowMembers(View v) {
        Intent intent = getBaseIntent(GroupMembersActivity.class);
        intent.putExtra("gname", gnameStr);
        intent.putExtra("gurl", gurl);
        startActivity(intent);
    }

    public void toSetPwd(View v) {
        Intent intent = getBaseIntent(GroupSetpwdActivity.class);
        intent.putExtra("pwd", pwd);
        startActivity(intent);

    }
    public void toSetGname(View v) {
        // Uses the arrow's visibility as the permission set by the last load.
        if(editJiantou.getVisibility()==View.GONE||View.INVISIBLE==editJiantou.getVisibility()){
            return;
        }
        Intent intent = getBaseIntent(GroupNameActivity.class);
        intent.putExtra("gname", gnameStr);
        intent.putExtra("mname",mname);
        startActivity(intent);
    }

    public void toSetName(View v) {
        Intent intent = getBaseIntent(NameInGroupActivity.class);
        intent.putExtra("gname", gnameStr);
        intent.putExtra("mname",mname);
        startActivity(intent);
    }
    /**
     * 群消息设置
     * @param v
     */
    public void toGroupMsg(View v) {
        try {
            // Ignored until a load has set prevent.
            if(prevent!=-1){
                AlertDialog dialog = new AlertDialog.Builder(this).setItems(new String[]{"消息免打扰","接收消息并提醒"}, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 asks for do-not-disturb (prevent 2), item 1 for
                        // receive-and-notify (prevent 0).
                        if (which==0) {
                            setGroupMsg(2);
                        }else if(1==which){
                            setGroupMsg(0);
                        }
                    }
                }).create();
                // Shows the choice at the bottom of the screen with a custom animation.
                Window window =dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.anim_dialog);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
      
    }
    private Dialog waitDialog =null;
    /**
     * Sends a new prevent value only when it differs from the current one and the network check
     * passes. The worker updates this.prevent only on rcode 0000 and before posting to handlerMsg,
     * so the label the handler sets matches the stored value.
     */
    private void setGroupMsg(final int prevent){
        try {
         if(this.prevent!=prevent){
             if (!NetUtil.checkNet(this)) {
                 return;
             }
                 waitDialog = DialogUtil.createLoadingDialog(this);
                 waitDialog.show();
                 new Thread(new Runnable() {  
                     public void run() {  
                     try {
                         Map<String, Object> bodyMap = new HashMap<String, Object>();
                         bodyMap.put("uid", uid);
                         bodyMap.put("sessionid", sessionid);
                         bodyMap.put("gid",gid);
                         bodyMap.put("prevent", prevent);
                         String respStr = InterfaceUtil.sendRequest(GroupInfoActivity.this,"group/gsetpreventmsg", bodyMap);
                         RespRcode resp = JsonUtil.deserializeObject(respStr, RespRcode.class,null);
                         // 0000 maps to message 0, 9998 to message 9998, and any other code or an
                         // exception to -1.
                         if("0000".equals(resp.getRcode())) {
                            GroupInfoActivity.this.prevent=prevent;
                            handlerMsg.sendEmptyMessage(0);
                         }else if("9998".equals(resp.getRcode())) {
                             handlerMsg.sendEmptyMessage(9998);
                         }else{
                             handlerMsg.sendEmptyMessage(-1);
                         }
                     } catch (Exception e) {
                         Log.e(TAG,"接口通讯异常",e);
                         handlerMsg.sendEmptyMessage(-1);
                         FaultCollectUtil.regAndSendErrRec(GroupInfoActivity.this,e);
                     }
                     }  
                 }).start();  
           } 
        } catch (Exception e) {
            Log.e(TAG,"getInfoFromServer()异常");
            FaultCollectUtil.regAndSendErrRec(this,e);
        }
    }

    /**
     * Result receiver for setGroupMsg; it dismisses waitDialog before acting on the code.
     */
    protected Handler handlerMsg=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //请求网络停止loading框
            DialogUtil.dismissDialog(waitDialog);
            if(msg.what ==0){//成功
                // setGroupNotificationStatus gets true for prevent 2 and false for any other
                // value.
                boolean isOpen= prevent==2?true:false;
                RongUtil.setGroupNotificationStatus(gid, isOpen);
                if(prevent==0){
                    tv_prevent.setText("接收消息并提醒");
                }else{
                    tv_prevent.setText("消息免打扰");
                }
                
                Toast.makeText(GroupInfoActivity.this, "设置成功！", Toast.LENGTH_SHORT).show();
            }else if( msg.what==9998){
                // 9998 goes to the shared result-code handling.
                InterfaceUtil.defaultResultCode(GroupInfoActivity.this,"9998");
            }else{
                Toast.makeText(GroupInfoActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Click entry that asks for confirmation first; only the positive button calls the private
     * quitGroup.
     */
    public void quitGroup(View v) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("您确定退出该群组吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            quitGroup();
                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing when the network check fails. The handler reads msg.obj as the result: the
     * string "9998" logs out, null means failure, and anything else (the parsed response) means
     * the user has left.
     */
    private void quitGroup(){
        try {
        	  if (NetUtil.checkNet(this)) {
        	      final Dialog waitDialog = DialogUtil.createLoadingDialog(this);
    	          waitDialog.show();
    	          quitGroupHandler =new Handler(){
    	              @Override
    	              public void handleMessage(Message msg) {
    	                  DialogUtil.dismissDialog(waitDialog);
    	                  if(msg.obj!=null&&msg.obj instanceof String&&msg.obj.equals("9998")){
    	                      AuthUtil.loginOut(GroupInfoActivity.this);
    	                  }else if(msg.obj==null){
    	                      Log.d(TAG, "获取数据失败!");
    	                      Toast.makeText(GroupInfoActivity.this, "退出群组失败，请稍后重试！", Toast.LENGTH_SHORT).show();
    	                  }else{
    	                      // On success the group's local messages are cleared and a flag keyed
    	                      // by gid (e.g. quitGroup12) is saved before the screen finishes.
    	                      RongUtil.clearGroupMessage(gid);
    	                      Toast.makeText(GroupInfoActivity.this, "退出群组成功！", Toast.LENGTH_SHORT).show();
    	                      SharedPreferencesUtil.saveBoolean(GroupInfoActivity.this, "quitGroup" + gid, true);
    	                      finish();
    	                  }
    	              }
    	          };
    	          quitGroupThread(quitGroupHandler);
    	      }
        } catch (Exception e) {
            Log.e(TAG,"getInfoFromServer()异常");
            FaultCollectUtil.regAndSendErrRec(this,e);
        }
    }
    
    /**
     * Encodes the result in msg.obj: the RespRcode on 0000, the code string on 9998, and null for
     * any other code or an exception. The message is sent in every case.
     */
    private void quitGroupThread(final Handler handler) {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // A plain Message is used; the handler reads only obj, so what stays 0.
                Message msg=new Message();
                try {
                    Map<String, Object> bodyMap = new HashMap<String, Object>();
                    bodyMap.put("uid", uid);
                    bodyMap.put("sessionid", sessionid);
                    bodyMap.put("gid", gid);
                    String respStr = InterfaceUtil.sendRequest(GroupInfoActivity.this,"group/guquit", bodyMap);
                    RespRcode resp = JsonUtil.deserializeObject(respStr, RespRcode.class,null);
                    if("0000".equals(resp.getRcode())) {
                        msg.obj=resp;
                    }
                    if("9998".equals(resp.getRcode())) {
                        msg.obj=resp.getRcode();
                    }
                } catch (Exception e) {
                    Log.e(TAG,"接口通讯异常",e);
                    FaultCollectUtil.regAndSendErrRec(GroupInfoActivity.this,e);
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * Adds uid, sessionid and gid, which every target screen receives; callers add their own
     * extras on top.
     */
    private Intent getBaseIntent(Class clz) {
        Intent intent=new Intent(this,clz);
        intent.putExtra("uid", uid);
        intent.putExtra("sessionid", sessionid);
        intent.putExtra("gid", gid);
        return intent;
    }

    public void toBack(View v) {
        finish();
    }

    /**
     * Ignored while finishServer is false. Each switch maps to its own field and endpoint, sending
     * 1 for checked and 0 for unchecked; e.g. turning alowjoin on posts secret=1 to
     * group/gsetsecret. The reply arrives at handler as what 2.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(finishServer){
            Map<String, Object> bodyMap = new HashMap<String, Object>();
            bodyMap.put("uid", uid);
            bodyMap.put("sessionid", sessionid);
            bodyMap.put("gid", gid);
            String mUrl = null;
            switch (buttonView.getId()) {
            case R.id.alowjoin:
                bodyMap.put("secret", isChecked ? 1 : 0);
                mUrl = "group/gsetsecret";
                break;
            case R.id.setSearchBtn:
                bodyMap.put("find", isChecked ? 1 : 0);
                mUrl = "group/gsetfind";
                break;
            case R.id.allowmatch:
                bodyMap.put("creatematch", isChecked ? 1 : 0);
                mUrl = "group/gsetcreatematch";
                break;
            default:
                break;
            }
            new Thread(new SetThread(handler,mUrl, bodyMap)).start();
        }
    }
}
