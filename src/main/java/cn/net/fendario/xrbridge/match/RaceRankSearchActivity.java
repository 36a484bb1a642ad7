/*
 * Searches a race ranking by nickname and lists the matches page by page. onSearch, or a name
 * saved on an earlier visit, starts getData, which sends the request on a worker thread. The
 * handler merges each reply into the shared week list and the paging flags page, scroll and
 * reclick, then refreshes MyAdapter. Scrolling to the end asks for the next page of the same name.
 * Tapping a row stores that name before the native match record opens, so a later onCreate can run
 * the search again.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RaceRank;
import cn.net.fendario.xrbridge.entity.RespRaceRank;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.friend.FriendsInfoActivity;
import cn.net.fendario.xrbridge.util.AuthUtil;
import cn.net.fendario.xrbridge.util.DialogUtil;
import cn.net.fendario.xrbridge.util.HandlerUtil;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.util.SysUtil;

import com.baidu.mobstat.StatService;
import com.caltario.file.SharedPreferencesUtil;
import com.caltario.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RaceRankSearchActivity extends Activity {
    private Context context;
    private EditText et_search;
    private int racetype, uid;
    private ListView listView;
    private TextView tv_search_null;
    private String sessionid;
    private MyAdapter adapter;
    /**
     * Index of the next page to request; zero means the next reply starts a fresh result list.
     */
    private int page = 0;
    /**
     * scroll allows one more page load from the scroll listener and is cleared while that load is
     * pending; reclick is false while a first-page request is in flight, which blocks onSearch.
     */
    private boolean scroll = true, reclick = true;
    /**
     * urlmod is the avatar base URL taken from the first page; oldName is the name of the current
     * search and is reused for its later pages.
     */
    private String urlmod, oldName;
    private Dialog waitDialog;
    /**
     * Page size reported by the first page; a later page with fewer rows than this ends the
     * paging.
     */
    private int size;
    private ArrayList<RaceRank> week;
    /**
     * Bumped for every new search and copied into each request's Message.arg2, so replies are
     * matched to the search that sent them.
     */
    private int searchId;
    /**
     * Runs on the main thread for every reply from getData and drops one to an earlier search.
     * Otherwise it always closes the loading dialog and re-enables onSearch, including after
     * failures.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg2 != searchId) {
                return;
            }
            DialogUtil.dismissDialog(waitDialog);
            reclick = true;
            if (msg.arg1 == 0) {
                RespRaceRank resp = (RespRaceRank) msg.obj;
                // "0000" means success and "9998" logs the user out; any other code is handled
                // like a connection failure.
                if ("0000".equals(resp.getRcode())) {
                    // First page: replace the list. For example, with size 20 a page of 15 rows
                    // means nothing more, so scroll is turned off, while 20 rows leaves it on.
                    if (page == 0) {
                        week = resp.getThisweek();
                        urlmod = resp.getUrl();
                        if (week != null && week.size() > 0) {
                            page++;
                            size = resp.getSize();
                            if (week.size() < size) {
                                scroll = false;
                            } else {
                                scroll = true;
                            }
                            tv_search_null.setVisibility(View.GONE);
                        } else {
                            // An empty first page shows the not-found text and leaves page at 0,
                            // so scrolling cannot load more.
                            tv_search_null.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Later pages are appended: a page of at least size rows keeps loading
                        // enabled, and a short or missing page stops it, yet page still advances.
                        if (resp.getThisweek() != null && resp.getThisweek().size() >= size) {
                            scroll = true;
                        } else {
                            scroll = false;
                        }
                        if (resp.getThisweek() != null) {
                            week.addAll(resp.getThisweek());
                        }
                        page++;
                    }
                } else if ("9998".equals(resp.getRcode())) {
                    AuthUtil.loginOut(context);
                } else {
                    // On failure scroll is switched back on, so the next scroll gesture asks for
                    // the same page again.
                    scroll = true;
                    Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
                }
            } else {
                scroll = true;
                Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_LONG).show();
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_race_rank_search);
        StatService.setSessionTimeOut(600);
        context = this;
        TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
        txtTitle.setText("搜索");
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search_null = (TextView) findViewById(R.id.tv_search_null);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);

        // Loads the next page when a touch scroll starts while the last row is on screen.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // lastItem equals getCount only when the final row is visible; clearing scroll
                // before the call keeps repeated gestures from requesting the same page twice.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && lastItem == adapter.getCount()) {
                    if (week != null && week.size() > 0 && scroll) {
                        scroll = false;
                        getData(oldName, false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
            }
        });
        uid = SharedPreferencesUtil.loadInt(this, "uid");
        sessionid = SharedPreferencesUtil.loadString(this, "sessionid");
        racetype = getIntent().getIntExtra("racetype", 0);
        // A name saved by onMatch is used once: it is deleted at once and searched again as a new
        // search.
        String oldName = SharedPreferencesUtil.loadString(this, uid + "searchname");
        if (!StringUtil.isEmptyOrNull(oldName)) {
            SharedPreferencesUtil.DeleteData(context, uid + "searchname");
            getData(oldName, true);
        }
    }

    /**
     * Trims and lower-cases the typed nickname and starts a new search; fast double clicks and
     * clicks during a pending first-page request are ignored.
     */
    public void onSearch(View v) {
        if (!SysUtil.isFastDoubleClick()) {
            String uname = et_search.getText().toString().trim();
            if (StringUtil.isEmptyOrNull(uname)) {
                SysUtil.showMsg(context, "请输入昵称！");
            } else if (reclick) {
                getData(uname.toLowerCase(), true);
            }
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

    /**
     * Sends one ranking request off the main thread. With newName true it resets the name, list
     * and page and starts a new searchId, so replies to older searches are dropped. With false it
     * fetches the next page of oldName.
     */
    private void getData(final String uname, boolean newName) {
        try {
            if (NetUtil.checkNet(this)) {
                if (newName) {
                    oldName = uname;
                    // Clearing week empties the visible list at once, since getCount returns 0 for
                    // null.
                    week = null;
                    page = 0;
                    searchId++;
                }
                final int request = searchId;
                // Only first-page loads show the loading dialog and lock onSearch; the handler
                // closes the dialog and unlocks onSearch.
                if (page == 0) {
                    reclick = false;
                    waitDialog = DialogUtil.createLoadingDialog(context);
                    waitDialog.show();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msgs = new Message();
                        // The reply is tagged with its search id before anything can fail, so
                        // success and error messages both carry it.
                        msgs.arg2 = request;
                        try {
                            Map<String, Object> bodyMap = new HashMap<String, Object>();
                            bodyMap.put("uid", uid);
                            bodyMap.put("sessionid", sessionid);
                            bodyMap.put("racetype", racetype);
                            bodyMap.put("page", page);
                            bodyMap.put("uname", uname);
                            String msg = InterfaceUtil.sendRequest(context, "pkrace/ranksearch", bodyMap);
                            RespRaceRank resp = JsonUtil.deserializeObject(msg, RespRaceRank.class, null);
                            msgs.arg1 = 0;
                            msgs.obj = resp;
                            handler.sendMessage(msgs);
                        } catch (Exception e) {
                            // arg1 of -1 makes the handler show the connection error.
                            msgs.arg1 = -1;
                            handler.sendMessage(msgs);
                            FaultCollectUtil.regAndSendErrRec(context, e);
                        }
                    }
                }).start();
            } else {
                // With no network nothing is sent, and scroll is turned back on so a later gesture
                // can retry.
                scroll = true;
            }
        } catch (Exception e) {
            FaultCollectUtil.regAndSendErrRec(context, e);
        }
    }

    /**
     * Opens the tapped player's profile unless it is the current user.
     */
    private void onImg(int fid) {
        if (fid != uid) {
            Intent it = new Intent(context, FriendsInfoActivity.class);
            it.putExtra("fid", fid);
            startActivity(it);
        }
    }

    /**
     * Saves the current search name under a per-user key for onCreate, loads the native library,
     * passes the race record to it and opens the native screen; failures are only printed.
     */
    private void onMatch(int raceid, int fid) {
        try {
            SharedPreferencesUtil.saveString(context, uid + "searchname", oldName);
            System.loadLibrary("cocos2dcpp");
            MyjniHelper.pkRaceRecord(uid, sessionid, raceid, fid, 7, "历史PK场");
            Intent intent = new Intent(context, XRBridge.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HandlerUtil.stopHandler(handler);
    }

    public void toBack(View v) {
        finish();
    }

    /**
     * Rows are read straight from the activity's week list, so they change whenever the handler
     * replaces or extends it and calls notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return week != null ? week.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return week.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RaceRank rank = week.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // 获得item_race_rank.xml的View
                convertView = mInflater.inflate(R.layout.item_race_rank, null);
                // 获得控件对象
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                holder.tv_name.setText(rank.getName());
                holder.tv_rank.setText("NO·" + rank.getRank());
                // Race types below 3 show both score and number of races; other types show only
                // getRnum.
                if (racetype < 3) {
                    holder.tv_score.setText("场分：" + rank.getScore() + "　场次：" + rank.getRnum());
                } else {
                    holder.tv_score.setText(rank.getRnum());
                }

                // The avatar URL is the first page's base URL with the player's uid and lut added
                // as query parameters.
                String url = urlmod + "?uid=" + rank.getUid() + "&lut=" + rank.getLut();
                ImageCacheMgr.getInstance().loadImage(url, holder.img, 20);

                // Click listeners are set on every bind because a reused row view may now show a
                // different rank.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onImg(rank.getUid());
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMatch(rank.getRarrid(), rank.getUid());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    class ViewHolder {
        public ImageView img;
        public TextView tv_name, tv_score, tv_rank;
    }
}
