/*
 * Shows the signed-in user's payment history as two tabbed, paged lists: order records on one tab
 * and balance movements on the other. Each list has a loading footer, and a touch-scroll that
 * reaches that footer calls getDatas with the list's type. getDatas posts a request on a
 * background thread and hands the parsed reply to a main-thread Handler. The Handler appends the
 * rows, advances or closes that list's page counter and refreshes the adapter. The two lists share
 * one loading flag, so only one request runs at a time. Tapping an order row opens its detail
 * screen, and onResume later applies any payment result that was saved to preferences.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.alipay.TradeDetailActivity;
import cn.net.fendario.xrbridge.entity.RecordTrade;
import cn.net.fendario.xrbridge.entity.RespTradeHistory;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TradeHistoryActivity extends Activity implements View.OnClickListener{
	private final static String TAG="TradeHistoryActivity";
	private Context context;
	private int uid;
	protected ListView listView;
	public View footerView;
	private View footerViewTrade;
	private MyAdapter adapter;
	private MyAdapterTrade adapter_trade;
	/**
	 * Rows for the order tab (type 1). Rows are only ever appended, and the click handler and
	 * onResume index into this list directly.
	 */
	private ArrayList<RespTradeHistory.Record> datas;
	private ArrayList<RecordTrade> list;
	/**
	 * Next page to request for the order tab. It starts at 0, goes up by one after each full page
	 * and is set to -1 once the server has nothing more to send; tradepage works the same way for
	 * the other tab.
	 */
	private int page;
	/**
	 * Shared by both tabs. It is true from just before a request thread starts until its Handler
	 * runs, and while it is true neither scroll listener starts another load.
	 */
	private boolean loading=false;
	private String sessionid;
	private int tradepage;
	
	private RelativeLayout lay_list;
	private RelativeLayout lay_list_trade;
	protected ListView listView_trade;
	private TextView recharge_label;
	private TextView trade_label;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trade_history);
		context=this;
		uid=SharedPreferencesUtil.loadInt(context, "uid");
		sessionid=SharedPreferencesUtil.loadString(context, "sessionid");
		
		((TextView)findViewById(R.id.tv_headTitle)).setText("收支明细");
		lay_list=(RelativeLayout) findViewById(R.id.lay_list);
		lay_list_trade=(RelativeLayout) findViewById(R.id.lay_list_trade);
		recharge_label=(TextView) findViewById(R.id.recharge_label);
		trade_label=(TextView) findViewById(R.id.trade_label);
		recharge_label.setOnClickListener(this);
		trade_label.setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.listView);
		LayoutInflater inflater = getLayoutInflater();
        footerView = inflater.inflate(R.layout.loading_foot, null);

        listView.addFooterView(footerView);
        
        listView_trade = (ListView)findViewById(R.id.listView_trade);
        footerViewTrade = inflater.inflate(R.layout.loading_foot, null);
        listView_trade.addFooterView(footerViewTrade);
		
		datas=new ArrayList<RespTradeHistory.Record>();
		adapter=new MyAdapter(this);
		listView.setAdapter(adapter);
		
		list=new ArrayList<RecordTrade>();
		adapter_trade=new MyAdapterTrade(this);
		listView_trade.setAdapter(adapter_trade);
		
		initEvent();
		getDatas(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A positive value n marks row n-1 as paid (status 1), and the value is then reset to -1
		// so it is applied only once. If the index is out of range, the exception is caught and
		// printed, and the value is not reset.
		int position=SharedPreferencesUtil.loadInt(this, "pay_position");
		if(position>0){	
			try {
				datas.get(position-1).setStatus(1);
				adapter.notifyDataSetChanged();
				SharedPreferencesUtil.saveInt(this, "pay_position", -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initEvent(){
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItem;
            @Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// The footer is the row at index datas.size(), so lastItem equals getCount() only
            	// when the footer is the last visible row. For example, with 10 rows, first
            	// visible 6 and 5 visible, lastItem is 10 and a load starts. The load also needs a
            	// finger drag, no request in flight and page not -1.
            	if (!loading && page!=-1 && lastItem==adapter.getCount() && scrollState==SCROLL_STATE_TOUCH_SCROLL) {
            		footerView.setVisibility(View.VISIBLE);
            		getDatas(1);
            	}
            }
            @Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            	// Index of the last visible row, footer included, which the listener above
            	// compares with the row count.
            	lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
		
		listView_trade.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemtrade;
            @Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// Same trigger as the order list, but it uses this list's own counter and footer
            	// with type 2.
            	if (!loading && tradepage!=-1 && lastItemtrade==adapter_trade.getCount() && scrollState==SCROLL_STATE_TOUCH_SCROLL) {
            		footerViewTrade.setVisibility(View.VISIBLE);
            		getDatas(2);
            	}
            }
            @Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            	lastItemtrade = firstVisibleItem + visibleItemCount - 1;
            }
        });

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,long id) {
				// A tap on the footer row has an index of datas.size() or more and is ignored.
				if(position>=datas.size())return;
				Intent it=new Intent(TradeHistoryActivity.this,TradeDetailActivity.class);
				it.putExtra("uid", uid);
				it.putExtra("sessionid", sessionid);
				it.putExtra("record", (Serializable) datas.get(position));
				it.putExtra("pay_position", position);
				startActivity(it);
			}
		});

		
	}
	
	/**
	 * type 1 loads the order tab and any other value loads the balance tab. With no network it
	 * returns before setting loading, so nothing is sent.
	 */
	private void getDatas(final int type){
		if(!NetUtil.checkNet(TradeHistoryActivity.this))return;
		// Created on the calling UI thread, so handleMessage runs there and can touch the lists
		// and views safely. what 1 carries an error text and what 2 carries the parsed response.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Both footers are hidden, because the shared loading flag means at most one of
				// them was showing.
				loading=false;
				footerView.setVisibility(View.GONE);
				footerViewTrade.setVisibility(View.GONE);
				switch (msg.what) {
				case 1:
					Toast.makeText(TradeHistoryActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					RespTradeHistory res=(RespTradeHistory)msg.obj;
					if("0000".equals(res.getRcode())){
						int size=res.getSize();
						if(type==1){
							ArrayList<RespTradeHistory.Record> cm=res.getD();
							if(cm!=null){
								datas.addAll(cm);
								// The server gives the page size in size. With size 10, a reply of
								// 10 rows moves page from 0 to 1, and a reply of 7 rows (or no
								// list at all) sets page to -1, which stops further scroll loads.
								if(cm.size()<size){
									page=-1;
								}else{
									page++;
								}
							}else{
								page=-1;
							}
							adapter.notifyDataSetChanged();
						}else{
							ArrayList<RecordTrade> rt=res.getD1();
							if(rt!=null){
								list.addAll(rt);
								if(rt.size()<size){
									tradepage=-1;
								}else{
									tradepage++;
								}
							}else{
								tradepage=-1;
							}
							adapter_trade.notifyDataSetChanged();
						}
					}else{
						// Any result code other than "0000" goes to the shared result-code
						// handling, and no rows or page counter change.
						InterfaceUtil.defaultResultCode(TradeHistoryActivity.this, res.getRcode());
					}
					break;
				}
			}
		};
		// Set before the thread starts, so a second scroll event that arrives before the reply
		// cannot start a duplicate request.
		loading=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String,Object> params=new HashMap<String,Object>();
				params.put("uid", uid);
				params.put("sessionid",sessionid);
				params.put("type", type);

				// The page counter is read on the worker thread when the request is built, and it
				// matches the tab given by type.
				if(type==1){
					params.put("page", page);
				}else{
					params.put("page", tradepage);
				}
				
				Message msg = handler.obtainMessage();
				RespTradeHistory res;
				try {
					String json=InterfaceUtil.sendRequest(TradeHistoryActivity.this, "https://www.cardgame.example/bs/", "payment/tradehistory",
							params);
					res=JsonUtil.deserializeObject(json, RespTradeHistory.class,null);
					msg.what = 2;
					msg.obj = res;
				} catch (Exception e) {
					Log.e(TAG, "", e);
					msg.what = 1;
					msg.obj = "您的网络已断开！";
					FaultCollectUtil.regAndSendErrRec(TradeHistoryActivity.this, e);
				}
				// Sent in both the success and the failure case, so loading is always cleared and
				// the footers are always hidden.
				handler.sendMessage(msg);
			}
		}).start();
	}

	
	public void toBack(View v) {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes the screen, and held-key repeats go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        public int getCount() {
        	return datas.size();
        }

        /**
         * Returns null, so item clicks read datas by position and do not use the adapter.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled: the holder is stored on the view as a tag when it is first inflated,
         * and every text and colour is set again on each bind so a reused row shows nothing from
         * its previous record.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	RespTradeHistory.Record r=datas.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder=new ViewHolder();
                convertView = mInflater.inflate(R.layout.trade_history_item, null);
                holder.ordernum=(TextView) convertView.findViewById(R.id.ordernum);
                holder.amount=(TextView) convertView.findViewById(R.id.amount);
                holder.createtime=(TextView) convertView.findViewById(R.id.createtime);
                holder.ordertype=(TextView) convertView.findViewById(R.id.ordertype);
                holder.status=(TextView) convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            holder.ordernum.setText("订单号:"+r.getOrdernum());
            holder.amount.setText(r.getAmount());
            holder.createtime.setText(r.getCreatetime());
            holder.ordertype.setText(r.getOrdertype());
            
            // 1 is shown as done, 2 as awaiting payment in orange, 3 as expired; any other value
            // clears the text and sets the grey colour.
            if (r.getStatus() == 1){
            	holder.status.setText("交易成功");
            	holder.status.setTextColor(Color.parseColor("#666666"));
	        }else if (r.getStatus() == 2){
	        	holder.status.setText("等待付款");
	        	holder.status.setTextColor(Color.parseColor("#ff7700"));
	        }else if (r.getStatus() == 3){
	        	holder.status.setText("订单过期");
	        	holder.status.setTextColor(Color.parseColor("#666666"));
	        }else{
	        	holder.status.setText("");
	        	holder.status.setTextColor(Color.parseColor("#666666"));
	        }
            
            return convertView;
        }
	}
	class ViewHolder {
        public TextView amount;
        public TextView createtime;
        public TextView ordernum;
        public TextView ordertype;
	    public TextView status;
    }
	
	private class MyAdapterTrade extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapterTrade(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        public int getCount() {
        	// Treats a null list as empty, so the ListView can ask for a count before the list
        	// exists.
        	return list!=null?list.size():0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	RecordTrade r=list.get(position);
            ViewHolderTrade holder;
            if (convertView == null) {
                holder=new ViewHolderTrade();
                convertView = mInflater.inflate(R.layout.trade_history_item2, null);
                holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_action=(TextView) convertView.findViewById(R.id.tv_action);
                holder.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
                // The layout's own money colour is saved when the row is first inflated, so a
                // recycled row that was made red can be set back to it.
                holder.defaultMoneyColor=holder.tv_money.getTextColors();
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolderTrade) convertView.getTag();
            }
            
            holder.tv_time.setText(r.getTime());
            holder.tv_action.setText(r.getActiondes());
            holder.tv_money.setText(r.getMoneydes());
            
            // Only amounts that begin with "+" are red. Empty, null or other amounts use the saved
            // default colour.
            if(!StringUtil.isEmptyOrNull(r.getMoneydes()) && r.getMoneydes().startsWith("+")){
            	holder.tv_money.setTextColor(Color.parseColor("#ff3b30"));
            }else{
            	holder.tv_money.setTextColor(holder.defaultMoneyColor);
            }
             
            return convertView;
        }
	}
	class ViewHolderTrade {
        public TextView tv_time;
        public TextView tv_action;
	    public TextView tv_money;
	    public ColorStateList defaultMoneyColor;
    }

	@Override
	public void onClick(View v) {
		Log.e(TAG, "onClick");
		switch (v.getId()) {
		case R.id.recharge_label:
			recharge_label.setBackgroundResource(R.drawable.tab);
			recharge_label.setTextColor(Color.WHITE);
			trade_label.setBackgroundColor(Color.TRANSPARENT);
			trade_label.setTextColor(Color.parseColor("#6cb515"));
			
			lay_list.setVisibility(View.VISIBLE);
			lay_list_trade.setVisibility(View.GONE);
			break;
		case R.id.trade_label:
			// Read before the visibility is changed below, so it reflects whether the balance tab
			// was already showing before this tap.
			boolean tradeShown=lay_list_trade.getVisibility()==View.VISIBLE;
			trade_label.setBackgroundResource(R.drawable.tab);
			trade_label.setTextColor(Color.WHITE);
			recharge_label.setBackgroundColor(Color.TRANSPARENT);
			recharge_label.setTextColor(Color.parseColor("#6cb515"));
			
			lay_list_trade.setVisibility(View.VISIBLE);
			lay_list.setVisibility(View.GONE);
			
			// Loads only on a switch from the other tab, with nothing shown yet and tradepage still 0,
			// so a second tap cannot ask for the same page twice. After a failed first load
			// tradepage stays 0, so switching again retries.
			if (!tradeShown && list.size()==0 && tradepage==0) {
				getDatas(2);
			}
			break;

		default:
			break;
		}
	}
}
