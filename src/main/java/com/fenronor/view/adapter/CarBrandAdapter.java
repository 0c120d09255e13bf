/*
 * Binds car brands to rows of item_car_brand, showing each brand's id and name in two text views;
 * recycled rows carry their ViewHoadler as a tag, so the lookups run once per inflated view.
 */
package com.fenronor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.bean.CarBrand;

import java.util.List;

public class CarBrandAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private List<CarBrand> list;

	public CarBrandAdapter(Context mContext, List<CarBrand> lists) {
		this.mContext = mContext;
		// The caller's list is kept by reference, so later changes to it appear after
		// notifyDataSetChanged.
		list= lists;
	}

	@Override
	public int getCount() {
		return list == null || list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = inflater.inflate(R.layout.item_car_brand, parent,
					false);
			hoadler.id = (TextView) convertView
					.findViewById(R.id.car_brand_id);
			hoadler.content = (TextView) convertView
					.findViewById(R.id.car_brand_content);
		
			convertView.setTag(hoadler);
		} else {
			hoadler = (ViewHoadler) convertView.getTag();
		}

		CarBrand list = this.list.get(position);
		// Prefixing an empty string makes the argument a String whatever the field's type, so the
		// CharSequence overload of setText is used and a number is never read as a resource id.
		hoadler.id.setText("" + list.brand_id);
		hoadler.content.setText("" + list.brand_name);

		return convertView;
	}

	public class ViewHoadler {

		TextView id;
		TextView content;

	}

}
