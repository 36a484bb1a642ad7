/*
 * Sets up process-wide services whenever a process of the app starts. A crash handler is installed
 * first. Then, in the main process and the io.rong.push process only, RongIM is initialised, the
 * custom message types and templates are registered, and private chats get image and camera input.
 * In the main process alone, a user marked as logged in is reconnected, with a token fetched first
 * when none is stored. Any exception in the chat setup goes to FaultCollectUtil, and startup
 * continues.
 */
package cn.net.fendario.xrbridge;

import android.app.Application;

import cn.net.fendario.xrbridge.crash.CrashHandler;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.rongyun.ConfirmMsgItem;
import cn.net.fendario.xrbridge.rongyun.FriendPkMsg;
import cn.net.fendario.xrbridge.rongyun.FriendPkMsgItem;
import cn.net.fendario.xrbridge.rongyun.RongUtil;
import cn.net.fendario.xrbridge.rongyun.VerifyMessage;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

public class XRBridgeApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        
    	try{
        	
            // onCreate runs in every process of the app, so the process name decides which setup
            // applies.
            String curProcessName = RongUtil.getCurProcessName(this.getApplicationContext());
            
            //io.rong.push is the rong push process name to set in manifest.
            if (curProcessName.equals(getApplicationInfo().packageName) || curProcessName.equals("io.rong.push")) {
        		/**
                 * IMKit SDK 初始化
                 *
                 * 只有两个进程需要初始化，主进程和 push 进程
                 */
                RongIM.init(this);

                /**
                 * 注册自定义消息类型和模板。
                 */
                RongIM.registerMessageType(VerifyMessage.class);
                RongIM.registerMessageType(FriendPkMsg.class);
                
                RongIM.registerMessageTemplate(new ConfirmMsgItem());
                RongIM.registerMessageTemplate(new FriendPkMsgItem());

                InputProvider.ExtendProvider[] provider = {
                        new ImageInputProvider(RongContext.getInstance()),
                        new CameraInputProvider(RongContext.getInstance()),
                    };                 
                // Only private conversations get these two input extensions.
                RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE,provider);
                
	            // The push process stops after the SDK setup, and login state and reconnection are
	            // handled only in the main process.
	            if (curProcessName.equals(getApplicationInfo().packageName)) {               
	            	Boolean isLogin = SharedPreferencesUtil.loadBoolean(this.getApplicationContext(), "xrlogin");
	            	  if(isLogin){//已登录过
	            		//从sp中取出token
	            		int uid = SharedPreferencesUtil.loadInt(this.getApplicationContext(), "uid");
	            		String sessionid = SharedPreferencesUtil.loadString(this.getApplicationContext(), "sessionid");
	            		// Tokens are stored per user: uid 42 reads "rong_token_42", so a token
	            		// saved for another account is not reused.
	            		String token = SharedPreferencesUtil.loadString(this.getApplicationContext(), "rong_token_"+uid);	
	            		
	                    //连接融云服务器     
	                    if(StringUtil.isEmptyOrNull(token)){    
	                        //没有token时先获取token
	                        RongUtil.getToken(this.getApplicationContext(), uid, sessionid);
	 
	              
	                    }else{
	                    	//已有token，直接连接服务器
	                        RongUtil.connect(token,this.getApplicationContext(), uid, sessionid);	              
	                    }        
	                
	            	  } 		
                }
            }
                
        }catch (Exception e) {
        	FaultCollectUtil.regAndSendErrRec(this, e);
		}
    }
}
