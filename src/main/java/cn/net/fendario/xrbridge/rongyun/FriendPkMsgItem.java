package cn.net.fendario.xrbridge.rongyun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespAccept;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.match.MatchUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友PK消息的显示
 */
@ProviderTag(messageContent = FriendPkMsg.class, showPortrait = false, centerInHorizontal = true)
public class FriendPkMsgItem extends IContainerItemProvider.MessageProvider<FriendPkMsg> implements MyDialogListener{	

	/**
	 * Shared by every instance and overwritten by each newView call, so listeners and dialogs use
	 * the most recently inflated context. The casts to Activity below require that context to be
	 * an Activity.
	 */
	private static Context context;
	private Dialog waitDialog;
	/**
	 * Holds the item waiting for the confirm dialog. Only one can wait at a time, so a second
	 * accept tap before answering replaces the first.
	 */
	private MessageHolder pendingMessageHolder;

	//继承IcontainerItemProvider.MessageProvide,复写要用到的newView()和bindVeiew()
	/**
	 * 返回消息的摘要内容
	 */	
	@Override
	public Spannable getContentSummary(FriendPkMsg data) {
		return new SpannableString(data.getPkmsg());
	}

	@Override
	public void onItemClick(View view, int position, FriendPkMsg content,UIMessage message) {
		
	}

	@Override
	public void onItemLongClick(View view, int position, FriendPkMsg content,UIMessage message) {
		
	}

	/**
	 * 当消息显示时，会调用该方法。
	 *
	 * @param view    该消息显示的view。
	 * @param position 消息的索引。
	 * @param content 	消息内容。
	 * @param message 包装的消息。
	 */
	@Override
	public void bindView(View view, int position, FriendPkMsg content,UIMessage message) {
		//更新UI和UI界面中具体的消息内容
		ViewHolder holder =(ViewHolder) view.getTag();
		// Message type 1 has no buttons and type 3 shows the result. Any other type updates only
		// the shared part below, so the recycled view keeps the visibility it had before.
		if(content.getMsgtype()==1){
			holder.rl_btn.setVisibility(View.GONE);	
			holder.pkResult.setVisibility(View.GONE);	
			if(StringUtil.isEmptyOrNull(content.getPktitle())){			
				holder.msgContent.setText("PK已发起，"+"大战一触即发，快来一决高下吧！");			
			}else{
				holder.msgContent.setText(content.getPktitle());																
			}	
			// A deal of 0 means a tap always goes to the server check in pk().
			holder.layout_bg.setOnClickListener(new pkClickListener(content.getPkid(),0,content.getUserid(),content.getName()));
		}else if(content.getMsgtype()==2){
			holder.rl_btn.setVisibility(View.VISIBLE);	
			if(StringUtil.isEmptyOrNull(content.getPktitle())){			
				holder.msgContent.setText("PK已发起，"+"大战一触即发，快来一决高下吧！");			
			}else{
				holder.msgContent.setText(content.getPktitle());																
			}
			MessageHolder messageHolder = new MessageHolder();
			messageHolder.view = view;
			messageHolder.position = position;
			messageHolder.content = content;
			messageHolder.message = message;		
			holder.pkResult.setVisibility(View.GONE);	
			// The message extra stores the handling state as decimal text, and null or empty
			// counts as unhandled. Integer.valueOf throws on any non-numeric text.
			if(!StringUtil.isEmptyOrNull(message.getExtra())){
				int deal = Integer.valueOf(message.getExtra());
				if(deal==0){//0 未处理   
					// Views are recycled, so every bind must set both listeners, both colours and
					// both enabled flags.
					holder.pkAccept.setOnClickListener(new pkAcceptClickListener(messageHolder));
					holder.pkRefuse.setOnClickListener(new pkRefuseClickListener(messageHolder));	
					holder.pkAccept.setTextColor(Color.parseColor("#000000"));
					holder.pkRefuse.setTextColor(Color.parseColor("#000000"));
					holder.pkAccept.setEnabled(true);
					holder.pkRefuse.setEnabled(true);
					}else{//1 同意 2 拒绝    3-pk尚未进行
					// A handled state is forwarded, so a tap on the bubble can report a refused or
					// unplayed PK without a request.
					holder.layout_bg.setOnClickListener(new pkClickListener(content.getPkid(),deal,content.getUserid(),content.getName()));
					holder.pkAccept.setTextColor(Color.parseColor("#b8b8b8"));
					holder.pkRefuse.setTextColor(Color.parseColor("#b8b8b8"));
					holder.pkAccept.setEnabled(false);
					holder.pkRefuse.setEnabled(false);
				}
			}else{
				holder.pkAccept.setOnClickListener(new pkAcceptClickListener(messageHolder));
				holder.pkRefuse.setOnClickListener(new pkRefuseClickListener(messageHolder));	
				holder.pkAccept.setTextColor(Color.parseColor("#000000"));
				holder.pkRefuse.setTextColor(Color.parseColor("#000000"));
				holder.pkAccept.setEnabled(true);
				holder.pkRefuse.setEnabled(true);
			}
			
		}else if(content.getMsgtype()==3){
			holder.rl_btn.setVisibility(View.GONE);				
			holder.msgContent.setText("PK结果");
			holder.pkResult.setVisibility(View.VISIBLE);	
			holder.pkResult.setText(content.getPkresult());	
			holder.layout_bg.setOnClickListener(new pkClickListener(content.getPkid(),0,content.getUserid(),content.getName()));
		}
		//对该消息携带的数据进行UI复用性更新	
		ImageCacheMgr.getInstance().loadImage(content.getPortraituri(), holder.pkFImg, 0, (Activity)this.context);
		ImageCacheMgr.getInstance().loadImage(SharedPreferencesUtil.loadString(this.context, "picture_key"), holder.pkMeImg, 0, (Activity)this.context);
		holder.pkFName.setText(content.getName());
		holder.pkMeName.setText(SharedPreferencesUtil.loadString(this.context, "uname"));
		holder.pkFImg.setOnClickListener(new ImgClickListener(content.getUserid()));	
		// Installed for every message type, so any PK item can be deleted.
		holder.layout_bg.setOnLongClickListener(new longClickListener(message.getMessageId()));
	}		
	/**
	 * 绘制 要显示的消息的 view。
	 * 	返回一个 view 用于显示消息。
	 */
	@Override
	public View newView(Context context, ViewGroup group) {
		// Must run before bindView, which reads the static context.
		FriendPkMsgItem.context = context;
		//设置如何加载消息布局
		//加载自定义item
		View view =LayoutInflater.from(context).inflate(R.layout.talk_pk_item, null);   
		ViewHolder holder =new ViewHolder();
		holder.layout_bg =(LinearLayout) view.findViewById(R.id.layout_bg);	
		holder.pkFImg =(ImageView)view.findViewById(R.id.img_friend);        
        holder.pkFName =(TextView)view.findViewById(R.id.tv_fName);
        holder.pkMeImg =(ImageView)view.findViewById(R.id.img_My);        
        holder.pkMeName =(TextView)view.findViewById(R.id.tv_myName);
        holder.pkAccept =(Button)view.findViewById(R.id.btn_accept);
        holder.pkRefuse =(Button)view.findViewById(R.id.btn_refuse);  
        holder.pkResult =(TextView)view.findViewById(R.id.tv_result);     
        holder.msgContent=(TextView)view.findViewById(R.id.msgContent);
        holder.rl_btn=(LinearLayout)view.findViewById(R.id.rl_btn);
		// bindView casts this tag back to ViewHolder, so every inflated item must carry it.
		view.setTag(holder);
		return view;
	}	
	public final class ViewHolder {
		public ImageView pkFImg;  
		public TextView pkFName,pkMeName,msgContent,pkResult;
		public Button pkAccept,pkRefuse;	
		public ImageView pkMeImg;
		public LinearLayout rl_btn;
		public boolean me;      
		public LinearLayout layout_bg;
    }
	private final class ImgClickListener implements View.OnClickListener {
		private int fid;
		public ImgClickListener(int fid) {
			this.fid=fid;
	    }	
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(context, FriendsInfoActivity.class);
			intent.putExtra("fid", this.fid);
			context.startActivity(intent);		
		}
	}
	private final class pkAcceptClickListener implements View.OnClickListener {
		private MessageHolder messageHolder;
		public pkAcceptClickListener(MessageHolder messageHolder) {
			this.messageHolder=messageHolder;
	    }			
		@Override
		public void onClick(View v) {	
			//防止连续点击（此处放置到最上面，否则会出现连续点击两次，toast显示两次的问题）
			if(SysUtil.isFastDoubleClick()){
				return;
			}
			// When alertmsg is set, accept runs only after the dialog reports "accept" through
			// refreshActivity.
			if(!StringUtil.isEmptyOrNull(messageHolder.content.getAlertmsg())){//先弹出确认框
				pendingMessageHolder = messageHolder;
				DialogUtil.createDialog(context, messageHolder.content.getAlertmsg(), "确定", "取消", "accept", "refuse", FriendPkMsgItem.this);
			}else{
				accept(messageHolder);
			}
			
		}
	}		
	private final class pkRefuseClickListener implements View.OnClickListener {
		private MessageHolder messageHolder;
		public pkRefuseClickListener(MessageHolder messageHolder) {
			this.messageHolder=messageHolder;
	    }			
		@Override
		public void onClick(View v) {	
			//防止连续点击（此处放置到最上面，否则会出现连续点击两次，toast显示两次的问题）
			if(SysUtil.isFastDoubleClick()){
				return;
			}
			refuse(messageHolder);
		}
	}
	private final class pkClickListener implements View.OnClickListener {
		private int pkid,deal,fid;
		private String fname;
		public pkClickListener(int pkid,int deal,int fid,String fname) {
			this.pkid=pkid;
			this.fid=fid;
			this.fname=fname;
			this.deal=deal;
	    }			
		@Override
		public void onClick(View v) {				
			// Deals 0 and 1 both ask the server first. Deals 2 and 3 answer locally, and higher
			// values do nothing.
			if(deal<=1){
				pk(context, pkid,fid,fname);
			}else if(deal == 2){
				SysUtil.showMsg(context, "已拒绝此pk赛！");
			}else if(deal == 3){
				SysUtil.showMsg(context, "pk赛未进行！");
			}
		}
	}		
	/**
	 * Does nothing when no network is available. The Handler binds to the calling thread's Looper,
	 * so call this from the UI thread, where the worker posts back what 1 to jump or what 2 to
	 * toast obj.
	 */
	private void pk(final Context context, final int pkid, final int fid, final String fname) {
		if(NetUtil.checkNetAvailable((Activity)context)) {
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {				
					case 1:
						jumpMatch(pkid, fid, fname);
						break;
					case 2:
						SysUtil.showMsg(context, (String)msg.obj);
						break;
					}
				}
			};
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						//请求参数列表
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", SharedPreferencesUtil.loadInt(context, "uid"));
						bodyMap.put("sessionid", SharedPreferencesUtil.loadString(context, "sessionid"));        
						bodyMap.put("pkid", pkid);        
						String respStr = InterfaceUtil.sendRequest(context,"pkmatch/check", bodyMap);    					
						RespRcode res = JsonUtil.deserializeObject(respStr, RespRcode.class, null);
						
						// Only "0000" enters the match. Every unlisted code gets the generic
						// failure text.
						if("0000".equals(res.getRcode())) {
							Message msg = handler.obtainMessage(1, "");
							handler.sendMessage(msg);				
						}else if("9958".equals(res.getRcode())) {
							Message msg = handler.obtainMessage(2, "请等待对方处理该PK请求！");
							handler.sendMessage(msg);				
						}else if("9957".equals(res.getRcode())) {
							Message msg = handler.obtainMessage(2, "PK赛未进行！");
							handler.sendMessage(msg);				
						}else{
							Message msg = handler.obtainMessage(2, "操作失败！");	
							handler.sendMessage(msg);				
						}
					} catch (Exception e) {
						Message msg = handler.obtainMessage(2, "连接失败，请稍后重试！");
						handler.sendMessage(msg);		
						Log.e("accept", "接口通讯异常", e);
						FaultCollectUtil.regAndSendErrRec(context, e);
					}
				}
			}).start();
		}		
	}
	/**
	 * The loading dialog cannot be cancelled. It closes only when the handler receives a message,
	 * whatever its what code is.
	 */
	private void accept(final MessageHolder messageHolder) {
		try {
			if(NetUtil.checkNetAvailable((Activity)context)){	//检测网络			
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.setCancelable(false);
				waitDialog.show();
				Handler acceptHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						DialogUtil.dismissDialog(waitDialog);	
						super.handleMessage(msg);
						switch (msg.what) {					
						case 0:
							SysUtil.showMsg(context, (String)msg.obj);
							break;
						case 1:
							RespAccept pk = (RespAccept)msg.obj;						
							// setExtra must come before the redraw, which reads the extra to
							// disable the buttons. Storing it keeps the state after the list
							// reloads.
							messageHolder.message.setExtra("1");
							RongUtil.updateExtra(messageHolder.message.getMessageId(), messageHolder.message.getExtra());
							bindView(messageHolder.view, messageHolder.position, messageHolder.message);
							// Uses the pkid, fid and fname from the server reply, not from the
							// message.
							jumpMatch(pk.getPkid(), pk.getFid(), pk.getFname());
							break;			
						case 2:
							SysUtil.showMsg(context, (String)msg.obj);
							//更新pk状态
							messageHolder.message.setExtra("3");
							RongUtil.updateExtra(messageHolder.message.getMessageId(), messageHolder.message.getExtra());
							bindView(messageHolder.view, messageHolder.position, messageHolder.message);
							break;			
						case -3:
							SysUtil.showMsg(context, context.getResources().getString(R.string.net_error));
							break;	
						}
					}
				};
				MatchUtil.accept(context, SharedPreferencesUtil.loadInt(context, "uid"),
						SharedPreferencesUtil.loadString(context, "sessionid"), messageHolder.content.getUserid(), messageHolder.content.getName(), acceptHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jumpMatch(final int pkid, final int fid,
			final String fname) {
		try {
			// The preferences are written before XRBridge starts so it can read them. An Exception
			// here skips startActivity.
			SharedPreferencesUtil.saveBoolean(context, "topcocos2dcpp", true);						
			// Stored as "fid,fname", for example fid 12 and fname "abc" give "12,abc".
			SharedPreferencesUtil.saveString(context, "topcocos2dcppvalue", fid+","+fname);
			System.loadLibrary("cocos2dcpp");
				MyjniHelper.jumpGamePk(SharedPreferencesUtil.loadInt(context, "uid"), 
						SharedPreferencesUtil.loadString(context, "sessionid"),pkid , "好友PK", 4);						
			context.startActivity(new Intent(context,XRBridge.class));									
		} catch (Exception e) {
			Log.e("jumpGamePk", "图文进入桥友PK打牌界面异常", e);
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}
	private void refuse(final MessageHolder messageHolder) {
		try {
			if(NetUtil.checkNetAvailable((Activity)context)){	//检测网络
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.setCancelable(false);
				waitDialog.show();
				// There is no what 2 case, so a refusal marks the item only on what 1.
				Handler refuseHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						DialogUtil.dismissDialog(waitDialog);							
						switch (msg.what) {						
						case 0:
							SysUtil.showMsg(context, (String)msg.obj);
							break;				
						case 1:					
							// State 2 makes later taps on the bubble report a refused PK.
							messageHolder.message.setExtra("2");
							RongUtil.updateExtra(messageHolder.message.getMessageId(), messageHolder.message.getExtra());
							bindView(messageHolder.view, messageHolder.position, messageHolder.message);					
							break;
						case -3:
							SysUtil.showMsg(context, context.getResources().getString(R.string.net_error));
							break;	
						}
					}
				};
				MatchUtil.refuse(context, SharedPreferencesUtil.loadInt(context, "uid"),
						SharedPreferencesUtil.loadString(context, "sessionid"), messageHolder.content.getUserid(), messageHolder.content.getName(), refuseHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * Carries what the async handlers need to update and redraw the item once the reply arrives.
	 */
	public final class MessageHolder{
		public View view;
		public FriendPkMsg content;
		public int position;
		public UIMessage message;
	}
	
	/**
	 * 长按item的删除功能。
	 */
	private final class longClickListener implements View.OnLongClickListener {
		private int msgid;
		public longClickListener(int msgid) {
			this.msgid=msgid;
	    }
		@Override
		public boolean onLongClick(View v) {
			try {				
				String [] items ={"删除信息"};
				new AlertDialog.Builder(context).setTitle("pk消息").
				setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RongIM.getInstance().getRongIMClient().deleteMessages(new int[] { msgid });
					}
				}).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning false leaves the long-click unconsumed.
			return false;
		}   
	}

	@Override
	public void refreshActivity(String str) {
		// The cancel button reports "refuse", which is ignored, so cancelling leaves the
		// invitation pending and does not refuse it.
		if("accept".equals(str)){
			accept(pendingMessageHolder);
		}
		
	}
}
