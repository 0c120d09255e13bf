/*
 * Binds car series to rows of item_car_system, one text view per row showing series_name; recycled
 * rows carry their ViewHoadler as a tag, so the lookup runs once per inflated view.
 */
package com.fenronor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.bean.CarSystem;

import java.util.List;

public class CarSystemAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<CarSystem> lists;

	public CarSystemAdapter(Context mContext, List<CarSystem> lists) {
		this.mContext = mContext;
		// The caller's list is kept by reference; changes to it appear after notifyDataSetChanged.
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists == null || lists.size() == 0 ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoadler hoadler = null;
		if (convertView == null) {
			hoadler = new ViewHoadler();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_car_system, parent,
					false);
			hoadler.content = (TextView) convertView
					.findViewById(R.id.car_system_content);

			convertView.setTag(hoadler);
		} else {
			hoadler = (ViewHoadler) convertView.getTag();
		}

		CarSystem list = lists.get(position);

		// Concatenation turns a null series_name into "null" and forces the CharSequence overload
		// of setText.
		hoadler.content.setText("" + list.series_name);

		return convertView;
	}

	public class ViewHoadler {

		TextView content;

	}

}
