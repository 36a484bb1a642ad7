/*
 * Builds rows for the last race's ranking, marking ranks 1 to 3 with a medal image and colour and
 * treating rank 100 as a see-more row. Tapping a row's left area calls onMore, which opens
 * RaceRankMoreActivity with the race id, type and name given to the constructor. Tapping the right
 * area calls onMatch with that row's rarrid and uid. onMatch loads the cocos2dcpp library, passes
 * the pairing to MyjniHelper.pkRaceRecord with the uid and sessionid read from preferences in the
 * constructor, then starts XRBridge.
 */
package cn.net.fendario.xrbridge.match;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.fendario.xrbridge.MyjniHelper;
import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.XRBridge;
import cn.net.fendario.xrbridge.entity.RaceRank;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;

import com.caltario.file.SharedPreferencesUtil;

import java.util.List;

public class RaceRankLastAdapter extends BaseAdapter {
	 private Context context;
	 private List<RaceRank> datas;
	 private LayoutInflater mInflater;
	 private String urlmod;
	 /**
	  * Race id and type are passed through to the more-results screen, and the type also picks the
	  * score text.
	  */
	 private int lastraceid;
	 private int lastracetype;
	 private int uid;
	 /**
	  * Read once at construction and sent with every match started from this adapter.
	  */
	 private String sessionid;
	 private String racename;
	 public RaceRankLastAdapter(Context context,List<RaceRank> datas,int lastraceid ,int lastracetype ,String url,String name) {
	  this.mInflater = LayoutInflater.from(context);
	  this.datas = datas;
	  this.context=context;
	  this.lastraceid=lastraceid;
	  this.lastracetype=lastracetype;
	  this.urlmod=url;
	  this.racename=name;
	  uid=SharedPreferencesUtil.loadInt(context, "uid");
	  sessionid=SharedPreferencesUtil.loadString(context, "sessionid");
	 }
	 @Override
	 public int getCount() {
	  return datas==null?0:datas.size();
	 }
	 @Override
	 public Object getItem(int arg0) {
	  return null;
	 }
	 @Override
	 public long getItemId(int position) {
	  return 0;
	 }
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  final RaceRank rank = datas.get(position);
	  ViewHolderLast holder = new ViewHolderLast();  
	  // Every row is inflated new, so hiding img_left or ll_right on one row cannot carry over
	  // into another row.
	  convertView = mInflater.inflate(R.layout.item_race_rank_last, null);  
	  holder.img=(ImageView)convertView.findViewById(R.id.img);
	  holder.img_left=(ImageView)convertView.findViewById(R.id.img_left);
	  holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
	  holder.tv_score=(TextView)convertView.findViewById(R.id.tv_score);
	  holder.tv_rank=(TextView)convertView.findViewById(R.id.tv_rank); 
	  holder.ll_right=(LinearLayout)convertView.findViewById(R.id.ll_right);
	  holder.rl_left=(RelativeLayout)convertView.findViewById(R.id.rl_left);
	  
	  convertView.setTag(holder);  
	  try {
		  // Ranks 1, 2 and 3 each get their own medal and rank colour; every other rank, including
		  // 100, hides the medal and uses the default dark colour.
		  if (rank.getRank()==1) {
			  holder.img_left.setImageResource(R.drawable.no1);
			  holder.tv_rank.setTextColor(Color.parseColor("#e73708"));
		  }else if (rank.getRank()==2) {
			  holder.img_left.setImageResource(R.drawable.no2);
			  holder.tv_rank.setTextColor(Color.parseColor("#ec8307"));
		  }else if (rank.getRank()==3) {
			  holder.tv_rank.setTextColor(Color.parseColor("#e9bd0d"));
			  holder.img_left.setImageResource(R.drawable.no3);
		  }else{
			  holder.tv_rank.setTextColor(Color.parseColor("#111111"));
			  holder.img_left.setVisibility(View.GONE);
		  }
		  // Normal rows load the avatar and show the match area; the more row instead gets the
		  // button image as background and hides the match area, so it cannot start a match.
		  if (rank.getRank()!=100) {//100为“查看更多”项
			  String url=urlmod+"?uid="+rank.getUid()+"&lut="+rank.getLut();
				  ImageCacheMgr.getInstance().loadImage(url,holder.img, 20);
				holder.ll_right.setVisibility(View.VISIBLE);
		  }else{
			  holder.img.setBackgroundResource(R.drawable.btn_more);
			  holder.ll_right.setVisibility(View.GONE);
			  holder.img_left.setVisibility(View.GONE);
		  }
		  // The more row still gets rank text, so it reads "NO·100".
		  holder.tv_rank.setText("NO·"+rank.getRank());
		  holder.tv_name.setText(rank.getName());
		  // Unlike RaceRankAdapter, types below 3 show only the score, e.g. "场分：12"; other types
		  // show getRnum.
		  if (lastracetype<3) {
			  holder.tv_score.setText("场分：" + rank.getScore());
		  }else{
			  holder.tv_score.setText(rank.getRnum());
		  }
		  
		  // The left area opens the full list on every row, not only on the more row.
		  holder.rl_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMore();
				}
		  });
		  holder.ll_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// rank is final, so each listener keeps the rarrid and uid of its own row.
					onMatch(rank.getRarrid(),rank.getUid());
				}
		  });
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  return convertView;
	 }
	 /**
	  * 查看更多
	  */
	 public void onMore(){
		// The three extras come from the constructor, not from the tapped row, so every row opens
		// the same race.
		Intent it=new Intent(context,RaceRankMoreActivity.class);
		it.putExtra("raceid", lastraceid);
		it.putExtra("racetype", lastracetype);
		it.putExtra("racename", racename);
		context.startActivity(it);
	 }
	 /**
	  * 比赛
	  * @param rarrid
	  * @param fid 对手id
	  */
	 public void onMatch(int rarrid,int fid) {
		 	try {
		 		
		 		// Loads the native library before the MyjniHelper call; a repeated call for an
		 		// already loaded library returns without loading it again.
		 		System.loadLibrary("cocos2dcpp");
				// The constant 7 and the label are passed unchanged along with the row's rarrid
				// and opponent fid; XRBridge starts only if this call returns without throwing.
				MyjniHelper.pkRaceRecord(uid, sessionid, rarrid,fid,7,"历史PK场");
				Intent intent=new Intent(context,XRBridge.class);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
	 }
	 class ViewHolderLast {
	  public TextView tv_name;
	  public TextView tv_score;
	  public ImageView img;
	  public TextView tv_rank;
	  public ImageView img_left;
	  public LinearLayout ll_right;
	  public RelativeLayout rl_left;
	 }
}
