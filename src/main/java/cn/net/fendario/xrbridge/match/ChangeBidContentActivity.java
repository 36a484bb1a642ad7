/*
 * Edits the hint text attached to a bidding sequence and saves it to the server. onCreate reads
 * the deal id, bid string, highlight position, existing text and dealer from the launching Intent,
 * labels the four seat columns starting from the dealer, and lays the bids out four per row,
 * filling bidServer as it goes. Saving checks the text, shows a loading dialog and sends the
 * request from a worker thread. The Handler then reports success or failure, logs out on code
 * "9998", and closes the screen on success; clickable blocks a second save while one is running.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespRcode;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ChangeBidContentActivity extends Activity{
	 private static final String TAG = "ChangeBidContentActivity";
	 private int uid = 0;
	    private String sessionid;
	    /**
	     * Cleared when a save starts and set back when the Handler receives the result; OnRight
	     * ignores taps while it is false.
	     */
	    private boolean clickable = true;

	    private EditText et_content;
	    
	    private Button btn_right;
	    
	    private TableLayout table;
	    private TextView tv_first;
	    private TextView tv_second;
	    private TextView tv_third;
	    private TextView tv_forth;
	    
	    /**
	     * Bids sent with the save, joined by "_"; only appendNewRow fills it, copying cells up to
	     * and including cell num-1, or every cell if num never matches.
	     */
	    private StringBuffer bidServer = new StringBuffer();

	    private int dealid;
	    /**
	     * 1-based position of the bid to highlight, which also ends the copy into bidServer.
	     */
	    private int num;
	    private String bid;
	    private String bidSelect;
	    private String dealer;
		private String content;
	    private Handler handler;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_bid_content);
		TextView tv_title=(TextView)findViewById(R.id.tv_headTitle);
		tv_title.setText("编辑");
		et_content=(EditText)findViewById(R.id.et_content);
		btn_right=(Button)findViewById(R.id.btn_right);
		btn_right.setText("保存");
		
		table=(TableLayout)findViewById(R.id.table);
		tv_first=(TextView)findViewById(R.id.tv_first);
		tv_second=(TextView)findViewById(R.id.tv_second);
		tv_third=(TextView)findViewById(R.id.tv_third);
		tv_forth=(TextView)findViewById(R.id.tv_forth);
		
		 uid = SharedPreferencesUtil.loadInt(this, "uid");
	     sessionid =SharedPreferencesUtil.loadString(this, "sessionid");
		 dealid = getIntent().getIntExtra("dealid", 0);
		 num = getIntent().getIntExtra("num", 0);
		 bid = getIntent().getStringExtra("bid");
		 content = getIntent().getStringExtra("content");
		 bidSelect = getIntent().getStringExtra("bidSelect");
		 dealer = getIntent().getStringExtra("dealer");
		 if(!StringUtil.isEmptyOrNull(content)){
			 et_content.setText(content);
		 }
		 if(!StringUtil.isEmptyOrNull(dealer)){
			 setDealer();
		 }
		 
		 if(!StringUtil.isEmptyOrNull(bid)){
			 // Bids arrive as one string joined by "_".
			 String[] bids = bid.split("_");
			 appendNewRow(bids);
		 }
		 
	}
		
	 /**
	  * Pads the bids with empty cells to a multiple of four, then adds one TableRow per four
	  * cells. Cells are copied into bidServer, each after the first preceded by "_", until cell
	  * num-1, which is drawn green and stops the copying. Example: six bids a to f with num 3 give
	  * eight cells, rows "a b c d" and "e f" plus two blanks, c green, and bidServer "a_b_c".
	  */
	 private void appendNewRow(String[] bids) {
			TableRow row = null;
			TextView tv_item=null;
			boolean over = false;
			int yu = bids.length%4;
			int leng = bids.length;
			String[] bidsNew = null;
			if(yu!=0){
				bidsNew =  new String[bids.length+(4-yu)];
			}else{
				bidsNew =  new String[bids.length];
			}
			for(int x=0;x<leng;x++){
				bidsNew[x] = bids[x];
			}
			// The first branch pads a list longer than four up to the next multiple of four; the
			// second pads a shorter list to one full row; a multiple of four needs no padding.
			if(leng > 4 && yu!=0){
				for(int ix=leng;ix<leng+4-yu;ix++){
					bidsNew[ix] = "";
				}
			}else if(leng < 4){
				for(int y=leng;y<4;y++){
					bidsNew[y] = "";
				}
			}
			for(int i=0;i<bidsNew.length;i+=4){
				row = new TableRow(this);
				row.setId(0);
				for(int j=i;j<i+4;j++){
					tv_item = new TextView(this);
					tv_item.setText(bidsNew[j]);
					tv_item.setPadding(3, 3, 3, 3);
					tv_item.setGravity(Gravity.CENTER);
					if(!over){
						// Reduces to j>0: a separator goes before every copied cell except the
						// very first.
						if(i!=0 || (i==0 && j>0)){
							bidServer.append("_");
						}
						bidServer.append(bidsNew[j]);
					}
					if(j==(num-1)){
						tv_item.setTextColor(Color.parseColor("#99cc00"));
						over = true;
					}
					row.addView(tv_item);
				}
				table.addView(row);
			}
		}
	 
	    /**
	     * Save action: ignored while a save is running; text that is empty after trimming only
	     * shows a prompt.
	     */
	    public void OnRight(View v){
	    	if(clickable){
	    	String content = et_content.getText().toString().trim();
	    	if(StringUtil.isEmptyOrNull(content)){
				Toast.makeText(getApplicationContext(), "请输入叫牌提示信息！", Toast.LENGTH_LONG).show();
	    	}else{
				changeBidContent(content);
			}
			
	    	}
	    }

		private void changeBidContent(String content) {
	    	try {
	    	// With no network nothing happens and clickable stays true.
	    	if (!NetUtil.checkNet(this)) {
			} else{   	
	    	clickable=false;
			final Dialog waitdialog=DialogUtil.createLoadingDialog(this);
			waitdialog.show();	
		    // Created on the UI thread, so handleMessage runs there and may touch views; msg.obj
		    // is the String "9998" or the Integer 0 or 1 from changeBidContentServer.
		    this.handler=new Handler(){
		    	@Override
		    	public void handleMessage(Message msg){
		    		DialogUtil.dismissDialog(waitdialog);
		    		clickable=true;
				if(msg.obj!=null && msg.obj instanceof String && msg.obj.equals("9998")){
					AuthUtil.loginOut(ChangeBidContentActivity.this);
				}else{
					// Past the "9998" check the value is 0 or 1, and only 0 means the server
					// accepted the edit.
					if(Integer.valueOf(msg.obj.toString())==0){
						Toast.makeText(getApplicationContext(), "编辑成功", Toast.LENGTH_SHORT).show();
						toBack();
					}else{
						Toast.makeText(getApplicationContext(), "编辑失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		changeBidContentThread(handler,content);
			}
		  }catch (Exception e) {
			e.printStackTrace();
		  }
		}

		private void changeBidContentThread(final Handler handler,final String sendMsg) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = changeBidContentServer(sendMsg);
				handler.sendMessage(msg);
			}
		}).start();
	  }
		
		/**
		 * Runs on the worker thread. Sends uid, session id, deal id, the joined bids and the new
		 * text; returns Integer 0 on rcode "0000", the String "9998" for that rcode, and Integer 1
		 * for any other code or any exception, which is also logged and reported.
		 */
		public Object changeBidContentServer(String sendMsg) {
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("uid", uid);
				bodyMap.put("sessionid", sessionid);
				bodyMap.put("dealid", dealid);
				bodyMap.put("bid", bidServer.toString());
				bodyMap.put("content", sendMsg);
				String msg = InterfaceUtil.sendRequest(this, "bid/changebidcontent", bodyMap);
				RespRcode resp = JsonUtil.deserializeObject(msg, RespRcode.class, null);
				if("0000".equals(resp.getRcode())){
					return 0;
				}else if ("9998".equals(resp.getRcode())) {
					return resp.getRcode();
				}
			} catch (Exception e) {
				Log.e(TAG, "接口通讯异常", e);
				FaultCollectUtil.regAndSendErrRec(ChangeBidContentActivity.this, e);
			}
			return 1;
		}
		
		/**
		 * Labels the columns clockwise N, E, S, W starting at the dealer, e.g. dealer "s" gives S
		 * W N E; any other first letter leaves the labels unchanged.
		 */
		private void setDealer() {
			switch (dealer.toUpperCase().toCharArray()[0]) {
				case 'N':
					tv_first.setText("N");
					tv_second.setText("E");
					tv_third.setText("S");
					tv_forth.setText("W");
					break;
				case 'E':
					tv_first.setText("E");
					tv_second.setText("S");
					tv_third.setText("W");
					tv_forth.setText("N");
					break;
				case 'S':
					tv_first.setText("S");
					tv_second.setText("W");
					tv_third.setText("N");
					tv_forth.setText("E");
					break;
				case 'W':
					tv_first.setText("W");
					tv_second.setText("N");
					tv_third.setText("E");
					tv_forth.setText("S");
					break;
			}
		}
		
		public void toBack(View view){//点击返回
	        toBack();
	    }
		
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event){
	        // Only the first back-key event is consumed here; repeats go to the default handling.
	        if((keyCode==KeyEvent.KEYCODE_BACK)&&event.getRepeatCount()==0){//返回键
	            toBack();
	            return true;
	        }else{
	            return super.onKeyDown(keyCode, event);
	        }
	    }

	    public void toBack(){
	        finish();
	    }
	    
	    @Override
	   	public void onDestroy(){
	   		super.onDestroy();
	   		HandlerUtil.stopHandler(this.handler);
	    }
}
