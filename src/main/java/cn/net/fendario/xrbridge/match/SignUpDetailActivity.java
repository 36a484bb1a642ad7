/*
 * Collects a player's sign-up details for a match and submits them to the server. onCreate reads a
 * RespSignPut from the intent, builds one EditText per realinfo entry whose text is mirrored into
 * ets by position, and shows the password, fee, points and card-photo sections its flags ask for.
 * changeWay and the points switch adjust way and matchpoint, which onSignup reads when it builds
 * the request. onSignUp validates the input and calls onSignup, which posts "cpmatch/sign" on a
 * worker thread, may upload the photo, and hands the outcome to handler. On the main thread,
 * handler either finishes through back with a result code or re-enables the button and shows a
 * toast.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.entity.RespSignPut;
import cn.net.fendario.xrbridge.entity.SignUpDes;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.ImgUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.MyDialogSelectListener;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.PicListener;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.view.SwitchButton;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SignUpDetailActivity extends Activity implements MyDialogSelectListener,PicListener,CompoundButton.OnCheckedChangeListener{
	private static final String TAG="SignUpDetailActivity";
	/**
	 * Choices for the photo-source dialog opened by onImg; the pick comes back through
	 * refreshActivity to ImgUtil.dialogBack.
	 */
	private String[] items = new String[] {"选择本地照片", "拍照" };
	
	private TextView tv_coin,tv_match_coin,tv_tip,tv_csd,tv_way;
	private ImageView faceImage;
	private RelativeLayout rl_coin,rl_csd,rl_way;
	private LinearLayout ll_img,ll_tip;
	private Button btn_signup;
	private EditText et_code;
	/**
	 * Trimmed text of each dynamic field, indexed like realinfo; onCreate fills every slot with ""
	 * first so set(i) in the watchers and get(i) in onSignUp stay in range.
	 */
	private ArrayList<String> ets=new ArrayList<String>();
	/**
	 * Stays 0 when setcm is 0; otherwise starts at 1 and changeWay switches it between 1 and 2;
	 * onSignup sends matchpoint 0 for way 1 and a null matchcode for way 2.
	 */
	private int way=0;//0-缺省,1-比赛密码,2-交报名费

	private String sessionid,cmid;

	private Context context;
	private Dialog waitDialog;
	/**
	 * Static, so it is shared by every instance; it is set from uid in onCreate and is the file
	 * name for both the picked image and the upload.
	 */
	private static String IMG_NAME;

	private ArrayList<SignUpDes> realinfo;
	/**
	 * matchpoint is the number of points to spend, set only in onCheckedChanged, so it stays 0
	 * until the switch or changeWay fires.
	 */
	private int cardphoto,uid,matchpoint;
	private String carddes,name;
	private Bitmap photo;//证件照
	private RespSignPut respSignPut;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signup_detail);

		StatService.setSessionTimeOut(30*20);//自定义会话中断时间
		et_code = (EditText) findViewById(R.id.et_code);
		tv_coin = (TextView) findViewById(R.id.tv_coin);
		tv_match_coin = (TextView) findViewById(R.id.tv_match_coin);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_csd = (TextView) findViewById(R.id.tv_csd);
		tv_way = (TextView) findViewById(R.id.tv_way);
		faceImage = (ImageView) findViewById(R.id.face);
		rl_coin = (RelativeLayout) findViewById(R.id.rl_coin);
		rl_csd = (RelativeLayout) findViewById(R.id.rl_csd);
		rl_way = (RelativeLayout) findViewById(R.id.rl_way);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
		context = this;
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		cmid = getIntent().getStringExtra("cmid");
		// Not used here; back returns it unchanged so the caller can tell which entry this result
		// belongs to.
		index = getIntent().getIntExtra("index", 0);
		IMG_NAME = uid + ".jpg";

		TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
		txtTitle.setText(getIntent().getStringExtra("title"));
		// The "resp" extra must be present, or the next line throws NullPointerException.
		respSignPut = (RespSignPut) getIntent().getSerializableExtra("resp");
		realinfo = respSignPut.getRealinfo();
		cardphoto = respSignPut.getCardphoto();
		carddes = respSignPut.getCarddes();
		name = respSignPut.getName();
		btn_signup= (Button) findViewById(R.id.btn_signup);

		SwitchButton setcsd = (SwitchButton) findViewById(R.id.setcsd);
		setcsd.setOnCheckedChangeListener(this);
		if (realinfo != null && realinfo.size() > 0) {
			//生成动态的Edittext
			int maxLength = 100;	
			//可以添加一个过滤器
			InputFilter[] filters = { new InputFilter.LengthFilter(maxLength)}; 
			for (int i = 0; i < realinfo.size(); i++) {
				ets.add(i,"");
			}
			
			for (int i = 0; i < realinfo.size(); i++) {
				// Copy of i that the anonymous watcher can capture, because i itself changes.
				final int index=i;
				SignUpDes des = realinfo.get(i);
				final EditText ed = new EditText(this);
				ed.setHint(des.getDes() + "");
				// A name field is prefilled with the stored name and made unfocusable so it cannot
				// be edited; if no name is stored it stays an ordinary editable field.
				if(des.getIsname()==1){
					if(!StringUtil.isEmptyOrNull(name)){
						ed.setText(name);
						ets.set(i,name);
						ed.setFocusable(false);
					}
				}
				ed.setBackgroundResource(R.drawable.item_list_up_unselected);
				ed.setGravity(Gravity.CENTER_VERTICAL);
				//设置过滤器
				ed.setFilters(filters);
				ed.setSingleLine();
				ed.setTextSize(15);
				ed.setTextColor(Color.parseColor("#212121"));
				ed.setPadding(SysUtil.dip2px(context, 10),0,SysUtil.dip2px(context, 10),0);
				LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.eds);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				relativeLayout.addView(ed, layoutParams);
				ed.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Runs on every keystroke, so ets holds the current trimmed text and
						// onSignUp never reads the views.
						ets.set(index,ed.getText().toString().trim());
						return;
					}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					public void afterTextChanged(Editable s) {
						return;
					}
				});
			}
		}
		//是否需要密码
		if(1==respSignPut.getMatchcode()){
			et_code.setVisibility(View.VISIBLE);
		}
		// setcm 0 means a single fee path, so the coin rows show now; any other value starts on
		// the password way with the way picker and password box visible.
		if(respSignPut.getSetcm()==0){
			setCoin(respSignPut.getCoinnum());
		}else{
			way=1;
			rl_way.setVisibility(View.VISIBLE);
			et_code.setVisibility(View.VISIBLE);
		}

		if(cardphoto==1){
			ll_img.setVisibility(View.VISIBLE);
			ll_tip.setVisibility(View.VISIBLE);
			tv_tip.setText(carddes);
		}
	}

	/**
	 * Any value above -1 shows the coin row and, if the user has points, the points row; -1 hides
	 * both. changeWay passes 1 to show and -1 to hide them.
	 */
	private void setCoin(int coin) {
		if(coin>-1){
			if(respSignPut.getMatchpoint()>0){
				rl_csd.setVisibility(View.VISIBLE);
				tv_csd.setText("桥豆（可用"+respSignPut.getMatchpoint()+"个）");
			}
			rl_coin.setVisibility(View.VISIBLE);
			tv_coin.setText("即将扣减（可用"+respSignPut.getCoinnum()+"桥币）");
			tv_match_coin.setText(respSignPut.getMatchcoinnum()+"桥币");
		}else{
			rl_csd.setVisibility(View.GONE);
			rl_coin.setVisibility(View.GONE);
		}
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


	public void onImg(View v){
		DialogUtil.itemDialog(context, items,"img", this);
	}

	//选择报名方式
	public void changeWay(View v){
		// Picking the way already in force does nothing, so the field values and the fee rows are
		// not reset.
		new AlertDialog.Builder(context)
		.setItems(new String[] { "比赛密码参赛", "交报名费参赛"}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which==0){
					if(way!=1){
						way=1;
						tv_way.setText("比赛密码参赛");
						et_code.setVisibility(View.VISIBLE);
						setCoin(-1);
					}
				}else{
					if(way!=2){
						way=2;
						tv_way.setText("交报名费参赛");
						et_code.setVisibility(View.GONE);
						setCoin(1);
						// Recomputes the fee with the switch state taken as matchpoint > 0;
						// buttonView is unused, so null is accepted.
						onCheckedChanged(null, matchpoint>0);
					}
				}
			}
		})
		.show();
	}
	/**
	 * Checks in order: required fields, then the password when needed, then the photo; the first
	 * failure shows a toast and stops. Values are joined with "|", e.g. two fields "Li" and "123"
	 * give "Li|123", and an empty optional field leaves an empty slot such as "Li||x".
	 */
	public void onSignUp(View v){
		String code=null,realinfoStr="";
		if (realinfo != null && realinfo.size() > 0) {
			for (int i = 0; i < realinfo.size(); i++) {
				SignUpDes des = realinfo.get(i);
				String info = ets.get(i);
				if (des.getMust() == 1 && StringUtil.isEmptyOrNull(info)) {
					Toast.makeText(getApplicationContext(), des.getName() + "不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (i == 0) {
					realinfoStr = info.trim();
				} else {
					realinfoStr = realinfoStr + "|" + info.trim();
				}
			}
		}
		// The password is needed when setcm is 0 and matchcode > 0, or when setcm is 1 and the
		// password way is chosen.
		if((respSignPut.getSetcm()==0&&respSignPut.getMatchcode()>0)||(respSignPut.getSetcm()==1&&way==1)){
			code=et_code.getText().toString().trim();
			if(StringUtil.isEmptyOrNull(code)){
				Toast.makeText(getApplicationContext(), "比赛密码不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
		}

		if (cardphoto > 0&&photo==null) {
			Toast.makeText(getApplicationContext(), "证件照不能为空！", Toast.LENGTH_LONG).show();
		} else {
			onSignup(realinfoStr,code);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This activity is passed as the PicListener, whose updateImgView stores the chosen
		// bitmap.
		ImgUtil.picBack(requestCode, this, data, IMG_NAME, this);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onSignup(final String realinfoStr,final String code){
		try {
			if (NetUtil.checkNet(this)) {
				//防止多次点击
				btn_signup.setClickable(false);
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				new Thread(new Runnable() {
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("realinfo", realinfoStr);
							bodyMap.put("matchpoint", matchpoint);
							bodyMap.put("matchcode",code);
							bodyMap.put("cmid", cmid);
							bodyMap.put("deviceid", XRBridge.getDeviceId(context));
							// These overwrite the values put above, so the request carries either
							// points or a password, depending on the way.
							if(way==1){
								bodyMap.put("matchpoint", 0);
							}
							if(way==2){
								bodyMap.put("matchcode", null);
							}
							String resultStr = InterfaceUtil.sendRequest(context, "cpmatch/sign", bodyMap);
							RespRcodeMsg resp = JsonUtil.deserializeObject(resultStr, RespRcodeMsg.class, null);
							Message msg=new Message();
							msg.what=0;
							msg.obj=resp;
							if("0000".equals(resp.getRcode())){
								// The photo upload is attempted only after the sign-up returned
								// 0000 and cardphoto equals 1.
								if(cardphoto==1){
									Map<String, String> bodyMap2 = new HashMap<String, String>();
									bodyMap2.put("uid", ""+uid);
									bodyMap2.put("cmid", cmid);
									String respStr =InterfaceUtil.sendRequestFile(context,"http://www.appserver.example/badmin_1.0.5/","cpsigncardphotoupload/",IMG_NAME, photo, bodyMap2);
									RespRcode resp2 = JsonUtil.deserializeObject(respStr, RespRcode.class, null);
									if("0000".equals(resp2.getRcode())){
										// arg2 1 makes the handler finish with back(2); a 9998
										// from the upload replaces the sign-up rcode, so the
										// handler logs the user out.
										msg.arg2=1;
									}else if("9998".equals(resp2.getRcode())){
										resp.setRcode("9998");
									}else{
										Log.e(TAG, "上传失败");
										msg.arg2=0;
									}
								}
							}
							handler.sendMessage(msg);
						} catch (Exception e) {
							// Any exception here, from the network, parsing or a null response,
							// becomes what -1, so the handler re-enables the button.
							handler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}

	public void toBack(View v){
		back(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The result is always RESULT_OK; the "data" extra carries the outcome: 0 when leaving by back
	 * key or toBack, 1 when signed up, 2 when signed up and the photo was uploaded.
	 */
	private void back(int resultcode){
		Intent i = new Intent(context,SignUpActivity.class);
		i.putExtra("data", resultcode);
		i.putExtra("index", index);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, not auto-repeats; it is consumed so the result is
		// set before finishing.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			back(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void refreshActivity(String result,int requestCode) {
		ImgUtil.dialogBack(this, requestCode, IMG_NAME);
	}
	@Override
	public void updateImgView(Intent data) {
		// Reads the bitmap from the "data" extra; if it is absent, the previous photo and image
		// stay.
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			if (photo != null) {
				faceImage.setImageBitmap(photo);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Integer arithmetic, e.g. matchcoinnum 5, rate 10: with 60 points, 60 >= 50 so matchpoint
		// 50 and needcoin 0; with 23 points, matchpoint 23/10*10 = 20 and needcoin 5-2 = 3; when
		// switched off, matchpoint 0 and needcoin 5. The rate must be nonzero when points fall
		// short, or the division throws.
		int needcoin=0;
		if(isChecked){
			if(respSignPut.getMatchpoint()>=respSignPut.getMatchcoinnum()*respSignPut.getMatchpointrate()){
				matchpoint=respSignPut.getMatchcoinnum()*respSignPut.getMatchpointrate();
			}else{
				matchpoint=respSignPut.getMatchpoint()/respSignPut.getMatchpointrate()*respSignPut.getMatchpointrate();
				needcoin=respSignPut.getMatchcoinnum()-respSignPut.getMatchpoint()/respSignPut.getMatchpointrate();
			}
		}else{
			matchpoint=0;
			needcoin=respSignPut.getMatchcoinnum();
		}
		tv_match_coin.setText(needcoin+"桥币");
	}

	/**
	 * Created during field setup in the activity, so handleMessage runs on the main thread; the
	 * loading dialog is dismissed first in every case.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitDialog);
			if(msg.what==0){
				RespRcodeMsg respRcodeMsg=(RespRcodeMsg)msg.obj;
				if("0000".equals(respRcodeMsg.getRcode())){
					if(msg.arg2==1){
						back(2);
					}else{
						back(1);
					}
				}else if("9945".equals(respRcodeMsg.getRcode())){
					btn_signup.setClickable(true);
					Toast.makeText(context, respRcodeMsg.getMsg()+"", Toast.LENGTH_LONG).show();
				}else if("9998".equals(respRcodeMsg.getRcode())){
					AuthUtil.loginOut(context);
				}else{
					btn_signup.setClickable(true);
					Toast.makeText(context,"连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
				}
			}else{
				btn_signup.setClickable(true);
				Toast.makeText(context,"连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		}
	};
}
