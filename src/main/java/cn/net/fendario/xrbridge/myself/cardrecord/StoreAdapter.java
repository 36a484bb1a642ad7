/*
 * Binds a list of card records to item_store rows, one row per record. getView inflates a row only
 * when no recycled view is given, caching its six TextViews in a ViewHolder stored as the view's
 * tag, then fills them from the record at that position.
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

public class StoreAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself is kept, so getCount and getView read its current contents each
	 * time.
	 */
	private List<RespCardRecord.Record> datas;

	public StoreAdapter(Context ctx,List<RespCardRecord.Record> container) {

		mInflater = LayoutInflater.from(ctx);
		datas = container;
	}
	public int getCount() {
		return datas.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		RespCardRecord.Record m = datas.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so layout params on the item_store root are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_store, null);

			holder.pos = (TextView) convertView.findViewById(R.id.pos);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.deal = (TextView) convertView.findViewById(R.id.deal);
			holder.dealman = (TextView) convertView.findViewById(R.id.dealman);
			holder.result = (TextView) convertView.findViewById(R.id.result);
			holder.sign = (TextView) convertView.findViewById(R.id.sign);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		
		// Row numbers start at 1: position 0 shows "1".
		holder.pos.setText(position+1+"");
		holder.name.setText(m.getName());
		holder.deal.setText(m.getCon());
		holder.dealman.setText(m.getDec());
		holder.result.setText(m.getResult());
		holder.sign.setText(m.getTags());

		return convertView;
	}
	
	class ViewHolder {
		
		public TextView pos;
		public TextView name;
		public TextView deal;
		public TextView dealman;
		public TextView result;
		public TextView sign;
	}
}
