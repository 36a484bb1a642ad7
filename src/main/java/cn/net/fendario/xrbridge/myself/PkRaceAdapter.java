/*
 * getView builds each row on item_card_pkrace, inflating it only when no recycled view is given
 * and caching the six text views in a ViewHolder stored as the view's tag. It fills the row from
 * the Record at that position, with a 1-based row number. Nothing is sorted or filtered, so row
 * order is the list's order.
 */
package cn.net.fendario.xrbridge.myself;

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
 * Rows of the card-race tab (打牌比赛): number, race name, issue number, date, rank and score. The caller's list is held by reference, so its changes show after notifyDataSetChanged.
 */
public class PkRaceAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<RespCardRecord.Record> datas;

	public PkRaceAdapter(Context ctx,List<RespCardRecord.Record> container) {

		mInflater = LayoutInflater.from(ctx);
		// Not copied, so a null container passes here and only fails at the first getCount.
		datas = container;
	}
	public int getCount() {
		return datas.size();
	}

	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	public long getItemId(int arg0) {
		// The id is the position, so it does not stay with a record when the list changes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Read before the branch, so a new view and a recycled view are both filled from the same
		// record.
		RespCardRecord.Record m = datas.get(position);
		// Recycled rows skip inflation and lookups; the holder in the tag already points at their
		// text views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_card_pkrace, null);

			holder.pos = (TextView) convertView.findViewById(R.id.pos);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.rnum = (TextView) convertView.findViewById(R.id.rnum);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.rank = (TextView) convertView.findViewById(R.id.rank);
			holder.score = (TextView) convertView.findViewById(R.id.score);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Evaluated left to right: position + 1 is an int sum first and then becomes a string, so
		// position 0 shows 1, not 01.
		holder.pos.setText(position+1+"");
		holder.name.setText(m.getName());
		holder.rnum.setText(m.getRnum());
		holder.date.setText(m.getDate());
		holder.rank.setText(m.getRank());
		holder.score.setText(m.getScore());

		return convertView;
	}
	
	class ViewHolder {
		
		public TextView pos;
		public TextView name;
		public TextView rnum;
		public TextView date;
		public TextView rank;
		public TextView score;
	}
}
