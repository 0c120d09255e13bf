/*
 * Shows PassExamine records as list rows inflated from item_pass, using the same fields and the
 * same seconds-to-date conversion as the not-passed list, but with a fixed "passed" label on a
 * grey background. The caller's list is kept and changed in place: addFirst puts a batch in front
 * and addLast appends one, and both trigger notifyDataSetChanged. Rows are recycled through a
 * ViewHoadler tag, so each view lookup happens only once per inflated row.
 */
package com.fenronor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.bean.PassExamine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PassAdapter extends BaseAdapter {
	private List<PassExamine> list;

	private Context mContext = null;

	public PassAdapter(Context context, List<PassExamine> list) {
		this.list = list;
		this.mContext = context;
	}

	public void addFirst(List<PassExamine> passExamine) {
		this.list.addAll(0, passExamine);
		notifyDataSetChanged();
	}

	public void addLast(List<PassExamine> passExamine) {
		this.list.addAll(passExamine);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getItem and getView are not asked for
		// positions in that case.
		return ((list == null) || (list.size() == 0)) ? 0 : list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoadler hoadler;
		// Only a null convertView is inflated; otherwise the holder saved on the recycled row is
		// reused and its views are overwritten below.
		if (convertView == null) {
			hoadler = new ViewHoadler();
			LayoutInflater inflater = (LayoutInflater) (mContext)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_pass, parent,
					false);
			hoadler.car_name = (TextView) convertView.findViewById(R.id.car_name);
			hoadler.car_plate = (TextView) convertView.findViewById(R.id.pass_car_plate);
			hoadler.examine_year = (TextView) convertView.findViewById(R.id.examine_year);
			hoadler.user_name = (TextView) convertView.findViewById(R.id.user_name);
			hoadler.examine_money = (TextView) convertView.findViewById(R.id.examine_money);
			hoadler.is_pass = (TextView) convertView.findViewById(R.id.is_pass);
			convertView.setTag(hoadler);
		} else {
			hoadler = (ViewHoadler) convertView.getTag();
		}

		PassExamine passExamine = list.get(position);


		hoadler.car_name.setText(passExamine.car_series);
		hoadler.car_plate.setText(passExamine.license_plate);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Seconds are turned into milliseconds before formatting, so "60" gives 60,000 ms, one
		// minute after the epoch; non-numeric text makes parseLong throw NumberFormatException.
		long l=Long.parseLong(passExamine.add_time);
		Date dat=new Date(l*1000); 
		String add_time=sdf.format(dat);
		hoadler.examine_year.setText(add_time);
		hoadler.user_name.setText(passExamine.loaner_real_name);
		hoadler.examine_money.setText(passExamine.loan_money+"元");
		hoadler.is_pass.setText("通过");
		hoadler.is_pass.setBackgroundResource(R.drawable.pass_grey);
		return convertView;
	}

	public static class ViewHoadler {
		private TextView car_name;
		private TextView car_plate;
		private TextView examine_year;
		private TextView user_name;
		private TextView examine_money;
		private TextView is_pass;
	}
}
