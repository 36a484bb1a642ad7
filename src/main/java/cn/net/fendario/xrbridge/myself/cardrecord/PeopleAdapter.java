/*
 * Fills a list view with one row per record of the shared list. Each row view is recycled with a
 * ViewHolder kept in its tag, so the six text views are looked up only once per inflated row.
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
 * Rows of the individual-match tab (个人赛): number, match name, date, the two opposing pairs and the result. The caller's list is held by reference, so its changes show after notifyDataSetChanged.
 */
public class PeopleAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so every call reads the list's current size and items.
	 */
	private List<RespCardRecord.Record> datas;

	public PeopleAdapter(Context ctx,List<RespCardRecord.Record> container) {

		mInflater = LayoutInflater.from(ctx);
		datas = container;
	}
	public int getCount() {
		return datas.size();
	}

	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	public long getItemId(int arg0) {
		// The id is just the position, so ids shift whenever the list changes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		RespCardRecord.Record m = datas.get(position);
		// A null convertView means no recycled row is offered, so a new row is inflated and its
		// holder is attached.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_people_match, null);

			holder.pos = (TextView) convertView.findViewById(R.id.pos);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.name1 = (TextView) convertView.findViewById(R.id.tv_name1);
			holder.name2 = (TextView) convertView.findViewById(R.id.tv_name2);
			holder.result = (TextView) convertView.findViewById(R.id.result);

			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder that was set when it was inflated, so no lookups
			// are repeated.
			holder = (ViewHolder) convertView.getTag();
		}

		// Evaluated left to right as integer addition and then string concatenation: position 0
		// shows "1" and position 9 shows "10".
		holder.pos.setText(position+1+"");
		holder.name.setText(m.getName());
		holder.date.setText(m.getDate());
		holder.name1.setText(m.getOpponent1());
		holder.name2.setText(m.getOpponent2());
		holder.result.setText(m.getResult());

		return convertView;
	}
	
	class ViewHolder {
		
		public TextView pos;
		public TextView name;
		public TextView date;
		public TextView name1;
		public TextView name2;
		public TextView result;
	}
}
