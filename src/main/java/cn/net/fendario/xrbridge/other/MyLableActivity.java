/*
 * Lets the user pick preset tags and type custom ones for a deal, then saves them with the deal as
 * a favourite. Preset tags sit in mTagLayout and toggle on tap; each chosen or typed tag gets a
 * TagItem in mAddTags and a view in mAddTagLayout at the same index, and both are changed
 * together. When collectState is 1 the saved tags are fetched first from history/dealcollect; the
 * load flag blocks editing and saving until that fetch succeeds, and is set at once otherwise.
 * Saving posts the tags joined by ";" to history/setdealcollect on a background thread, and
 * handler acts on each reply on the main thread.
 */
package cn.net.fendario.xrbridge.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespDealcollect;
import cn.net.fendario.xrbridge.entity.RespRcodeMsg;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;
import cn.net.fendario.xrbridge.view.BottomWxShareDialog;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyLableActivity extends Activity {

	private Context context;
	
	/**
	 * False until existing tags are loaded, or when none need loading; the tap, keyboard and save
	 * handlers return early while it is false, and it stays false if the fetch fails.
	 */
	private boolean load;
	/**
	 * 点击时禁用
	 */
	private boolean clickable = true;

	/**
	 * From the intent, 0 if absent; sent with both requests.
	 */
	public int dealid;// 交易ID
	public int collectState;// 交易收藏标记 0:未收藏,1:收藏

	private Dialog waitdialog;
	private int uid = 0;
	private String sessionid;

	FlowLayout mTagLayout;
	FlowLayout mAddTagLayout;
	EditText mEditText;
	
	/**
	 * Preset tags; a preset's array index is stored in TagItem.idx to find its view in mTagLayout.
	 */
	String[] mTextStr = {"坐庄",
			"防守", "叫牌", "挤牌"
	};

	/**
	 * Chosen tags in display order; index i matches child i of mAddTagLayout.
	 */
	private ArrayList<TagItem> mAddTags = new ArrayList<TagItem>();

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lable);
		
		((TextView) findViewById(R.id.tv_headTitle)).setText("编辑标签");

		((Button) findViewById(R.id.btn_right)).setText("收藏");
		context = this;
		uid = SharedPreferencesUtil.loadInt(context, "uid");
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");

		Intent intent = getIntent();
		collectState = intent.getIntExtra("collectState", 0);
		dealid = intent.getIntExtra("dealid", 0);

		mTagLayout = (FlowLayout) findViewById(R.id.tag_layout);
		mAddTagLayout = (FlowLayout) findViewById(R.id.addtag_layout);
		mEditText = (EditText) findViewById(R.id.add_edit);

			mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (!load) {
						return false;
					}
					// Done on the keyboard adds the trimmed text as a custom tag unless a tag with
					// that text already exists, and clears the field either way.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						String text = mEditText.getEditableText()
								.toString().trim();
						if (text.length() > 0) {
							if (idxTextTag(text) < 0) {
								doAddText(text, true, -1);
							}
							mEditText.setText("");
						}
						return true;
					}
					return false;
				}
			});

		initLayout();
		if (collectState == 1) {
			getDealcollect();
		} else {
			load = true;
		}
	}

	protected int idxTextTag(String text) {
		// Linear search by exact text; returns the index in mAddTags, or -1, which callers use to
		// avoid duplicates.
		int mTagCnt = mAddTags.size();
		TagItem item;
		for (int idx = 0; idx < mTagCnt; idx++) {
			item = mAddTags.get(idx);
			if (text.equals(item.tagText)) {
				return idx;
			}
		}
		return -1;
	}

	private void initLayout() {
		for (int i = 0; i < mTextStr.length; i++) {
			final int pos = i;
			final TextView text = (TextView) LayoutInflater.from(this)
					.inflate(R.layout.tag_text, mTagLayout, false);
			text.setText(mTextStr[i]);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (!load) {
						return;
					}
					// Focusability doubles as the selected flag: a tap flips it, then adds or
					// removes the tag to match.
					text.setFocusable(!text.isFocusable());
					// Clears the x marker and focus from every added tag before the change.
					doResetAddTagsStatus();
					if (text.isFocusable()) {
						boolean bResult = doAddText(mTextStr[pos], false, pos);
						text.setFocusableInTouchMode(bResult);
						text.requestFocus();
					} else {
						doDelText(mTextStr[pos]);
					}
				}
			});
			mTagLayout.addView(text);

		}
	}

	/**
	 * 删除TAG标签
	 * 
	 * @param string
	 */
	protected void doDelText(String string) {
		// Removes the first tag with this text from mAddTags and mAddTagLayout at the same index,
		// keeping the two aligned; a tag that came from a preset also unselects that preset's
		// view.
		int mTagCnt = mAddTags.size();
		TagItem item;
		mEditText.setVisibility(View.VISIBLE);
		for (int idx = 0; idx < mTagCnt; idx++) {
			item = mAddTags.get(idx);
			if (!string.equals(item.tagText)) {
				continue;
			}
			mAddTagLayout.removeViewAt(idx);
			mAddTags.remove(idx);
			// Custom tags have idx -1 and no preset view to reset.
			if (!item.tagCustomEdit) {
				mTagLayout.getChildAt(item.idx).setFocusable(false);
				mTagLayout.getChildAt(item.idx).setFocusableInTouchMode(false);
			}
			break;
		}
	}

	private String getTagStr() {
		// Joins tags, each followed by ";": for example 坐庄 and abc give "坐庄;abc;". With no tags it
		// returns null instead of an empty string.
		String str = "";
		int mTagCnt = mAddTags.size();
		TagItem item;
		mEditText.setVisibility(View.VISIBLE);
		for (int idx = 0; idx < mTagCnt; idx++) {
			item = mAddTags.get(idx);
			str += item.tagText + ";";
		}
		if ("".equals(str)) {
			str = null;
		}
		return str;
	}

	protected void doAddTagLayout(String str) {
		final TextView text = (TextView) LayoutInflater.from(this).inflate(
				R.layout.addtag_text, mAddTagLayout, false);
		text.setText(str);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (text.isFocusable()) {
					mAddTagLayout.removeView(text);
					mEditText.setVisibility(View.GONE);
				} else {
					text.setFocusableInTouchMode(true);
					text.requestFocus();
				}
			}
		});
		mAddTagLayout.addView(text, 0);
	}

	/**
	 * 新增标签
	 * 
	 * @param str
	 */
	private boolean doAddText(final String str, boolean bCustom, int idx) {

		// If the text is already a tag, for example typed earlier, it is relinked to the preset at
		// idx and marked non-custom, so unselecting the preset later removes it; no second view is
		// made.
		int tempIdx = idxTextTag(str);
		TagItem item;
		final TextView view;
		if (tempIdx >= 0) {
			item = mAddTags.get(tempIdx);
			item.tagCustomEdit = false;
			item.idx = idx;
		} else {
			int tagCnt = mAddTags.size();
			item = new TagItem();
			item.tagText = str;
			item.tagCustomEdit = bCustom;
			item.idx = idx;
			mAddTags.add(item);

			view = (TextView) LayoutInflater.from(this).inflate(
					R.layout.addtag_text, mAddTagLayout, false);
			item.mView = view;
			
			view.setText(str);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// First tap marks the tag with an appended x and focuses it; a tap while
					// focused deletes it.
					if (view.isFocusable()) {
						doDelText(str);
					} else {
						doResetAddTagsStatus(); // 复位Add TAG 状态
						view.setText(view.getText() + "x");
						view.setFocusableInTouchMode(true);
						view.requestFocus();
					}
				}
			});
			// Added at the list's old size, the same index the item took in mAddTags.
			mAddTagLayout.addView(view, tagCnt);
			tagCnt = tagCnt + 1;
		}
		// Always returns true, so a preset's touch focus is always enabled after adding.
		return true;
	}

	protected void doResetAddTagsStatus() {
		// Restores every added tag's text from tagText, which drops an x marker, and clears its
		// focus.
		int cnt = mAddTags.size();
		TagItem item;
		for (int i = 0; i < cnt; i++) {
			item = mAddTags.get(i);
			item.mView.setFocusable(false);
			item.mView.setFocusableInTouchMode(false);
			item.mView.setText(item.tagText);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog(waitdialog);
			// clickable is reset on every reply so another save can be tried.
			clickable = true;
			switch (msg.what) {
			// -1 covers server error codes and exceptions (obj null), both passed to
			// InterfaceUtil.defaultResultCode.
			case -1:
				InterfaceUtil.defaultResultCode(context, (String) msg.obj);
				break;
			case 0:
				RespDealcollect resp = (RespDealcollect) msg.obj;
				String tags = resp.getTags();
				if (!StringUtil.isEmptyOrNull(tags)) {
					// Splitting on ";" matches the format built by getTagStr; empty pieces and
					// tags already present are skipped.
					String[] tag = tags.split(";");
					for (String text : tag) {
						if (!StringUtil.isEmptyOrNull(text)) {
							if (idxTextTag(text) < 0) {
								doAddText(text, true, -1);
							}
						}
					}
				}
				// Editing is enabled only after a successful load.
				load = true;
				break;
			case 1:
				// On a successful save the collect notice is sent with state 1 and the screen
				// closes.
				BottomWxShareDialog.getCollectNotice(1, dealid);
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void OnRight(View view) {
		if (load) {
			setDealcollect();
		}
	}

	public void setDealcollect() {
		try {
			// Skips the save on a fast double tap, while a request is in flight, or with no
			// network.
			if (SysUtil.isFastDoubleClick() || (!clickable)
					|| (!NetUtil.checkNet(this)))
				return;
			clickable = false;
			waitdialog = DialogUtil.createLoadingDialog(context);
			waitdialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("dealid", dealid);
						bodyMap.put("collect", 1);
						bodyMap.put("tags", getTagStr());
						String msg = InterfaceUtil.sendRequest(context,
								"history/setdealcollect", bodyMap);
						RespRcodeMsg resp = JsonUtil.deserializeObject(msg,
								RespRcodeMsg.class, null);

						// rcode is compared as the string "0000" here; "9945" carries a message to
						// show, and any other code goes to what -1.
						if ("0000".equals(resp.getRcode())) {
							handler.sendMessage(handler.obtainMessage(1,
									resp.getRcode()));
						} else if ("9945".equals(resp.getRcode())) {
							handler.sendMessage(handler.obtainMessage(2, ""
									+ resp.getMsg()));
						} else {
							handler.sendMessage(handler.obtainMessage(-1,
									resp.getRcode()));
						}
					} catch (Exception e) {
						handler.sendMessage(handler
								.obtainMessage(-1, null));
						FaultCollectUtil.regAndSendErrRec(context, e);
					}

				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getDealcollect() {
		try {

			if (!NetUtil.checkNet(this))
				return;
			// Blocks saving until this fetch's reply arrives.
			clickable = false;
			waitdialog = DialogUtil.createLoadingDialog(context);
			waitdialog.show();
			
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, Object> bodyMap = new HashMap<String, Object>();
						bodyMap.put("uid", uid);
						bodyMap.put("sessionid", sessionid);
						bodyMap.put("dealid", dealid);
						String msg = InterfaceUtil.sendRequest(context,
								"history/dealcollect", bodyMap);
						RespDealcollect resp = JsonUtil.deserializeObject(msg,
								RespDealcollect.class, null);

						if ("0000".equals(resp.getRcode())) {
							handler.sendMessage(handler.obtainMessage(0, resp));
						} else {
							handler.sendMessage(handler.obtainMessage(-1,
									resp.getRcode()));
						}

					} catch (Exception e) {
						handler.sendMessage(handler
								.obtainMessage(-1, null));
						FaultCollectUtil.regAndSendErrRec(context, e);
					}

				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void toBack(View view) {
		finish();
	}
}
