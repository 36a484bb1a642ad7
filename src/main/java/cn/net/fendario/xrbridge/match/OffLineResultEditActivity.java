/*
 * Loads an offline match's boards from the server, grouped by table, and shows them as one
 * swipeable page per table. It also lets the user open an editor for any board and writes the
 * values the editor returns back into the list in place. onCreate reads the user id and session id
 * from preferences and the match id and title from the intent, then calls getInfo, which sends the
 * request on a worker thread. infoHandler takes the reply on the main thread, stores the tables in
 * list and calls initFlipper to build the pages and dots. The fields currentTurn, adapter and list
 * are shared state that link the page listener, the item click and onActivityResult.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.OffLineEnterResultInput;
import cn.net.fendario.xrbridge.entity.OffLinePbninfo;
import cn.net.fendario.xrbridge.entity.RespOffLineEnterResultInput;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SlidableLayout;
import cn.net.fendario.xrbridge.util.SlidableLayoutListener;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OffLineResultEditActivity extends Activity {
	private static final String TAG = "OffLineResultEditActivity";
	private Context context;
	private int uid;
	private String sessionid;
	private int matchid;
	private TextView tv_title;
	private Dialog waitDialog;
	private String title;
	private SlidableLayout slidable;
	private LinearLayout dotLayout;
	/**
	 * One-based number of the page now shown, so its dot is mImageViews[currentTurn - 1]; it stays
	 * 0 until the first build or slide.
	 */
	private int currentTurn;
	private ImageView[] mImageViews;
	/**
	 * Tables from the server; this stays null until a successful reply with a non-empty result
	 * whose first element is non-null.
	 */
	private ArrayList<OffLineEnterResultInput> list;
	/**
	 * Adapter of the page whose board was last clicked; onActivityResult refreshes only this one.
	 */
	private MyAdpter adapter;
	private String edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The window feature must be requested before setContentView, or the framework throws.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_offline_result_edit);
		StatService.setSessionTimeOut(600);
		context = this;
		uid = SharedPreferencesUtil.loadInt(this, "uid");
		sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
		// Falls back to match id 0 when the intent has no extra.
		matchid = getIntent().getIntExtra("matchid", 0);
		title = getIntent().getStringExtra("title");
		TextView tvTitle = (TextView) findViewById(R.id.tv_headTitle);
		tvTitle.setText(title);
		tv_title = (TextView) findViewById(R.id.title);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		slidable = (SlidableLayout) findViewById(R.id.slidable);
		// The listener is attached before any data arrives, so onSlided has to guard against an
		// empty list.
		slidable.setListener(slidableLayoutListener);
		getInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	// 获取数据
	private void getInfo() {
		try {
			// With no network nothing is requested and no dialog is shown.
			if (NetUtil.checkNet(this)) {
				waitDialog = DialogUtil.createLoadingDialog(context);
				waitDialog.show();
				// The request runs off the main thread; results go through infoHandler so that
				// view updates happen on the thread that created the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, Object> bodyMap = new HashMap<String, Object>();
							bodyMap.put("uid", uid);
							bodyMap.put("sessionid", sessionid);
							bodyMap.put("matchid", matchid);
							String msg = InterfaceUtil
									.sendRequest(
											context,
											"offlinematch/enterresultinput",
											bodyMap);
							RespOffLineEnterResultInput resp = JsonUtil
									.deserializeObject(
											msg,
											RespOffLineEnterResultInput.class,
											null);
							// what 0 carries the parsed response; any exception, including a parse
							// failure, sends -1 instead.
							infoHandler.sendMessage(infoHandler.obtainMessage(0,
									resp));
						} catch (Exception e) {
							Log.e(TAG, "接口通讯异常", e);
							infoHandler.sendEmptyMessage(-1);
							FaultCollectUtil.regAndSendErrRec(context, e);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(TAG, "异常", e);
		}
	}

	/**
	 * selectedView is zero-based and must be below list.size(); with three tables and selectedView
	 * 1, three unselected dots are added and then the second is switched to selected.
	 */
	private void initPointImage(int selectedView, ArrayList<OffLineEnterResultInput> list) {
		dotLayout.removeAllViews();
		mImageViews = new ImageView[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ImageView image = new ImageView(this);
			image.setImageResource(R.drawable.dot_unselect);
			image.setPadding(2, 2, 2, 2);
			dotLayout.addView(image, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mImageViews[i] = image;
		}
		mImageViews[selectedView].setImageResource(R.drawable.dot_selected);
	}

	SlidableLayoutListener slidableLayoutListener = new SlidableLayoutListener() {
		@Override
		public void onSlided(SlidableLayout slidable, int screen) {
			if (list == null || list.size() == 0) {
				return;
			}
			// A currentTurn of 0 means no dot is selected yet, so there is nothing to clear.
			if (currentTurn > 0) {
				mImageViews[currentTurn - 1]
						.setImageResource(R.drawable.dot_unselect);
			}
			// screen is zero-based, so screen 2 gives currentTurn 3 and the heading reads table 3.
			currentTurn = screen + 1;
			if (currentTurn > 0) {
				mImageViews[currentTurn - 1]
						.setImageResource(R.drawable.dot_selected);
			}
			tv_title.setText("第" + currentTurn + "桌");
		}
	};

	// 处理数据加载结果
	private Handler infoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The loading dialog is dismissed on both success and failure.
			DialogUtil.dismissDialog(waitDialog);
			if (msg.what == 0) {
				RespOffLineEnterResultInput resp = (RespOffLineEnterResultInput) msg.obj;
				// On code "0000" the list is replaced only when the result holds data; otherwise
				// the earlier list is kept and initFlipper rebuilds from it or just logs.
				if ("0000".equals(resp.getRcode())) {
					if (resp.getResult() != null && resp.getResult().size() > 0
							&& resp.getResult().get(0) != null) {
						list = resp.getResult();
					}
					initFlipper();
				} else if ("9945".equals(resp.getRcode())) {
					SysUtil.showMsg(context, resp.getMsg());
				} else {
					InterfaceUtil.defaultResultCode(context, resp.getRcode());
				}
			} else {
				SysUtil.showErrorMsg(context);
			}
		}
	};

	private void initFlipper() {
		if (list != null && list.size() > 0) {
			// Every page is rebuilt from scratch, so a reload replaces all old pages and their
			// adapters.
			slidable.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				// This final copy of the loop index lets the click listener know which table its
				// page belongs to.
				final int j = i;
				View view = LayoutInflater.from(this).inflate(
						R.layout.offline_list, null);
				ListView listView = (ListView) view
						.findViewById(R.id.listView);
				// Each page gets its own adapter over that table's board list, and the click
				// listener captures it.
				final MyAdpter adapter = new MyAdpter(this, list.get(i).getPbninfo());
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View v, int position,
							long id) {
						Intent intent = new Intent(context, OffLineResultActivity.class);
						intent.putExtra("teamid", list.get(j).getTeamid());
						intent.putExtra("no",list.get(j).getPbninfo().get(position).getNo());
						intent.putExtra("dyf",list.get(j).getPbninfo().get(position).getDeclarer());
						intent.putExtra("first",list.get(j).getPbninfo().get(position).getOpen());
						intent.putExtra("dy",list.get(j).getPbninfo().get(position).getContract());
						intent.putExtra("result",list.get(j).getPbninfo().get(position).getResult());
						intent.putExtra("position", position);
						intent.putExtra("title", title);
						// The clicked page's adapter is remembered so that onActivityResult can
						// refresh that page after the edit.
						OffLineResultEditActivity.this.adapter = adapter;
						// The request code is the table index, and position travels as an extra;
						// onActivityResult uses both to find the board to update.
						startActivityForResult(intent, j);
					}
				});
				view.setTag(i);
				slidable.addView(view);
			}
			// The current page is kept across a rebuild; on the first build the view jumps to page
			// 0 and currentTurn becomes 1.
			if (currentTurn > 0) {
				slidable.setToScreen(currentTurn - 1);
				tv_title.setText("第" + currentTurn + "桌");
			} else {
				slidable.setToScreen(0);
				currentTurn = 1;
				tv_title.setText("第" + currentTurn + "桌");
			}
			initPointImage(currentTurn - 1, list);
			slidable.setVisibility(View.VISIBLE);
		} else {
			Log.i(TAG, "没有比赛数据");
		}
	}

	public void toBack(View view) {
		back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is handled through back(); held-key repeats and other keys go
		// to the default handling, and returning true consumes the press.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			back();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// An editor that returns no extras leaves the list untouched.
		if (data != null && data.getExtras() != null) {
			String dyf = data.getExtras().getString("dyf");
			String dy = data.getExtras().getString("dy");
			String result = data.getExtras().getString("result");
			String first = data.getExtras().getString("first");
			int position = data.getExtras().getInt("position");
			// When the declarer is "NC", the lead, declarer and result are cleared and the
			// contract is set to "NC"; otherwise all four values are copied from the reply.
			if ("NC".equals(dyf)) {
				list.get(requestCode).getPbninfo().get(position).setOpen("");
				list.get(requestCode).getPbninfo().get(position).setContract("NC");
				list.get(requestCode).getPbninfo().get(position).setDeclarer("");
				list.get(requestCode).getPbninfo().get(position).setResult("");
			} else {
				list.get(requestCode).getPbninfo().get(position).setOpen(first);
				list.get(requestCode).getPbninfo().get(position).setContract(dy);
				list.get(requestCode).getPbninfo().get(position).setDeclarer(dyf);
				list.get(requestCode).getPbninfo().get(position).setResult(result);
			}
			// This refreshes only the adapter stored at the last click, which belongs to the page
			// that started the editor.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Always returns RESULT_OK; the "data" extra is added only when edit is non-null.
	 */
	private void back() {
		Intent intent = new Intent(context, OffLineResultActivity.class);
		if (edit != null) {
			intent.putExtra("data", edit);
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public class MyAdpter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<OffLinePbninfo> plist;

		public MyAdpter(Context context, ArrayList<OffLinePbninfo> list) {
			mInflater = LayoutInflater.from(context);
			plist = list;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getCount() {
			// A null board list gives zero rows.
			return plist != null ? plist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// No item objects or ids are exposed; the click handler reads boards straight from
			// list by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OffLinePbninfo data = plist.get(position);
			ViewHolder holder = new ViewHolder();
			// Each call inflates a fresh row, so the passed convertView is not reused.
			convertView = mInflater.inflate(R.layout.item_offline_result, null);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_pbn = (TextView) convertView.findViewById(R.id.tv_pbn);
			holder.tv_dyf = (TextView) convertView.findViewById(R.id.tv_dyf);
			holder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
			holder.tv_first = (TextView) convertView.findViewById(R.id.tv_first);
			holder.tv_first_img = (TextView) convertView.findViewById(R.id.tv_first_img);
			holder.tv_dy = (TextView) convertView.findViewById(R.id.tv_dy);
			holder.tv_dy_img = (TextView) convertView.findViewById(R.id.tv_dy_img);
			convertView.setTag(holder);
			holder.tv_num.setText("" + data.getNo());
			holder.tv_pbn.setText(data.getVul());
			holder.tv_dyf.setText(data.getDeclarer());
			holder.tv_result.setText(data.getResult());
			holder.tv_first.setText(data.getOpen());
			// The contract is uppercased, and "XX" is tested before "X" because "XX" also contains
			// "X". The marker image is shown and the marker removed, and the rest names the asset,
			// so "3nx" becomes "3NX", loads X.png, then loads 3N.png. A null contract clears the
			// image.
			if (data.getContract() != null) {
				String dy = data.getContract().toUpperCase();
				if (dy.contains("XX")) {
					holder.tv_dy_img.setVisibility(View.VISIBLE);
					SysUtil.getAssetsBitmap(context, "XX.png", holder.tv_dy_img);
					dy = dy.replace("XX", "");
				} else if (dy.contains("X")) {
					holder.tv_dy_img.setVisibility(View.VISIBLE);
					SysUtil.getAssetsBitmap(context, "X.png", holder.tv_dy_img);
					dy = dy.replace("X", "");
				} else {
					holder.tv_dy_img.setVisibility(View.GONE);
				}
				SysUtil.getAssetsBitmap(context, dy + ".png", holder.tv_dy);
			} else {
				holder.tv_dy.setBackgroundDrawable(null);
			}
			// The first suit letter found, tested in the order C, H, D, S, picks the suit drawable
			// and is removed from the text, so "hk" shows the h drawable and "K". A null lead
			// leaves the suit view as it is.
			if (data.getOpen() != null) {
				String first = data.getOpen().toUpperCase();
				if (first.contains("C")) {
					holder.tv_first_img.setBackgroundResource(R.drawable.c);
					first = first.replace("C", "");
					holder.tv_first.setText(first);
				} else if (first.contains("H")) {
					holder.tv_first_img.setBackgroundResource(R.drawable.h);
					first = first.replace("H", "");
					holder.tv_first.setText(first);
				} else if (first.contains("D")) {
					holder.tv_first_img.setBackgroundResource(R.drawable.d);
					first = first.replace("D", "");
					holder.tv_first.setText(first);
				} else if (first.contains("S")) {
					holder.tv_first_img.setBackgroundResource(R.drawable.s);
					first = first.replace("S", "");
					holder.tv_first.setText(first);
				} else {
					holder.tv_first_img.setBackgroundDrawable(null);
					holder.tv_first.setText(first);
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds the text views of one board row and is attached to the row as its tag.
	 */
	public final class ViewHolder {
		public TextView tv_num;
		public TextView tv_pbn;
		public TextView tv_dyf;
		public TextView tv_result;
		public TextView tv_first;
		public TextView tv_first_img;
		public TextView tv_dy;
		public TextView tv_dy_img;
	}

}
