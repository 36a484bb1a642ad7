/*
 * Builds the rows of a race ranking list from RaceRank items. Each row shows a name, the rank as
 * "NO·n", a score line and an avatar loaded through ImageCacheMgr. The current user's row is found
 * by comparing each rank's uid with the uid stored in preferences at construction, and it is drawn
 * in a highlight colour. racetype decides the score text, and tapping an avatar forwards both uids
 * to RaceRankActivity.onImg.
 */
package cn.net.fendario.xrbridge.match;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RaceRank;
import cn.net.fendario.xrbridge.util.ImageCacheMgr;

import com.caltario.file.SharedPreferencesUtil;

import java.util.List;

public class RaceRankAdapter extends BaseAdapter {
	 private Context context;
	 private List<RaceRank> datas;
	 private LayoutInflater mInflater;
	 private String urlmod;
	 /**
	  * Public and read on every getView call, so a new value takes effect on rows drawn after it
	  * is set.
	  */
	 public int racetype;
	 private int uid;
	 public RaceRankAdapter(Context context,List<RaceRank> datas,String url,int racetype) {
	  this.mInflater = LayoutInflater.from(context);
	  this.datas = datas;
	  this.context=context;
	  this.urlmod=url;
	  this.racetype=racetype;
	  uid=SharedPreferencesUtil.loadInt(context, "uid");
	 }
	 @Override
	 public int getCount() {
	  // A null list yields zero rows, so getView is not asked for any position.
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
	  ViewHolder holder = new ViewHolder();  
	  // Each call inflates a new row, so every colour and text below is set from scratch and
	  // nothing carries over from a previously shown row.
	  convertView = mInflater.inflate(R.layout.item_race_rank, null);  
	  holder.img=(ImageView)convertView.findViewById(R.id.img);
	  holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
	  holder.tv_score=(TextView)convertView.findViewById(R.id.tv_score);
	  holder.tv_rank=(TextView)convertView.findViewById(R.id.tv_rank);
	  
	  convertView.setTag(holder);  
	  // Any exception while filling the row is only printed; the row is still returned, possibly
	  // only partly filled.
	  try {
		  // The uid loaded in the constructor is compared per row, so the highlight follows the
		  // user who was stored when the adapter was built.
		  if (uid==rank.getUid()) {//自己
			  holder.tv_name.setTextColor(Color.parseColor("#ed6f1b"));
			  holder.tv_score.setTextColor(Color.parseColor("#ed6f1b"));
			  holder.tv_rank.setTextColor(Color.parseColor("#ed6f1b"));
		  }else{
			  holder.tv_name.setTextColor(Color.parseColor("#111111"));
			  holder.tv_score.setTextColor(Color.parseColor("#8b8b8b"));
			  holder.tv_rank.setTextColor(Color.parseColor("#111111"));
		  }
		  holder.tv_name.setText(rank.getName());
		  holder.tv_rank.setText("NO·"+rank.getRank());
		  if (racetype<3) {
			  holder.tv_score.setText("场分：" + rank.getScore()+"　场次："+ rank.getRnum());
		  }else{
			  holder.tv_score.setText(rank.getRnum());
		  }
			  
		  // The avatar URL is urlmod plus the row's uid and lut as query parameters, e.g. uid 42
		  // and lut 7 give urlmod?uid=42&lut=7.
		  String url=urlmod+"?uid="+rank.getUid()+"&lut="+rank.getLut();
		  ImageCacheMgr.getInstance().loadImage(url,holder.img, 20);
		  
		  holder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RaceRankActivity race=new RaceRankActivity();
					race.onImg(context, uid, rank.getUid());
				}
		  });
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  return convertView;
	 }
	 class ViewHolder {
	  public TextView tv_name;
	  public TextView tv_score;
	  public ImageView img;
	  public TextView tv_rank;
	 }
}
