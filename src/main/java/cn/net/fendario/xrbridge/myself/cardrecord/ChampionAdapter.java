/*
 * getView fills item_champion_match rows, inflating one only when no recycled view is passed in
 * and caching its five text views in a ViewHolder kept as the view's tag. Each row shows the
 * Record at that position with a 1-based number, in the list's own order.
 */
package cn.net.fendario.xrbridge.myself.cardrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.entity.RespCardRecord;

import java.util.List;

/**
 * Rows of the championship tab (冠军赛): number, match name, date, rank and score. The caller's list is held by reference, so its changes show after notifyDataSetChanged.
 */
public class ChampionAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<RespCardRecord.Record> datas;

	public ChampionAdapter(Context ctx,List<RespCardRecord.Record> container) {

		mInflater = LayoutInflater.from(ctx);
		// The list is kept as given, so a null container only fails when getCount first runs.
		datas = container;
	}
	public int getCount() {
		return datas.size();
	}

	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	public long getItemId(int arg0) {
		// The position doubles as the item id, so ids shift when records are inserted or removed.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Fetched once before the branch, so new and recycled rows are filled from the same
		// record.
		RespCardRecord.Record m = datas.get(position);
		// Only a fresh row pays for inflation and findViewById; recycled rows reuse the holder in
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_champion_match, null);

			holder.pos = (TextView) convertView.findViewById(R.id.pos);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.rank = (TextView) convertView.findViewById(R.id.rank);
			holder.score = (TextView) convertView.findViewById(R.id.score);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// position + 1 is summed as ints before the string concatenation, so position 4 shows 5,
		// not 41.
		holder.pos.setText(position+1+"");
		holder.name.setText(m.getName());
		holder.date.setText(m.getDate());
		holder.rank.setText(m.getRank());
		holder.score.setText(m.getScore());

		return convertView;
	}
	
	class ViewHolder {
		
		public TextView pos;
		public TextView name;
		public TextView date;
		public TextView rank;
		public TextView score;
	}
}
