/*
 * Shows the signed-in user's profile and lets them change the avatar, birthday, real name, member
 * number and nickname. Profile fields come from the "info" extra of the launching Intent; uid and
 * sessionid come from shared preferences. An avatar pick goes through ImgUtil and comes back to
 * updateImgView, which uploads the image on a worker thread and handles the reply on a main-thread
 * Handler. A birthday change runs showDatePincker, then SetinfoServer, setinfoThread and setInfo.
 * Name, member number and nickname are edited in other activities under request codes 10, 11 and
 * 12. The loaded and destroyed flags decide whether the delayed wait dialog may still appear.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespGetInfo;
import cn.net.fendario.xrbridge.entity.RespPicUpload;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.ImgUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogListener;
import cn.net.fendario.xrbridge.util.MyDialogSelectListener;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.PicListener;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateUserImgActivity extends Activity implements
		MyDialogSelectListener, PicListener,View.OnClickListener  ,MyDialogListener{

	private static final String TAG = "updateUserImgActivity";
	private Context context;
	private ImageView faceImage;// 头像
	/**
	 * Choices shown in the avatar item dialog; the index the user picks reaches
	 * refreshActivity(text, num) and is passed on to ImgUtil.dialogBack.
	 */
	private String[] items = new String[] { "选择本地照片", "拍照" };
	private int uid;
	private String sessionid;// 登录令牌
	/**
	 * Static, so every instance shares it; onCreate overwrites it with uid + ".jpg" (uid 42 gives
	 * "42.jpg"), and the same name is used for picking and uploading.
	 */
	private static String IMG_NAME = "default.jpg";
	
	/**
	 * Created anew for each avatar upload and stopped in onDestroy, together with setinfoHandler.
	 */
	private Handler handler;
	private Handler setinfoHandler;
	
	private String realname;//真实姓名
	private String zqxmno;//中桥协会员号
	private String portrait = "";		//头像
	private int modnamecardnum;//改昵称卡数量
	
	private RelativeLayout rl_name,rl_msisdn,rl_zqx,rl_uname;
	private TextView tv_birthday;//生日
	private TextView tv_userName;//用户名
	private TextView tv_name; //姓名
	private TextView tv_msisdn;//手机号
	private TextView tv_zqx;//中桥协会员号
	private ImageView iv_name;
	private ImageView iv_zqx;
	/**
	 * Last birthday the server accepted; it only changes after a success reply, and a failure puts
	 * it back into tv_birthday.
	 */
	private String oldBiirthday = ""; 	//初始化生日
	/**
	 * Pending birthday from the picker; it is reset to "" on cancel, on no change or on failure.
	 */
	private String newBiirthday = "";	//编辑的之后的生日
	/** dialog的变量 */
	private Dialog waitdialog = null;
	/**
	 * Set to false before a request starts and to true when its reply is handled; the wait dialog
	 * only appears if this is still false after one second.
	 */
	private boolean loaded = false;
	private boolean destroyed = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_iamge);
		StatService.setSessionTimeOut(10*60);
		context = this;
		
		//获取UI控件
		faceImage = (ImageView)findViewById(R.id.face);
		
		iv_name = (ImageView)findViewById(R.id.iv_name);
		iv_zqx = (ImageView)findViewById(R.id.iv_zqx);
		tv_userName = (TextView)findViewById(R.id.tv_userName);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_zqx = (TextView) findViewById(R.id.tv_zqx);
		tv_msisdn = (TextView) findViewById(R.id.tv_msisdn);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_zqx = (RelativeLayout)findViewById(R.id.rl_zqx);
		rl_msisdn = (RelativeLayout)findViewById(R.id.rl_msisdn);
		rl_uname = (RelativeLayout)findViewById(R.id.rl_uname);
		rl_uname.setOnClickListener(this);
		faceImage.setOnClickListener(listener);
		
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		
		// This value is replaced below by info.getModnamecardnum(), so onClick checks the count
		// from info.
		modnamecardnum = getIntent().getIntExtra("modnamecardnum", 0);
		
		//根据uid生成头像的名称
		IMG_NAME = uid+ ".jpg";
		
		// The caller must supply this extra, because its getters are read right away.
		RespGetInfo info = (RespGetInfo) getIntent().getSerializableExtra("info");
		
		tv_userName.setText(info.getUsername());
		
		tv_birthday.setText(info.getBirthday());
		oldBiirthday = info.getBirthday();
		//获取头像
		portrait = info.getPortrait();
		//获取真实姓名
		realname = info.getRealname();
		//获取中桥学会员号
		zqxmno = info.getZqxmno();
		//获取改昵称卡数量
		modnamecardnum = info.getModnamecardnum();
		// A real name that is already set is shown read-only; the row only gets a click listener
		// while the name is empty.
		if(!StringUtil.isEmptyOrNull(realname)){
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(realname);
			iv_name.setVisibility(View.GONE);
		}else{
			rl_name.setOnClickListener(this);
		}
		
		if(!StringUtil.isEmptyOrNull(zqxmno)){
			tv_zqx.setVisibility(View.VISIBLE);
			tv_zqx.setText(zqxmno);
			iv_zqx.setVisibility(View.GONE);
		}else{
			rl_zqx.setOnClickListener(this);
		}
		
		// Without a phone number the whole row is hidden.
		if(!StringUtil.isEmptyOrNull(info.getMsisdn())){
			tv_msisdn.setText(info.getMsisdn());
		}else{
			rl_msisdn.setVisibility(View.GONE);
		}
		setImg();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 设置图片的图像
	 */
	private void setImg() {
		// A non-empty portrait is loaded through the shared image cache; otherwise the bundled
		// default image is shown.
		if (!StringUtil.isEmptyOrNull(portrait)) {
			ImageCacheMgr.getInstance().loadImage(portrait, faceImage, 6);
		} else {
			faceImage.setImageBitmap(ImgUtil.getBitmapFromResources(this,
					R.drawable.img_default));
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "requestCode" +requestCode);
		// Codes 10, 11 and 12 match the requests made in onClick and refreshActivity(text). Any
		// other code goes to ImgUtil.picBack with this activity as PicListener. So does a 10, 11
		// or 12 whose data is null.
		if(requestCode == 10 && data != null){
			String result = data.getExtras().getString("data");
			if(!StringUtil.isEmptyOrNull(result)){
				tv_name.setText(result);
				tv_name.setVisibility(View.VISIBLE);
				iv_name.setVisibility(View.GONE);
				// Once a value is filled in, the row can't open the editor again.
				rl_name.setClickable(false);
			}else{
				Log.i(TAG, "姓名是空");
			}
		}else if(requestCode == 11 && data != null){
			String result = data.getExtras().getString("data");
			if(!StringUtil.isEmptyOrNull(result)){
				tv_zqx.setText(result);
				tv_zqx.setVisibility(View.VISIBLE);
				iv_zqx.setVisibility(View.GONE);
				rl_zqx.setClickable(false);
			}else{
				Log.i(TAG, "会员号是空");
			}
			
		}else if(requestCode == 12 && data != null){
			String result = data.getExtras().getString("name");
			if(!StringUtil.isEmptyOrNull(result)){
				tv_userName.setText(result);
			}
			
		}else{
			ImgUtil.picBack(requestCode,this,data,IMG_NAME,this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图像 提交到 服务器
	 * 
	 * @param handler
	 * @param context
	 * @param photo
	 */
	private void uploadImgThread(final Handler handler, final Context context,
			final Bitmap photo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null if the request throws or the code is neither "0000" nor "9998"; the
				// handler treats null as a failed upload.
				Object rm = null;
				try {
					Map<String, String> bodyMap = new HashMap<String, String>();
					bodyMap.put("uid", uid+"");
					String url = InterfaceUtil.sendRequestFile(context, "http://www.app-server.example/badmin_1.0.5/", "picupload/",
							IMG_NAME, photo, bodyMap);
					RespPicUpload resp = JsonUtil.deserializeObject(url,
							RespPicUpload.class, null);
					if ("0000".equals(resp.getRcode())) {
						rm = resp;
					}
					if ("9998".equals(resp.getRcode())) {
						rm = resp.getRcode();
					}
				} catch (Exception e) {
					Log.e(TAG, "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(UpdateUserImgActivity.this,e);
				}
				// A message is sent on every path, even after an exception, so the wait dialog is
				// always dismissed.
				Message m = handler.obtainMessage();
				m.obj = rm;
				handler.sendMessage(m);
			}
		}).start();
	}

////////////////////////////////// 各种点击事件处理
	/**
	 * 取消按钮
	 * 
	 * @param v
	 */
	public void toBack(View v) {
		finish();
	}
 
	/**
	 * 点击头像上传图像
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogUtil.itemDialog(UpdateUserImgActivity.this, items, "img", UpdateUserImgActivity.this);
		}
	};

 
 
	/**
	 * 更换生日设置
	 */
	public void showDatePincker(View v) {

		try {
			Calendar c = Calendar.getInstance();

			String birthday = (String)tv_birthday.getText();
			if(!StringUtil.isEmptyOrNull(birthday)){
				// Expects year-month-day with dashes: "1990-5-7" opens the picker on year 1990,
				// month index 4, day 7. Anything else opens it on today's date.
				String[] days = birthday.split("-");
				if (days.length == 3) {
					c.set(Integer.valueOf(days[0]),
							Integer.valueOf(days[1]) - 1,
							Integer.valueOf(days[2]));
				} else {
					Log.d(TAG, "出生年月格式错误");
				}
			}else{
				Log.d(TAG, "出生年月为空");
			}
			
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// The picker's month is zero-based, hence the +1; nothing is
							// zero-padded, so 5 June 1990 becomes "1990-6-5".
							newBiirthday = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;

							SetinfoServer();
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			dialog.setCancelable(true);
			//Dialog自带的dismiss按钮
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					newBiirthday = "";
					dialog.dismiss();
				}});
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void SetinfoServer() {
		// Plain string comparison, so "1990-06-05" and "1990-6-5" count as different and would be
		// sent.
		if (StringUtil.isEmptyOrNull(newBiirthday)
				|| oldBiirthday.equals(newBiirthday)) {
			newBiirthday = "";
		} else {

			// The text view is updated before the request because setInfo sends tv_birthday's
			// text, not newBiirthday.
			tv_birthday.setText(newBiirthday);

			// 如果有网络，
			if (NetUtil.checkNet(this)) {
				
				loaded = false;
				startWaitDialog();

				setinfoHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						loaded = true;
						DialogUtil.dismissDialog(waitdialog);

						// The code "9998" from the server ends the session through
						// AuthUtil.loginOut.
						if (msg.obj != null && msg.obj instanceof String
								&& msg.obj.equals("9998")) {
							AuthUtil.loginOut(UpdateUserImgActivity.this);
							return;
						}

						// setInfo only returns Integer 0, Integer 1 or the String "9998", and
						// "9998" is handled above, so this parse sees 0 or 1.
						if (Integer.valueOf(msg.obj.toString()) == 0) {
							oldBiirthday = newBiirthday;
							Toast.makeText(UpdateUserImgActivity.this, "设置成功!", 0).show();
						} else {
							tv_birthday.setText(oldBiirthday);			
							newBiirthday = "";
							Toast.makeText(UpdateUserImgActivity.this, "设置失败!", 0).show();
						}
					}
				};
				setinfoThread(setinfoHandler);
			}
		}
	}

	private void setinfoThread(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = setInfo(getApplicationContext());
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the worker thread. It returns 0 for "0000" and the String "9998" for that code. It
	 * returns 1 for every other code and for any exception.
	 */
	private Object setInfo(Context context) {
		try {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("uid", uid);
			bodyMap.put("sessionid", sessionid);
			bodyMap.put("birthday", tv_birthday.getText());
			String msg = InterfaceUtil.sendRequest(context,
					"ucenter/setinfo", bodyMap);
			RespRcode resp = JsonUtil.deserializeObject(msg,
					RespRcode.class, null);

			if ("0000".equals(resp.getRcode())) {
				return 0;
			}
			if ("9998".equals(resp.getRcode())) {
				return resp.getRcode();
			}
		} catch (Exception e) {
			Log.e(TAG, "接口通讯异常", e);
			FaultCollectUtil.regAndSendErrRec(UpdateUserImgActivity.this,e);
		}
		return 1;
	}
	
	/**
	 * 创建等待对话框
	 */
	private void startWaitDialog() {
		// The dialog is created now but shown only 1000 ms later if no reply has arrived, so fast
		// replies never flash it. Cancelling the timer in the handler ends its thread.
		final Timer timer = new Timer();
		waitdialog = DialogUtil.createLoadingDialog(this);
		Handler waitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				timer.cancel();
				if (!loaded && !destroyed) {
					// 创建等待dialog
					DialogUtil.showDialog(waitdialog);
				}
			}
		};
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 0;
				waitHandler.sendMessage(msg);
			}
		};
		timer.schedule(tt, 1000);
	}
	

	
	@Override
	public void onDestroy() {
		// Set first, so that a timer still pending will not show the wait dialog on a destroyed
		// activity.
		destroyed = true;
		HandlerUtil.stopHandler(handler);
		HandlerUtil.stopHandler(setinfoHandler);
		super.onDestroy();
	}



	/**
	 * 响应dialog中选择项的回调处理
	 */
	@Override
	public void refreshActivity(String text, int num) {
		// num is the index of the chosen item in items, selecting the local-photo or camera path.
		ImgUtil.dialogBack(this, num, IMG_NAME);
	}

	@Override
	public void updateImgView(Intent data) {
		try{
			Bundle extras = data.getExtras();
			if (null != extras) {
				// 取得返回的Bitmap
				Bitmap photo = extras.getParcelable("data");
				// The new photo is shown at once; it is only uploaded when a network check passes.
				if (photo != null) {
					// 将Bitmap显示出来
					faceImage.setImageBitmap(photo);
					if(NetUtil.checkNet(this)){
						// 上传发送头像
						loaded = false;
						startWaitDialog();
						handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								loaded = true;
								DialogUtil.dismissDialog(waitdialog);
								if (msg.obj != null
										&& msg.obj instanceof String
										&& msg.obj.equals("9998")) {
									AuthUtil.loginOut(UpdateUserImgActivity.this);
									return;
								}
								// A null result means the request threw or the server returned an
								// unhandled code.
								if (msg.obj == null) {
									Toast.makeText(UpdateUserImgActivity.this,
										"上传头像失败，请重试!", 0).show();
								} else {
									try {
										// On success the server's image URL replaces the local
										// bitmap and is saved under "picture_key". The success
										// toast still shows if this block throws.
										RespPicUpload resp = (RespPicUpload) msg.obj;
										String url = resp.getPortraiturl();
										ImageCacheMgr.getInstance().loadImage(
												url, faceImage, 6);
										SharedPreferencesUtil.saveString(
												UpdateUserImgActivity.this,
												"picture_key", url);
									}catch(Exception e){
										Log.e(TAG, "", e);
										FaultCollectUtil.regAndSendErrRec(UpdateUserImgActivity.this,e);
									}
									Toast.makeText(UpdateUserImgActivity.this,
											"上传头像成功", 0).show();
								}
							}
						};
						uploadImgThread(handler, this, photo);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if(R.id.rl_name == v.getId()){
			Intent intent = new Intent(this, DetailAddActivity.class);
			intent.putExtra("title", "输入姓名");
			intent.putExtra("type", 1);
			startActivityForResult(intent,10);
		}else if(R.id.rl_zqx == v.getId()){
			Intent intent = new Intent(this, DetailAddActivity.class);
			intent.putExtra("title", "输入中桥协会员号");
			intent.putExtra("type", 2);
			startActivityForResult(intent,11);
		}else if(R.id.rl_uname == v.getId()){
			// With no rename cards only a notice is shown; otherwise a confirm dialog tagged
			// USE_MOD_UNAME answers through refreshActivity(text).
			if(modnamecardnum <= 0){
				SysUtil.showMsg(context, "无法修改昵称，您可以先到商城购买改名卡后再进行修改");
			}else{
				DialogUtil.createDialog(context, "您可以使用改名卡修改昵称，是否确定使用？您有改名卡"+modnamecardnum+"张", USE_MOD_UNAME, this);
			}
		}
		
	}
	
	private static final String USE_MOD_UNAME = "use_mod_uname";
	
	@Override
	public void refreshActivity(String text) {
		// A non-empty answer from the confirm dialog opens the nickname editor under request 12,
		// whose "name" result fills tv_userName.
		if(!StringUtil.isEmptyOrNull(text)){
			Intent i = new Intent(context,UpdateUnameActivity.class);
			startActivityForResult(i,12);
		}else{
			Log.e(TAG,"未获取到对话框返回数据");
		}
	}
}
