/*
 * Shows the double-dummy result for one bridge deal: the board number out of the total, dealer,
 * vulnerability, each hand's points and cards, and a grid of results. onCreate first looks up the
 * deal by pbnid in BestPbnTable. On a hit it fills the views at once. Otherwise it shows a loading
 * dialog, and pbn() fetches the deal on a worker thread. The worker passes the parsed RespPbn to
 * handler on the main thread. When rcode is "0000", handler stores the deal in the table and
 * renders it the same way as the cached path.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.database.BestPbnTable;
import cn.net.fendario.xrbridge.entity.RespPbn;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class BestPbnActivity extends Activity {
	private Context context;
	private BestPbnTable bdao;
	private DealAdapter dealAdapter;

	/**
	 * Starts empty, so the adapter counts only its 6 header cells until a result is split into it.
	 */
	private String[] dealArray = {};
	private Dialog waitDialog;

	/**
	 * uid and sessionid come from shared preferences and are sent with pbnid in the request body.
	 */
	public int uid, pbnid;
	public String sessionid;

	private TextView dealerTxt, vulTxt, indexTxt;
	private TextView txt_n_p, txt_e_p, txt_s_p, txt_w_p;
	private TextView txt_n_s, txt_e_s, txt_s_s, txt_w_s;
	private TextView txt_n_h, txt_e_h, txt_s_h, txt_w_h;
	private TextView txt_n_d, txt_e_d, txt_s_d, txt_w_d;
	private TextView txt_n_c, txt_e_c, txt_s_c, txt_w_c;
	private GridView dealView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bestpbn);
		// 10 * 60 = 600 seconds of session timeout for the statistics service.
		StatService.setSessionTimeOut(10 * 60); // 会话时限:10分钟
		bdao = new BestPbnTable(this);
		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");
		// Falls back to 0 when the intent carries no "pbnid" extra.
		pbnid = getIntent().getIntExtra("pbnid", 0);

		TextView txt_headTitle = (TextView) findViewById(R.id.tv_headTitle);
		txt_headTitle.setText("双明手结果");
		indexTxt = (TextView) findViewById(R.id.index);
		dealerTxt = (TextView) findViewById(R.id.dealer);
		vulTxt = (TextView) findViewById(R.id.vul);
		txt_n_p = (TextView) findViewById(R.id.txt_n_p);
		txt_e_p = (TextView) findViewById(R.id.txt_e_p);
		txt_s_p = (TextView) findViewById(R.id.txt_s_p);
		txt_w_p = (TextView) findViewById(R.id.txt_w_p);
		txt_n_s = (TextView) findViewById(R.id.txt_n_s);
		txt_n_h = (TextView) findViewById(R.id.txt_n_h);
		txt_n_d = (TextView) findViewById(R.id.txt_n_d);
		txt_n_c = (TextView) findViewById(R.id.txt_n_c);
		txt_e_s = (TextView) findViewById(R.id.txt_e_s);
		txt_e_h = (TextView) findViewById(R.id.txt_e_h);
		txt_e_d = (TextView) findViewById(R.id.txt_e_d);
		txt_e_c = (TextView) findViewById(R.id.txt_e_c);
		txt_s_s = (TextView) findViewById(R.id.txt_s_s);
		txt_s_h = (TextView) findViewById(R.id.txt_s_h);
		txt_s_d = (TextView) findViewById(R.id.txt_s_d);
		txt_s_c = (TextView) findViewById(R.id.txt_s_c);
		txt_w_s = (TextView) findViewById(R.id.txt_w_s);
		txt_w_h = (TextView) findViewById(R.id.txt_w_h);
		txt_w_d = (TextView) findViewById(R.id.txt_w_d);
		txt_w_c = (TextView) findViewById(R.id.txt_w_c);
		dealView = (GridView) findViewById(R.id.dealView);
		dealAdapter = new DealAdapter(this);
		// 加载数据:优先读取本地缓存,无缓存时请求接口
		try {
			// A null result means this deal is not cached yet.
			RespPbn res = bdao.load(pbnid);
			if (res != null) {
				dealerTxt.setText("Dlr:" + res.getDealer());
				vulTxt.setText("Vul:" + res.getVul());
				initBridgeView(res.getIndex() + "", res.getTotal(),
						res.getPoint(), res.getPbn());
				dealArray = res.getBest().split("_");
				// The adapter is attached only after dealArray is filled, so its first count
				// already includes the results.
				dealView.setAdapter(dealAdapter);
			} else {
				this.waitDialog = DialogUtil.createLoadingDialog(this);
				this.waitDialog.show();
				pbn();
			}
		} catch (Exception e) {
			// Errors from the cache read or from rendering are only printed, and the screen keeps
			// whatever was already set.
			e.printStackTrace();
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

	// 初始画四人桥牌图形
	private void initBridgeView(String index, int total, String point, String pbn) {

		// Example: index "14" and total 96 give "14/96" with i1 = 2. The first span covers "14/"
		// (0 to 3), the second covers "/" (2 to 3) and the third covers "96" (3 to 5).
		SpannableStringBuilder ssb = new SpannableStringBuilder(index + "/"
				+ total);// 如 "14/96"
		int i1 = index.length();
		ssb.setSpan(new AbsoluteSizeSpan(32, true), 0, i1 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		ssb.setSpan(new AbsoluteSizeSpan(26, true), i1, i1 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		ssb.setSpan(new AbsoluteSizeSpan(20, true), i1 + 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		indexTxt.setText(ssb);

		// Expects four "_"-separated values in N, E, S, W order; fewer than four throws an index
		// exception.
		String[] points = point.split("_");
		txt_n_p.setText(points[0]);
		txt_e_p.setText(points[1]);
		txt_s_p.setText(points[2]);
		txt_w_p.setText(points[3]);

		// Four space-separated hands in N, E, S, W order, each split on "." into spades, hearts,
		// diamonds and clubs.
		String[] bridgeArray = pbn.split(" ");
		String[] strArr;
		// The limit -1 keeps trailing empty strings, so a hand with no clubs such as "AK.QJ.T9."
		// still yields four entries, with "" for clubs.
		strArr = bridgeArray[0].split("\\.", -1);// N
		txt_n_s.setText(strArr[0]);
		txt_n_h.setText(strArr[1]);
		txt_n_d.setText(strArr[2]);
		txt_n_c.setText(strArr[3]);

		strArr = bridgeArray[1].split("\\.", -1);// E
		txt_e_s.setText(strArr[0]);
		txt_e_h.setText(strArr[1]);
		txt_e_d.setText(strArr[2]);
		txt_e_c.setText(strArr[3]);

		strArr = bridgeArray[2].split("\\.", -1);// S
		txt_s_s.setText(strArr[0]);
		txt_s_h.setText(strArr[1]);
		txt_s_d.setText(strArr[2]);
		txt_s_c.setText(strArr[3]);

		strArr = bridgeArray[3].split("\\.", -1);// W
		txt_w_s.setText(strArr[0]);
		txt_w_h.setText(strArr[1]);
		txt_w_d.setText(strArr[2]);
		txt_w_c.setText(strArr[3]);

	}

	private void pbn() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("uid", uid);
					bodyMap.put("sessionid", sessionid);
					bodyMap.put("pbnid", pbnid);
					// This is a blocking network call, which is why it runs off the main thread.
					String msg = InterfaceUtil.sendRequest(
							BestPbnActivity.this, "comment/pbn", bodyMap);
					RespPbn resp = JsonUtil.deserializeObject(msg,
							RespPbn.class, null);
					// The parsed response travels as msg.obj. handleMessage does not look at the
					// what value 1.
					handler.sendMessage(handler.obtainMessage(1, resp));
				} catch (Exception e) {
					Log.e("pbn", "接口通讯异常", e);
					FaultCollectUtil.regAndSendErrRec(BestPbnActivity.this, e);
					// Posted to the main thread because the dialog and the Toast must be touched
					// there.
					handler.post(new Runnable() {
						public void run() {
							DialogUtil.dismissDialog(waitDialog);
							Toast.makeText(BestPbnActivity.this, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed first, whether the code is a success or an error.
			DialogUtil.dismissDialog(waitDialog);
			RespPbn resp = (RespPbn) msg.obj;
			String rcode = resp.getRcode();
			if ("0000".equals(rcode)) {
				// Caching under pbnid lets the next visit for the same deal render from the table
				// without a request.
				bdao.add(pbnid, resp);
				dealerTxt.setText("Dlr:" + resp.getDealer());
				vulTxt.setText("Vul:" + resp.getVul());
				initBridgeView(resp.getIndex() + "", resp.getTotal(),
						resp.getPoint(), resp.getPbn());
				dealArray = resp.getBest().split("_");
				dealView.setAdapter(dealAdapter);
			} else {
				// Any other result code is handled by InterfaceUtil.defaultResultCode.
				InterfaceUtil.defaultResultCode(BestPbnActivity.this, rcode);
			}
		}
	};

	// 返回
	public void toBack(View v) {
		this.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The worker thread may still post to this handler after the screen closes, so the handler
		// goes to HandlerUtil.stopHandler here.
		HandlerUtil.stopHandler(this.handler);
	}

	// 双明手结果列表:前6格为表头(花色图标),其后为结果
	public class DealAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DealAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// With 20 results the grid has 26 cells: 6 header cells plus one per result.
			return dealArray != null ? dealArray.length + 6 : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder = null;
			// Each new cell view gets a ViewHolder1 stored as its tag, so a recycled view skips
			// the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder1();
				convertView = mInflater.inflate(R.layout.pbn_deal_item, null);
				viewHolder.dealImg = (ImageView) convertView
						.findViewById(R.id.dealImg);
				viewHolder.deal = (TextView) convertView.findViewById(R.id.deal);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}
			// Position 0 is the corner cell and shows no image. Positions 1 to 5 show clubs,
			// diamonds, hearts, spades and no-trump.
			if (position < 6) {
				// Recycled views may still hold an earlier cell's text or image, so both are
				// cleared before a header icon is set.
				viewHolder.deal.setText("");
				viewHolder.dealImg.setImageBitmap(null);
				if (position == 1) {
					viewHolder.dealImg.setImageResource(R.drawable.icon_c_s1);
				} else if (position == 2) {
					viewHolder.dealImg.setImageResource(R.drawable.icon_d_s1);
				} else if (position == 3) {
					viewHolder.dealImg.setImageResource(R.drawable.icon_h_s1);
				} else if (position == 4) {
					viewHolder.dealImg.setImageResource(R.drawable.icon_s_s1);
				} else if (position == 5) {
					viewHolder.dealImg.setImageResource(R.drawable.icon_nt_b);
				}
			} else {
				// Clears any suit icon left on a recycled header view.
				viewHolder.dealImg.setImageBitmap(null);
				// Positions are offset by the 6 header cells, so position 6 shows dealArray[0].
				viewHolder.deal.setText(dealArray[position - 6]);
			}
			return convertView;
		}
	}

	/**
	 * Holds the icon and text children of one grid cell for reuse.
	 */
	public final class ViewHolder1 {
		public ImageView dealImg;
		public TextView deal;
	}
}
