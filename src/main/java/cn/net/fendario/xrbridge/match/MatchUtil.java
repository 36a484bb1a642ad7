/*
 * Static helpers for answering a PK match invitation and for entering a personal match in the
 * native game engine. accept and refuse check the network first, then send uid, sessionid and fid
 * on a background thread and report through the caller's Handler using what codes: -3 no network,
 * 1 success, 2 known refusal with a message, 0 other failure with a message. The context must be
 * an Activity. jumpPeopleMatch stores a per-user flag that jumpPeopleMatchBefore reads to decide
 * whether to return to the main tab.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.net.fendario.xrbridge.MainTabActivity;
import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespAccept;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.Cocos2dUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class MatchUtil {
	
	/**
	 * 接受比赛
	 * @param context
	 * @param uid
	 * @param sessionid
	 * @param fid
	 * @param fname
	 * @param acceptHandler
	 */
	public static void accept(final Context context,final int uid,final String sessionid,final int fid,final String fname,final Handler acceptHandler){
		// The cast requires an Activity context and throws ClassCastException for any other
		// Context.
		if(!NetUtil.checkNet((Activity) context)){
			// Sent on the caller's thread, with no request made, so the handler sees -3 before
			// this method returns.
			acceptHandler.sendEmptyMessage(-3);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("fid", fid);
					String respStr = InterfaceUtil.sendRequest(context, "pkmatch/accept",
							bodyMap);
					RespAccept res = JsonUtil.deserializeObject(respStr,
							RespAccept.class, null);
					if ("0000".equals(res.getRcode())) {// 成功
						// Copies fid and fname onto the response so the handler receives them with
						// the result.
						res.setFid(fid);
						res.setFname(fname);
						// what 1 with the RespAccept as obj is the only success message that
						// carries data.
						Message msg = acceptHandler.obtainMessage(1,res);
						acceptHandler.sendMessage(msg);
					} else if ("9969".equals(res.getRcode())) {// 已经存在比赛
						// what 2 carries a ready-made message for a known reason the server
						// refused to start the match.
						Message msg = acceptHandler.obtainMessage(2,"您与该桥友今日已存在PK赛！");
						acceptHandler.sendMessage(msg);
					}else if ("9965".equals(res.getRcode())) {// 比赛已超时
						Message msg = acceptHandler.obtainMessage(2,"比赛已超时，请重新发起PK赛！");
						acceptHandler.sendMessage(msg);
					}else if ("9963".equals(res.getRcode())) {// 已被禁赛（不能接受PK赛）
						Message msg = acceptHandler.obtainMessage(2,"您已被禁赛，不能接受PK赛！");
						acceptHandler.sendMessage(msg);
					}else if ("9960".equals(res.getRcode())) {// 已不是桥友
						Message msg = acceptHandler.obtainMessage(2,fname+"已不是您的桥友，不能接受PK赛！");
						acceptHandler.sendMessage(msg);
					}else if ("9945".equals(res.getRcode())) {
						// For rcode "9945" the server's own msg text is shown, under what 0.
						Message msg = acceptHandler.obtainMessage(0,""+res.getMsg());
						acceptHandler.sendMessage(msg);
					} else {
						Message msg = acceptHandler.obtainMessage(0,"操作失败！");
						acceptHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Network errors, parse failures and a null response all land here and report
					// what 0.
					Message msg = acceptHandler.obtainMessage(0,"连接失败，请稍后重试！");
					acceptHandler.sendMessage(msg);
					Log.e("accept", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(context, e);
				}
			}
		}).start();
	}
	
	/**
	 * 拒绝比赛
	 * @param context
	 * @param uid
	 * @param sessionid
	 * @param fid
	 * @param fname
	 * @param refuseHandler
	 */
	public static void refuse(final Context context,final int uid,final String sessionid,final int fid,final String fname,final Handler refuseHandler){
		if(!NetUtil.checkNet((Activity) context)){
			refuseHandler.sendEmptyMessage(-3);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("fid", fid);
					String respStr = InterfaceUtil.sendRequest(context, "pkmatch/refuse",
							bodyMap);
					RespAccept res = JsonUtil.deserializeObject(respStr,
							RespAccept.class, null);
					if ("0000".equals(res.getRcode())) {// 成功
						// Success sends an empty message with what 1, carrying no obj.
						refuseHandler.sendEmptyMessage(1);
					} else {
						Message msg = refuseHandler.obtainMessage(0,"操作失败！");
						refuseHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = refuseHandler.obtainMessage(0,"连接失败，请稍后重试！");
					refuseHandler.sendMessage(msg);
					Log.e("refuse", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(context, e);
				}
			}
		}).start();
	}
	
	
	/**
	 * 进入个人普通赛
	 */
	public static void jumpPeopleMatch(Context context,int uid,String sessionid,int matchid){
		try {
			// The native library must be loaded before the MyjniHelper JNI call.
			System.loadLibrary("cocos2dcpp");
			MyjniHelper.jumpPeopleMatch(uid, sessionid,matchid);
			Intent intent = new Intent(context, XRBridge.class);
			context.startActivity(intent);
			
			// Sets a per-user flag, for example key "jumpPeopleMatch42" = 1 for uid 42, which
			// jumpPeopleMatchBefore checks.
			SharedPreferencesUtil.SaveData(context, "jumpPeopleMatch"+uid, 1);
			SysUtil.wake(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 进入个人普通赛
	 */
	public static void jumpPeopleMatchBefore(Context context,int uid,final int matchid){
		try {
			// If the flag is not 1, it saves matchid under "peoplematchid"+uid, finishes the
			// cocos2d screen and reopens MainTabActivity with the matchid extra.
			int jumpFlag = SharedPreferencesUtil.loadInt(context, "jumpPeopleMatch"+uid);
			if (jumpFlag != 1) {
		System.out.println("================result保存========="+matchid);
			//保存赛事id
			SharedPreferencesUtil.saveInt(context, "peoplematchid"+uid, matchid);
			//完成
			Cocos2dUtil.finishCocos2d(context);
			Intent it = new Intent(context,  MainTabActivity.class);
			it.putExtra("matchid",  matchid);
			// CLEAR_TOP closes the activities above an existing MainTabActivity in the task rather
			// than stacking another copy on top.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(it);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}	
	

}
