/*
 * Shows a user's card-record archive as ten paged lists, one per record category, chosen by the
 * type index 0 to 9. A RadioGroup of ten buttons and a ViewPager with a blank guard page at each
 * end stay in step. Checking a button sets type, slides an indicator and moves the pager, and
 * selecting a page clicks the matching button. The first visit to a tab, and each drag that starts
 * while its footer row is visible, calls getDatas. getDatas fetches the next page on a worker
 * thread and hands the reply to a main-thread Handler, which merges it into that tab's list and
 * advances or closes its page counter. Item clicks either open another activity or pass ids to a
 * native scene through MyjniHelper before starting XRBridge.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RespCardRecord;
import cn.net.fendario.xrbridge.entity.RespCardRecord.Record;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.match.ChampionshipMatchActivity;
import cn.net.fendario.xrbridge.match.OffLineResultFinalActivity;
import cn.net.fendario.xrbridge.match.RaceRankMoreActivity;
import cn.net.fendario.xrbridge.myself.cardrecord.ChampionAdapter;
import cn.net.fendario.xrbridge.myself.cardrecord.DoubleIMpAdapter;
import cn.net.fendario.xrbridge.myself.cardrecord.DoubleMpAdapter;
import cn.net.fendario.xrbridge.myself.cardrecord.FriendPkAdapter;
import cn.net.fendario.xrbridge.myself.cardrecord.GroupAdapter;
import cn.net.fendario.xrbridge.myself.cardrecord.OmAdapter;
import cn.net.fendario.xrbridge.myself.cardrecord.PeopleAdapter;
import cn.net.fendario.xrbridge.myself.cardrecord.SaycAdapter;
import cn.net.fendario.xrbridge.myself.cardrecord.StoreAdapter;
import cn.net.fendario.xrbridge.util.InterfaceUtil;
import cn.net.fendario.xrbridge.util.JsonUtil;
import cn.net.fendario.xrbridge.util.NetUtil;
import cn.net.fendario.xrbridge.view.SliderDeleteListView;

import com.caltario.file.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own RadioGroup listener. The button handler, the scroll listeners and the
 * Handler in getDatas all run on the main thread and share type, loading and footerView; only the
 * request thread runs elsewhere.
 */
public class MyCardCollectActivity extends Activity implements RadioGroup.OnCheckedChangeListener  {
	
	/**
	 * True from the moment a request thread starts until its Handler message is handled. While it
	 * is set, scroll listeners start no other fetch and onCheckedChanged applies its btn7/btn8
	 * guard. A single flag covers all tabs, so one request at a time in total.
	 */
	private boolean loading = false;
	
	private int type = 0;// 当前类型，0:商店，1:冠军赛，2:好友PK，3:个人赛，4:分组比赛，5:线下赛，6:打牌比赛，7:每日双人赛(mp)，8:每日双人赛(imp)，9:SAYC
	
	/**
	 * All ten adapters stay null until their tab's first setListViewData call; the scroll
	 * listeners call getCount on them.
	 */
	public StoreAdapter storeadapter;
	public ChampionAdapter cadapter;
	private FriendPkAdapter fadapter;
	private PeopleAdapter padapter;
	private GroupAdapter gadapter;
	private OmAdapter omadapter;
	private PkRaceAdapter pkradapter;
	private DoubleMpAdapter dadapter;
	private DoubleIMpAdapter diadapter;
	private SaycAdapter saycadapter;
	
	/**
	 * Next page to request for each tab. 0 means nothing loaded yet, and that is what makes
	 * onCheckedChanged start the first fetch. Each full page adds one, and -1 means there is
	 * nothing more to fetch. Example: with a page size of 20, a first reply of 20 records moves 0
	 * to 1, then a reply of 7 sets -1.
	 */
	public int storePage ;
	public int cmPage ;
	public int pkPage ;
	public int pPage ;
	public int gmPage ;
	public int omPage ;
	public int pkrPage ;
	public int mpPage ;
	public int impPage ;
	public int saycPage ;
	
	private Context context;
	
	/**
	 * Accumulated records per tab. Each list is given to its adapter once in setListViewData and
	 * afterwards only grows through addAll in the Handler, followed by notifyDataSetChanged.
	 */
	public ArrayList<Record> impDatas;
	public ArrayList<Record> storeDatas;
	public ArrayList<Record> mpDatas;
	public ArrayList<Record> gmDatas;
	public ArrayList<Record> omDatas;
	public ArrayList<Record> pkrDatas;
	public ArrayList<Record> pkDatas;
	public ArrayList<Record> cmDatas;
	public ArrayList<Record> pDatas;
	public ArrayList<Record> saycDatas;
	
	
	/**
	 * sessionid and uid are read from shared preferences in onCreate and sent with every request
	 * and every native jump.
	 */
	protected String sessionid;// 会话ID
	protected int uid;

	/**
	 * Footer of the tab on screen. onCheckedChanged points it at footerViews[type], and the scroll
	 * listeners make it visible when they start a fetch.
	 */
	public View footerView;
	/**
	 * One loading footer per tab, indexed by type. This lets the Handler hide the footer of the
	 * tab that made the request even after the user has switched tabs.
	 */
	private View[] footerViews = new View[10];

	private RadioGroup mRadioGroup;
	private HorizontalScrollView mHorizontalScrollView;
	private RadioButton btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9;
	private ImageView imgview;
	/**
	 * Used as the start x of the next indicator animation, then moved to the new button's offset
	 * after each switch.
	 */
	private float mCurrentCheckedRadioLeft;//当前被选中的RadioButton距离左侧的距离
	
	private SliderDeleteListView lv_store;
	private SliderDeleteListView lv_cm;
	private SliderDeleteListView lv_pk;
	private SliderDeleteListView lv_p;
	private SliderDeleteListView lv_gm;
	private SliderDeleteListView lv_om;
	private SliderDeleteListView lv_pkr;
	private SliderDeleteListView lv_mp;
	private SliderDeleteListView lv_imp;
	private SliderDeleteListView lv_sayc;

	private ViewPager viewPager;
	/**
	 * Twelve prebuilt pages: blank guards at 0 and 11, and tab pages 1 to 10, where page n shows
	 * type n-1.
	 */
	private ArrayList<View> mViews;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView; Android rejects the request
		// afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycard_collect);
		((TextView)findViewById(R.id.tv_headTitle)).setText("我的牌例档案");
		context = MyCardCollectActivity.this;
		uid = SharedPreferencesUtil.loadInt(context, "uid" );
		sessionid = SharedPreferencesUtil.loadString(context, "sessionid");

		
		// The lists are created before any view or listener, so setListViewData and the Handler
		// never meet a null list.
		impDatas = new ArrayList<Record>();
		storeDatas = new ArrayList<Record>();
		mpDatas= new ArrayList<Record>();
		gmDatas = new ArrayList<Record>();
		omDatas = new ArrayList<Record>();
		pkrDatas = new ArrayList<Record>();
		pkDatas = new ArrayList<Record>();
		cmDatas = new ArrayList<Record>();
		pDatas = new ArrayList<Record>();
		saycDatas = new ArrayList<Record>();
		
		// Order matters. iniController finds the group, buttons and pager, which iniListener
		// needs. iniVariable builds the pages and list views, which initEvent then wires, and it
		// installs the pager adapter last.
		iniController();
		iniListener();
		iniVariable() ;
		initEvent();
		
		// Checking btn0 fires onCheckedChanged with type 0. Because storePage is still 0, that
		// attaches the store adapter and starts the first fetch, so this line must follow every
		// init step above.
		btn0.setChecked(true);
		// Skips the blank guard page 0 so the store page is shown first.
		viewPager.setCurrentItem( 1 ) ;
		// Seeds the indicator's start position with btn0's offset for the next tab switch.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		
	}
	
	
	
	/**
	 * Inflates all twelve pages up front and keeps them in mViews. It then finds each tab's list
	 * view, gives each list its own footer, and only then installs the pager adapter that serves
	 * these views.
	 */
	private void iniVariable() {
		mViews = new ArrayList<View>();
		LayoutInflater mLi = getLayoutInflater();	
		View view0 = mLi.inflate(R.layout.activity_startpage, null);
		View view1 = mLi.inflate(R.layout.mycard_store_match, null);
		View view2 = mLi.inflate(R.layout.mycard_champion_match, null);
		View view3 = mLi.inflate(R.layout.mycard_friend_pk, null);
		View view4 = mLi.inflate(R.layout.mycard_people, null);
		View view5 = mLi.inflate(R.layout.mycard_group_match, null);
		View view6 = mLi.inflate(R.layout.mycard_om, null);
		View view7 = mLi.inflate(R.layout.mycard_pk_race, null);
		View view8 = mLi.inflate(R.layout.mycard_double_mp, null);
		View view9 = mLi.inflate(R.layout.mycard_double_imp, null);
		// Page 10, the SAYC tab, reuses the double-mp layout; that is why lv_sayc below is looked
		// up with the lv_mp id inside view10.
		View view10 = mLi.inflate(R.layout.mycard_double_mp, null);
		View view11 = mLi.inflate(R.layout.activity_startpage, null);
		mViews.add(view0);//增加一个空白view用来将实际开始位置滑到1
		mViews.add(view1);
		mViews.add(view2);
		mViews.add(view3);
		mViews.add(view4);
		mViews.add(view5);
		mViews.add(view6);
		mViews.add(view7);
		mViews.add(view8);
		mViews.add(view9);
		mViews.add(view10);
		mViews.add(view11);//增加一个空白view，滑到此处时回到最后一页
		
		lv_store = (SliderDeleteListView) view1.findViewById(R.id.lv_store);
		lv_cm = (SliderDeleteListView) view2.findViewById(R.id.lv_cm);
		lv_pk = (SliderDeleteListView) view3.findViewById(R.id.lv_pk);
		lv_p = (SliderDeleteListView) view4.findViewById(R.id.lv_p);
		lv_gm = (SliderDeleteListView) view5.findViewById(R.id.lv_gm);
		lv_om = (SliderDeleteListView) view6.findViewById(R.id.lv_om);
		lv_pkr = (SliderDeleteListView) view7.findViewById(R.id.lv_pkr);
		lv_mp = (SliderDeleteListView) view8.findViewById(R.id.lv_mp);
		lv_imp = (SliderDeleteListView) view9.findViewById(R.id.lv_imp);
		lv_sayc = (SliderDeleteListView) view10.findViewById(R.id.lv_mp);
		
		
		// The store footer also becomes the initial footerView, matching the start on type 0.
		footerView = newFooterView(mLi, 0);
		lv_store.addFooterView(footerView);
		lv_store.setShowDel(false);
		lv_cm.addFooterView(newFooterView(mLi, 1));
		lv_cm.setShowDel(false);
		lv_pk.addFooterView(newFooterView(mLi, 2));
		lv_pk.setShowDel(false);
		lv_p.addFooterView(newFooterView(mLi, 3));
		lv_p.setShowDel(false);
		lv_gm.addFooterView(newFooterView(mLi, 4));
		lv_gm.setShowDel(false);
		lv_om.addFooterView(newFooterView(mLi, 5));
		lv_om.setShowDel(false);
		lv_pkr.addFooterView(newFooterView(mLi, 6));
		lv_pkr.setShowDel(false);
		lv_mp.addFooterView(newFooterView(mLi, 7));
		lv_mp.setShowDel(false);
		lv_imp.addFooterView(newFooterView(mLi, 8));
		lv_imp.setShowDel(false);
		lv_sayc.addFooterView(newFooterView(mLi, 9));
		lv_sayc.setShowDel(false);
		viewPager.setAdapter(new MyPagerAdapter());
	}


	/**
	 * Inflates a loading footer, records it in footerViews at index t and returns it for
	 * addFooterView. t must be a tab index from 0 to 9, or the array store throws.
	 */
	private View newFooterView(LayoutInflater mLi, int t) {
		footerViews[t] = mLi.inflate(R.layout.loading_foot, null);
		return footerViews[t];
	}

	/**
	 * For the tab in type, attaches an adapter over that tab's list on the first call, and
	 * afterwards only calls notifyDataSetChanged. It reads the type field, so the Handler sets
	 * type to the requesting tab before calling it. A type outside 0 to 9 does nothing.
	 */
	private void setListViewData() {
		if (type == 0 ) {
			
			if (storeadapter == null) {
				
				storeadapter = new StoreAdapter(MyCardCollectActivity.this,storeDatas);
				lv_store.setAdapter(storeadapter);
				
			} else {
				storeadapter.notifyDataSetChanged();
			}
		} else if (type == 1) {// 冠军赛
			if (cadapter == null) {
				
				cadapter = new ChampionAdapter(MyCardCollectActivity.this,cmDatas);
				lv_cm.setAdapter(cadapter);
				
			} else {
				cadapter.notifyDataSetChanged();
			}
		} else if (type == 2) {// 好友PK
			if (fadapter == null) {
				
				fadapter = new FriendPkAdapter(MyCardCollectActivity.this,pkDatas);
				lv_pk.setAdapter(fadapter);
			} else {
				fadapter.notifyDataSetChanged();
			}
		} else if (type == 3) {// 个人赛
			if (padapter == null) {
				padapter = new PeopleAdapter(MyCardCollectActivity.this,pDatas);
				lv_p.setAdapter(padapter);
			} else {
				padapter.notifyDataSetChanged();
			}
		} else if (type == 4) {// 打牌记录---分组比赛
			if (gadapter == null) {
				gadapter = new GroupAdapter(MyCardCollectActivity.this, gmDatas);
				lv_gm.setAdapter(gadapter);
			} else {
				gadapter.notifyDataSetChanged();
			}
		}else if(type == 5){//线下赛
			if(omadapter == null){
				omadapter = new OmAdapter(MyCardCollectActivity.this, omDatas);
				lv_om.setAdapter(omadapter);
			}else{
				omadapter.notifyDataSetChanged();
			}
		}else if(type == 6){//打牌记录--打牌比赛
			if(pkradapter == null){
				pkradapter = new PkRaceAdapter(MyCardCollectActivity.this, pkrDatas);
				lv_pkr.setAdapter(pkradapter);
				
			}else{
				pkradapter.notifyDataSetChanged();
			}
		}else if(type == 7){//每日双人赛(mp)
			if(dadapter == null){
				dadapter = new DoubleMpAdapter(MyCardCollectActivity.this, mpDatas);
				lv_mp.setAdapter(dadapter);
				
			}else{
				dadapter.notifyDataSetChanged();
			}
		}else if(type == 8){//每日双人赛(imp)
			if(diadapter == null){
				diadapter = new DoubleIMpAdapter(MyCardCollectActivity.this, impDatas);
				lv_imp.setAdapter(diadapter);
				
			}else{
				diadapter.notifyDataSetChanged();
			}
		}else if(type == 9){//SAYC
			if(saycadapter == null){
				saycadapter = new SaycAdapter(MyCardCollectActivity.this, saycDatas);
				lv_sayc.setAdapter(saycadapter);
				
			}else{
				saycadapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Installs, for each of the ten lists, a scroll listener that loads the next page and a click
	 * listener that opens the chosen record.
	 */
	private void initEvent() {
		
		lv_store.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// No fetch while any request is running or once this tab's pages are exhausted.
				if (!loading&&storePage != -1) {
					// lastItem is the index of the last visible row. It equals the adapter's count
					// only when the footer row, which follows the data rows, is on screen.
					// Example: 20 records with rows 12 to 20 visible gives 12 + 9 - 1 = 20, which
					// equals the count.
					if (lastItem == storeadapter.getCount()) {
						// The fetch starts only when the user begins a drag while the footer is
						// already showing; a fling that merely comes to rest on the footer does
						// not load by itself.
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							// footerView is the current tab's footer, set in onCheckedChanged; the
							// Handler hides it again through footerViews.
							footerView.setVisibility(View.VISIBLE);
							getDatas();
						} 
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Remembers the index of the last visible row for onScrollStateChanged.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

		});
		// Same trigger as the store list, gated by cmPage and cadapter. getDatas fetches for the
		// current type, which is this tab while its list is being scrolled.
		lv_cm.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading&&cmPage != -1) {
					if (lastItem == cadapter.getCount()) {
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							footerView.setVisibility(View.VISIBLE);
							getDatas();
						} 
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

		});
		// Friend-PK variant of the same trigger, gated by pkPage.
		lv_pk.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading&&pkPage != -1) {
					if (lastItem == fadapter.getCount()) {
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							footerView.setVisibility(View.VISIBLE);
							getDatas();
						} 
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

		});
		
		// Group-match variant, gated by gmPage.
		lv_gm.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading&&gmPage != -1) {
					if (lastItem == gadapter.getCount()) {
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							footerView.setVisibility(View.VISIBLE);
							getDatas();
						} 
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

		});
		// Race variant, gated by pkrPage.
		lv_pkr.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading&&pkrPage != -1) {
					if (lastItem == pkradapter.getCount()) {
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							footerView.setVisibility(View.VISIBLE);
							getDatas();
						} 
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

		});
		// Daily mp variant, gated by mpPage.
		lv_mp.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading&&mpPage != -1) {
					if (lastItem == dadapter.getCount()) {
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							footerView.setVisibility(View.VISIBLE);
							getDatas();
						} 
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

		});
		
		// Daily imp variant, gated by impPage.
		lv_imp.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading&&impPage != -1) {
					if (lastItem == diadapter.getCount()) {
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							footerView.setVisibility(View.VISIBLE);
							getDatas();
						} 
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

		});
		
		// Individual-match variant, gated by pPage.
		lv_p.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading&&pPage != -1) {
					if (lastItem == padapter.getCount()) {
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							footerView.setVisibility(View.VISIBLE);
							getDatas();
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

		});
		// Offline-match variant, gated by omPage.
		lv_om.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading&&omPage != -1) {
					if (lastItem == omadapter.getCount()) {
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							footerView.setVisibility(View.VISIBLE);
							getDatas();
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

		});
		// SAYC variant, gated by saycPage.
		lv_sayc.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			private int lastItem;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading&&saycPage != -1) {
					if (lastItem == saycadapter.getCount()) {
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							footerView.setVisibility(View.VISIBLE);
							getDatas();
						}
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
			
		});
		
		
		// Store records open in the native scene. The clicked record's matchtype and dealid go to
		// MyjniHelper, then XRBridge is started.
		lv_store.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				try {
					// Loads the native library before the JNI call; later loads of the same
					// library name in the process are ignored by System.loadLibrary.
					System.loadLibrary("cocos2dcpp"); 
					MyjniHelper.jumpDealLog( uid, sessionid, storeDatas.get(position).getMatchtype(), storeDatas.get(position).getDealid());
					
					startActivity(new Intent(MyCardCollectActivity.this,XRBridge.class));
				} catch (Exception e) {
					// Any exception from the lookup, the JNI call or the activity start is
					// reported through FaultCollectUtil, and the click is dropped.
					FaultCollectUtil.regAndSendErrRec(MyCardCollectActivity.this, e);
				}
				
			}
			
		});
		
		// Championship records open ChampionshipMatchActivity with the session, the record's name
		// as title and its cmid.
		lv_cm.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// The footer row's position equals the data size, so this return ignores clicks on
				// it.
				if (position >= cmDatas.size()) {
					return;
				}
				Intent intent = new Intent(
						MyCardCollectActivity.this,
						ChampionshipMatchActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("sessionid", sessionid);
				intent.putExtra("title",
						cmDatas.get(position).getName());
				intent.putExtra("cmid",
						cmDatas.get(position).getCmid());
				// look is 1 when the record's matchtype is 2, and 0 otherwise.
				intent.putExtra("look", cmDatas.get(position).getMatchtype()==2?1:0);
				startActivity(intent);
			}
			
		});
		
		lv_pk.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,long id) {
				try {
					System.loadLibrary("cocos2dcpp"); 
					// The final 4 equals getServerType's value for this tab (type 2).
					MyjniHelper.jumpGamePk(uid, sessionid,pkDatas.get(position).getPkid(),"好友PK",4);
					startActivity(new Intent(MyCardCollectActivity.this,XRBridge.class));
				} catch (Exception e) {
					FaultCollectUtil.regAndSendErrRec(MyCardCollectActivity.this, e);
					
				}
				
			}
			
		});
		
		lv_gm.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				try {
					System.loadLibrary("cocos2dcpp"); 
					// Passes the record's date and gmid; the trailing 3 equals getServerType's
					// value for type 4.
					MyjniHelper.jumpHisRecord( uid, sessionid,gmDatas.get(position).getDate(),gmDatas.get(position).getGmid(),3 );
					startActivity(new Intent(MyCardCollectActivity.this,XRBridge.class));
				} catch (Exception e) {
					FaultCollectUtil.regAndSendErrRec(MyCardCollectActivity.this, e);
				}
				
			}
			
		});
		lv_mp.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				try {
					System.loadLibrary("cocos2dcpp"); 
					// Passes 0 as the id together with the record's date; the trailing 2 equals
					// getServerType's value for type 7.
					MyjniHelper.jumpHisRecord( uid, sessionid,mpDatas.get(position).getDate(),0,2);
					startActivity(new Intent(MyCardCollectActivity.this,XRBridge.class));
				} catch (Exception e) {
					FaultCollectUtil.regAndSendErrRec(MyCardCollectActivity.this, e);
				}
				
			}
			
		});
		
		lv_imp.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				try {
					System.loadLibrary("cocos2dcpp");
					// Same call as the mp tab, but with 1, the server type for type 8. This
					// handler also writes the exception to the log before reporting it.
					MyjniHelper.jumpHisRecord(uid, sessionid, impDatas.get(position).getDate(), 0, 1);
					startActivity(new Intent(MyCardCollectActivity.this,XRBridge.class));
				} catch (Exception e) {
					Log.e("MyCardCollect", "进入每日双人赛(IMP)打牌界面异常", e);
					FaultCollectUtil.regAndSendErrRec(MyCardCollectActivity.this, e);
				}
			}
			
		});
		
		
		
		// Race records open RaceRankMoreActivity with the record's racetype, raceid and name.
		lv_pkr.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// As on the championship tab, a click on the footer row is ignored.
				if (position >= pkrDatas.size()) {
					return;
				}
				Intent intent = new Intent(MyCardCollectActivity.this, RaceRankMoreActivity.class);
				intent.putExtra("racetype", pkrDatas.get(position).getRacetype());
				intent.putExtra("raceid", pkrDatas.get(position).getRaceid());
				intent.putExtra("racename", pkrDatas.get(position).getName());
				MyCardCollectActivity.this.startActivity(intent);
			}
			
		});
		
		// Individual-match records pass only their matchid to the native scene.
		lv_p.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				try {
					System.loadLibrary("cocos2dcpp"); 
					MyjniHelper.jumpPeopleHistory( uid, sessionid,pDatas.get(position).getMatchid());
					startActivity(new Intent(MyCardCollectActivity.this,XRBridge.class));
					
				} catch (Exception e) {
					FaultCollectUtil.regAndSendErrRec(MyCardCollectActivity.this, e);
				}
			}
			
		});
		
		// Offline-match records open OffLineResultFinalActivity with the matchid and the name as
		// title; the native library is not loaded on this path.
		lv_om.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				try {
					Intent intent = new Intent(context, OffLineResultFinalActivity.class);
					intent.putExtra("matchid", omDatas.get(position).getMatchid());
					intent.putExtra("title",omDatas.get(position).getName() );
					MyCardCollectActivity.this.startActivity(intent);
				} catch (Exception e) {
					FaultCollectUtil.regAndSendErrRec(MyCardCollectActivity.this, e);
				}
				
			}
			
		});
		lv_sayc.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				try {
					System.loadLibrary("cocos2dcpp"); 
					// 51 equals getServerType's value for type 9.
					MyjniHelper.jumpHisRecord( uid, sessionid,saycDatas.get(position).getDate(),0,51);
					startActivity(new Intent(MyCardCollectActivity.this,XRBridge.class));
				} catch (Exception e) {
					FaultCollectUtil.regAndSendErrRec(MyCardCollectActivity.this, e);
				}
				
				
			}
			
		});
	}
	
	/**
	 * 从服务器端获取数据
	 */
	private void getDatas() {

		// Without a network nothing happens. loading stays false, and a footer already shown by a
		// scroll listener stays visible.
		if (NetUtil.checkNet(this)) {
		
			// Captures the tab that asked, so the reply is applied to that tab even if the user
			// switches tabs before it arrives.
			final int reqType = type;
			// Created here, on the main thread that runs onCheckedChanged and the scroll
			// listeners, so handleMessage runs there too and may touch lists, adapters and
			// footers.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					
					// Every reply, including errors and the no-more case, first hides the
					// requester's footer and clears loading.
					footerViews[reqType].setVisibility(View.GONE);
					loading = false;
					switch (msg.what) {
					
					// 没有更多数据
					case -1:
						break;
					// 执行出错
					case 1:
						// msg.obj holds the retry text set in the worker's catch block.
						Toast.makeText(MyCardCollectActivity.this,
								(String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					// 正常运行
					case 2:
						// Every category list is read from the reply, but only the one for reqType
						// is used; types 7, 8 and 9 all take the dt list.
						RespCardRecord res = (RespCardRecord) msg.obj;
						String code = res.getRcode();
						if ("0000".equals(code)) {
							ArrayList<Record> store = res.getDc();
							ArrayList<Record> cm = res.getCm();
							ArrayList<Record> pk = res.getPk();
							ArrayList<Record> gm = res.getGm();
							ArrayList<Record> dt = (ArrayList<Record>) res.getDt();
							ArrayList<Record> pkr = (ArrayList<Record>) res.getRace();
							ArrayList<Record> p = res.getPeo();
							ArrayList<Record> om = res.getOm();
							// size is the page size reported by the server; it tells a full page
							// from the last one.
							int size = res.getSize();
							// type is switched to reqType for the merge and setListViewData, then
							// set back to the tab on screen at the end.
							int curType = type;
							type = reqType;

							if (type == 0 ) {
								if (store != null && store.size() > 0) {
									
									// Merge rule, the same in every branch. An empty list takes
									// the whole batch. Then, if the list's first record matches
									// the batch's first record, the batch is skipped; otherwise it
									// is appended. Example: a first page of 20 fills the empty
									// list, the check then matches and skips it; a later page
									// whose first record differs is appended.
									if (storeDatas.size() == 0) {
										storeDatas.addAll(store);
							        }
									
									if (storeDatas.size() > 0&&storeDatas.get(0).getDealid()==store.get(0).getDealid()) {
										
										
									}else{
										storeDatas.addAll(store);
									}

									// A batch shorter than the page size is the last one: 20 of 20
									// moves to the next page, while 7 of 20 sets -1.
									if (store.size() < size) {
										storePage = -1;
									} else {
										storePage++;
									}
								} else {
									// A null or empty batch also ends paging for this tab.
									storePage = -1;
								}
								// Stores the new value in shared preferences under the counter's
								// name followed by uid.
								SharedPreferencesUtil.saveInt(MyCardCollectActivity.this, "storePage"+uid, storePage);
							}else if (type == 1) {
								if (cm != null && cm.size() > 0) {
									
									if (cmDatas.size() == 0) {
										cmDatas.addAll(cm);
							        }
									
									if (cmDatas.size() > 0&&cmDatas.get(0).getCmid()==cm.get(0).getCmid()) {
									}else{
										cmDatas.addAll(cm);
									}

									if (cm.size() < size) {
										cmPage = -1;
									} else {
										cmPage++;
									}
								} else {
									cmPage = -1;
								}
								SharedPreferencesUtil.saveInt(MyCardCollectActivity.this, "cmPage"+uid, cmPage);
							} else if (type == 2) {// 好友PK
								if (pk != null && pk.size() > 0) {
									
									if (pkDatas.size() == 0) {
										pkDatas.addAll(pk);
							        }
									
									if (pkDatas.size() > 0&&pkDatas.get(0).getPkid()==pk.get(0).getPkid()) {
										
									}else{
										pkDatas.addAll(pk);
									}

									if (pk.size() < size) {
										pkPage = -1;
									} else {
										pkPage++;
									}
								} else {
									pkPage = -1;
								}
								SharedPreferencesUtil.saveInt(MyCardCollectActivity.this, "pkPage"+uid, pkPage);
							} else if (type == 3) {// 个人赛
								if (p != null && p.size() > 0) {
									if (pDatas.size() == 0) {
										pDatas.addAll(p);
							        }
									if (pDatas.size() > 0&&pDatas.get(0).getMatchid()==p.get(0).getMatchid()) {
										
									}else{
										pDatas.addAll(p);
									}


									if (p.size() < size) {
										pPage = -1;
									} else {
										pPage++;
									}
								} else {
									pPage = -1;
								}
								SharedPreferencesUtil.saveInt(MyCardCollectActivity.this, "pPage"+uid, pPage);
							} else if (type == 4) {// 打牌档案--分组比赛
								if (gm != null && gm.size() > 0) {
									
									if (gmDatas.size() == 0) {
										gmDatas.addAll(gm);
							        }
									
									if (gmDatas.size() > 0&&gmDatas.get(0).getGmid()==gm.get(0).getGmid()) {
										
									}else{
										gmDatas.addAll(gm);
									}
									

									if (gm.size() < size) {
										gmPage = -1;
									} else {
										gmPage++;
									}
								} else {
									gmPage = -1;
								}
								SharedPreferencesUtil.saveInt(MyCardCollectActivity.this, "gmPage"+uid, gmPage);
							}else if(type ==5){//打牌档案--线下赛           
								if(om != null && om.size() > 0){
									
									if (omDatas.size() == 0) {
										omDatas.addAll(om);
							        }
									
									// The offline, race, mp, imp and SAYC branches compare first
									// records by date with equals rather than by an id.
									if (omDatas.size() > 0&&omDatas.get(0).getDate().equals(om.get(0).getDate())) {
										
									}else{
										omDatas.addAll(om);
									}

									if(om.size() < size){
										omPage = -1;
									}else{
										omPage++;
									}
								}else{
									omPage = -1;
								}
								SharedPreferencesUtil.saveInt(MyCardCollectActivity.this, "omPage"+uid, omPage);
							}else if(type == 6){//打牌档案--打牌比赛
								if(pkr != null && pkr.size() > 0){
									
									if (pkrDatas.size() == 0) {
										pkrDatas.addAll(pkr);
							        }
									
									if (pkrDatas.size() > 0&& pkrDatas.get(0).getDate().equals(pkr.get(0).getDate())) {
										
									}else{
										pkrDatas.addAll(pkr);
									}

									if(pkr.size() < size){
										pkrPage = -1;
									}else{
										pkrPage++;
									}
								}else{
									pkrPage = -1;
								}
								SharedPreferencesUtil.saveInt(MyCardCollectActivity.this, "pkrPage"+uid, pkrPage);
							}else if(type == 7){//每日双人赛(mp)
								if(dt != null && dt.size() > 0){
									
									if (mpDatas.size() == 0) {
										mpDatas.addAll(dt);
							        }
									
									if (mpDatas.size() > 0&& mpDatas.get(0).getDate().equals(dt.get(0).getDate())) {
										
									}else{
										mpDatas.addAll(dt);
									}

									if(dt.size() < size){
										mpPage = -1;
									}else{
										mpPage++;
									}
								}else{
									mpPage = -1;
								}
								SharedPreferencesUtil.saveInt(MyCardCollectActivity.this, "mpPage"+uid, mpPage);
							}else if(type == 8){//每日双人赛(IMP)
								// The imp tab reads the same dt list as mp; it differs only by the
								// server type, 1, sent with its request.
								if(dt != null && dt.size() > 0){
									
									if (impDatas.size() == 0) {
										impDatas.addAll(dt);
							        }
									
									if (impDatas.size() > 0&& impDatas.get(0).getDate().equals(dt.get(0).getDate())) {
										
									}else{
										impDatas.addAll(dt);
									}

									if(dt.size() < size){
										impPage = -1;
									}else{
										impPage++;
									}
								}else{
									impPage = -1;
								}
								SharedPreferencesUtil.saveInt(MyCardCollectActivity.this, "impPage"+uid, impPage);
							}else if (type == 9) {//SAYC
								if(dt != null && dt.size() > 0){
									
									if (saycDatas.size() == 0) {
										saycDatas.addAll(dt);
							        }
									
									if (saycDatas.size() > 0&& saycDatas.get(0).getDate().equals(dt.get(0).getDate())) {
										
									}else{
										saycDatas.addAll(dt);
									}
									
									if(dt.size() < size){
										saycPage = -1;
									}else{
										saycPage++;
									}
								}else{
									saycPage = -1;
								}
								SharedPreferencesUtil.saveInt(MyCardCollectActivity.this, "saycPage"+uid, saycPage);
							}

							// Attaches the adapter on the first data for the reqType tab, or
							// refreshes it afterwards.
							setListViewData();
							type = curType;

						} else {
							// Other result codes go to InterfaceUtil; this tab's list and page
							// counter stay unchanged.
							InterfaceUtil.defaultResultCode(
									MyCardCollectActivity.this, code);
						}
						break;
					}
				}
			};
			
			// Set before the thread starts, so a second scroll event cannot start a parallel
			// fetch.
			loading = true;
			new Thread(new Runnable() {// 开启线程
				public void run() {// 重写run()方法
					// One Message is filled by whichever path runs: -1 when no page is left, 2
					// with the parsed reply, or 1 with an error text.
					Message msg = handler.obtainMessage();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", uid);
					params.put("sessionid", sessionid);
					// getServerType turns the tab index into the category number the server
					// expects.
					params.put("type", getServerType());
					// A tab whose counter is -1 gets a -1 reply without any network request.
					if (type == 0) {
						if(storePage==-1){
							msg.what = -1;
							handler.sendMessage(msg);
							return ;
						}
						params.put("page", storePage);
					} else if (type == 1) {// 冠军赛
						if(cmPage==-1){
							msg.what = -1;
							handler.sendMessage(msg);
							return ;
						}
						params.put("page", cmPage);
					} else if (type == 2) {// 好友PK
						if(pkPage==-1){
							msg.what = -1;
							handler.sendMessage(msg);
							return ;
						}
						params.put("page", pkPage);
					} else if (type == 3) {// 个人赛
						if(pPage==-1){
							msg.what = -1;
							handler.sendMessage(msg);
							return ;
						}
						params.put("page", pPage);
					} else if (type == 4) {// 打牌档案--分组比赛
						if(gmPage==-1){
							msg.what = -1;
							handler.sendMessage(msg);
							return ;
						}
						params.put("page", gmPage);
					}else if(type ==5){//打牌档案--线下赛
						if(omPage==-1){
							msg.what=-1;
							handler.sendMessage(msg);
							return;
						}
						params.put("page", omPage);
					}else if(type ==6){//打牌档案--打牌比赛
						if(pkrPage==-1){
							msg.what = -1;
							handler.sendMessage(msg);
							return ;
						}
						params.put("page", pkrPage);
					}else if(type ==7){//每日双人赛(mp)
						if(mpPage==-1){
							msg.what=-1;
							handler.sendMessage(msg);
							return;
						}
						params.put("page", mpPage);
					}else if(type ==8){//每日双人赛(imp)
						if(impPage==-1){
							msg.what=-1;
							handler.sendMessage(msg);
							return;
						}
						params.put("page", impPage);
					}else if(type ==9){//SAYC
						if(saycPage==-1){
							msg.what=-1;
							handler.sendMessage(msg);
							return;
						}
						params.put("page", saycPage);
					}
					
					try {
						
						// Sends uid, sessionid, type and page to history/cardrecord and returns
						// the reply text.
						String content = InterfaceUtil.sendRequest(
								MyCardCollectActivity.this, "http://www.cardserver.example/bs/",
								"history/cardrecord", params);

						// Parsing happens on the worker thread, so the Handler receives a ready
						// RespCardRecord.
						RespCardRecord res = JsonUtil.deserializeObject(
								content, RespCardRecord.class, null);

						msg.what = 2;
						msg.obj = res;

					} catch (Exception e) {
						Log.e("MyCardCollect","",e);
						// An exception while sending or parsing becomes a what=1 message carrying
						// the retry text for the Toast, and is reported through FaultCollectUtil.
						msg.what = 1;
						msg.obj = "连接失败，请稍后重试！";
						FaultCollectUtil.regAndSendErrRec(MyCardCollectActivity.this, e);
					}
					// Each path through run that does not throw sends exactly one message, so the
					// Handler gets to clear loading.
					handler.sendMessage(msg);// 执行Handler的sendMessage()方法
				}
			}).start();
		}
	}
	
	/**
	 * 获取服务器牌例档案类型
	 * 
	 * @return 服务器类型
	 */
	private int getServerType() {
		// Maps the tab index to the server's category number: for example, type 5 gives 10 and
		// type 9 gives 51. Any other value falls back to 0, the same as the store tab.
		int t = 0;
		switch (type) {
		case 0:
			t = 0;
			break;
		case 1:
			t = 6;
			break;
		case 2:
			t = 4;
			break;
		case 3:
			t = 8;
			break;
		case 4:
			t = 3;
			break;
		case 5:
			t = 10;
			break;
		case 6:
			t = 7;
			break;
		case 7:
			t = 2;
			break;
		case 8:
			t = 1;
			break;
		case 9:
			t = 51;
			break;

		default:
			break;
		}
		return t;
	}

	/**
	 * Runs for every check change, whether the user taps a button, onCreate checks btn0, or
	 * onPageSelected clicks one. It sets type, slides the indicator, moves the pager, scrolls the
	 * button strip and, on a tab's first visit, loads its first page.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// While a request is in flight, a check of btn7 when type is already 7 moves the check to
		// btn8 and stops here, and btn8 with type 8 does the reverse. Those setChecked calls reach
		// this listener again through the RadioGroup.
		if(loading){
			if(checkedId==R.id.btn7&&type==7){
				btn7.setChecked(false);
				btn8.setChecked(true);
				return;
			}else if(checkedId==R.id.btn8&&type==8){
				btn8.setChecked(false);
				btn7.setChecked(true);
				return;
			}
		}
		
		// Each branch below slides the indicator in 100 ms from the previous button's offset to
		// this button's offset. fillAfter keeps it at the end position, and the pager moves to
		// page type + 1.
		AnimationSet as = new AnimationSet(true);
		if(checkedId == R.id.btn0){
			type = 0;
			//移动动画
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.pad0), 0, 0f);
			as.addAnimation(translate);
			as.setFillBefore(false);
			as.setFillAfter(true);
			as.setDuration(100);
			imgview.startAnimation(as);
			viewPager.setCurrentItem( 1 );
		}else if(checkedId == R.id.btn1){
			type = 1;
			//移动动画
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.pad1), 0, 0f);
			as.addAnimation(translate);
			as.setFillBefore(false);
			as.setFillAfter(true);
			as.setDuration(100);
			imgview.startAnimation(as);
			viewPager.setCurrentItem( 2 ) ;
		}else if(checkedId == R.id.btn2){
			type = 2;
			
			//移动动画
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.pad2), 0, 0f);
			as.addAnimation(translate);
			as.setFillBefore(false);
			as.setFillAfter(true);
			as.setDuration(100);
			imgview.startAnimation(as);
			viewPager.setCurrentItem( 3 ) ;
		}else if(checkedId == R.id.btn3){
			type = 3;
			//移动动画
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.pad3), 0, 0f);
			as.addAnimation(translate);
			as.setFillBefore(false);
			as.setFillAfter(true);
			as.setDuration(100);
			imgview.startAnimation(as);
			viewPager.setCurrentItem( 4 ) ;
		}else if(checkedId == R.id.btn4){
			type = 4;
			//移动动画
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.pad4), 0, 0f);
			as.addAnimation(translate);
			as.setFillBefore(false);
			as.setFillAfter(true);
			as.setDuration(100);
			imgview.startAnimation(as);
			viewPager.setCurrentItem( 5 ) ;
		}else if(checkedId == R.id.btn5){
			type = 5;
			//移动动画
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.pad5), 0, 0f);
			as.addAnimation(translate);
			as.setFillBefore(false);
			as.setFillAfter(true);
			as.setDuration(100);
			imgview.startAnimation(as);
			viewPager.setCurrentItem( 6 ) ;
		}else if(checkedId == R.id.btn6){
			type = 6;
			//移动动画
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.pad6), 0, 0f);
			as.addAnimation(translate);
			as.setFillBefore(false);
			as.setFillAfter(true);
			as.setDuration(100);
			imgview.startAnimation(as);
			viewPager.setCurrentItem( 7 ) ;
		}else if(checkedId == R.id.btn7){
			type = 7;
			//移动动画
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.pad7), 0, 0f);
			as.addAnimation(translate);
			as.setFillBefore(false);
			as.setFillAfter(true);
			as.setDuration(100);
			imgview.startAnimation(as);
			viewPager.setCurrentItem( 8 ) ;
		}else if(checkedId == R.id.btn8){
			type = 8;
			//移动动画
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.pad8), 0, 0f);
			as.addAnimation(translate);
			as.setFillBefore(false);
			as.setFillAfter(true);
			as.setDuration(100);
			imgview.startAnimation(as);
			viewPager.setCurrentItem( 9 ) ;
		}else if(checkedId == R.id.btn9){
			type = 9;
			//移动动画
			TranslateAnimation translate = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.pad9), 0, 0f);
			as.addAnimation(translate);
			as.setFillBefore(false);
			as.setFillAfter(true);
			as.setDuration(100);
			imgview.startAnimation(as);
			viewPager.setCurrentItem( 10 ) ;
		}
		
		
		// The start offset moves to the newly checked button only after the animation has used the
		// old value.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		// Scrolls the button strip so the checked button sits rdo1 from its left edge; the scroll
		// view clamps a negative target to 0.
		mHorizontalScrollView.smoothScrollTo(
				(int) ((int) mCurrentCheckedRadioLeft - getResources().getDimension(R.dimen.rdo1)), 0);
		
		
		// The scroll listeners show footerView, so it has to follow the current tab.
		footerView = footerViews[type];
		boolean isGetDatas=false;
		
		// Only a counter of 0, meaning never loaded, triggers a fetch; a counter of 1 or more, or
		// -1, leaves the list as it is.
		if(type==0&&storePage==0){
			isGetDatas=true;
		}else if(type==1&&cmPage==0){
			isGetDatas=true;
		}else if(type==2&&pkPage==0){
			isGetDatas=true;
		}else if(type==3&&pPage==0){
			isGetDatas=true;
		}else if(type==4&&gmPage==0){
			isGetDatas=true;
		}
		else if(type==5&&omPage==0){//线下赛
			isGetDatas=true;
		}else if(type ==6 && pkrPage==0){//打牌比赛
			isGetDatas=true;
		}else if(type ==7 && mpPage==0){//每日双人赛(mp)
			isGetDatas=true;
		}else if(type ==8 && impPage==0){//每日双人赛(imp)
			isGetDatas=true;
		}else if(type ==9 && saycPage==0){//SAYC
			isGetDatas=true;
		}
		// The adapter is attached before the fetch, so this tab's scroll listener finds a non-null
		// adapter to call getCount on.
		if(isGetDatas){
			setListViewData();
			getDatas();
		}
		
	}
	/**
	 * Returns the offset dimension of the checked button, in pixels as getDimension gives it.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (btn0.isChecked()) {
			return getResources().getDimension(R.dimen.pad0);
		} else if (btn1.isChecked()) {
			return getResources().getDimension(R.dimen.pad1);
		} else if (btn2.isChecked()) {
			return getResources().getDimension(R.dimen.pad2);
		} else if (btn3.isChecked()) {
			return getResources().getDimension(R.dimen.pad3);
		} else if (btn4.isChecked()) {
			return getResources().getDimension(R.dimen.pad4);
		} else if (btn5.isChecked()) {
			return getResources().getDimension(R.dimen.pad5);
		} else if (btn6.isChecked()) {
			return getResources().getDimension(R.dimen.pad6);
		} else if (btn7.isChecked()) {
			return getResources().getDimension(R.dimen.pad7);
		} else if (btn8.isChecked()) {
			return getResources().getDimension(R.dimen.pad8);
		} else if (btn9.isChecked()) {
			return getResources().getDimension(R.dimen.pad9);
		}
		// With no button checked, the offset is 0.
		return 0;
	}
	
	private void iniListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		viewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	private void iniController() {
		mRadioGroup =  (RadioGroup) findViewById(R.id.radioGroup);
		btn0 = (RadioButton) findViewById(R.id.btn0);
		btn1 = (RadioButton) findViewById(R.id.btn1);
		btn2 = (RadioButton) findViewById(R.id.btn2);
		btn3 = (RadioButton) findViewById(R.id.btn3);
		btn4 = (RadioButton) findViewById(R.id.btn4);
		btn5 = (RadioButton) findViewById(R.id.btn5);
		btn6 = (RadioButton) findViewById(R.id.btn6);
		btn7 = (RadioButton) findViewById(R.id.btn7);
		btn8 = (RadioButton) findViewById(R.id.btn8);
		btn9 = (RadioButton) findViewById(R.id.btn9);
		imgview = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		viewPager = (ViewPager) findViewById(R.id.pager);
	}
	
	public void toBack(View v) {
		finish();
	}
	
	/**
	 * Keeps the buttons in step with swipes and bounces off the two blank guard pages.
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Page 0 is blank; landing on it returns to page 1.
			if ( position == 0 ) {
				viewPager.setCurrentItem( 1 ) ;
			}else if( position == 1 ){
				// Page n clicks button n-1. onCheckedChanged then asks for page n, which is
				// already current, so this method is not entered again. Clicking a RadioButton
				// that is already checked leaves it checked.
				btn0.performClick();
			} else if ( position == 2 ) {
				btn1.performClick();
			} else if ( position == 3 ) {
				btn2.performClick();
			} else if ( position == 4 ) {
				btn3.performClick();
			} else if ( position == 5 ) {
				btn4.performClick();
			} else if ( position == 6 ) {
				btn5.performClick();
			} else if ( position == 7 ) {
				btn6.performClick();
			} else if ( position == 8 ) {
				btn7.performClick();
			} else if ( position == 9 ) {
				btn8.performClick();
			} else if ( position == 10 ) {
				btn9.performClick();
			} else if ( position == 11 ) {
				// Page 11 is blank; landing on it returns to page 10.
				viewPager.setCurrentItem( 10 ) ;
			}
		}
	}
	
	/**
	 * Serves the prebuilt views in mViews by position. Nothing is inflated here, and no page state
	 * is saved or restored.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * The view leaves the pager but stays in mViews, so instantiateItem can add the same
		 * object back later.
		 */
		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager)v).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager)v).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is enough to match a view
			// to its key.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no saved adapter state.
			return null;
		}

		@Override
		public void startUpdate(View container) {}

	}
}
