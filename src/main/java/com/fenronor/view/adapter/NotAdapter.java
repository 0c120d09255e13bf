/*
 * Shows NotExamine records as list rows. Each row shows the car series, the plate, a date built
 * from add_time, the borrower name, and the loan amount with a currency suffix, plus a fixed "not
 * passed" label on a red background. The adapter keeps the caller's list object and changes it in
 * place through addFirst and addLast, and each of these calls notifyDataSetChanged so the attached
 * list redraws. getView reuses recycled rows through the ViewHoadler stored as each row's tag.
 */
package com.fenronor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.bean.NotExamine;
import com.fenronor.framework.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotAdapter extends BaseAdapter {
	private final static String TAG = "NotAdapter";
	
	private List<NotExamine> list;

	private Context mContext = null;

	public NotAdapter(Context context, List<NotExamine> list) {
		this.list = list;
		this.mContext = context;
	}

	/**
	 * Inserts the whole batch at index 0 and keeps its order, so adding [c, d] to [a, b] gives [c,
	 * d, a, b].
	 */
	public void addFirst(List<NotExamine> notExamine) {
		this.list.addAll(0, notExamine);
		notifyDataSetChanged();
	}

	public void addLast(List<NotExamine> notExamine) {
		this.list.addAll(notExamine);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ((list == null) || (list.size() == 0)) ? 0 : list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is the position, so the ids of existing rows shift whenever addFirst inserts
		// rows.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoadler hoadler;
		// A fresh row is inflated and its six text views are looked up once; the holder saved as
		// the tag lets a recycled row skip findViewById.
		if (convertView == null) {
			hoadler = new ViewHoadler();
			LayoutInflater inflater = (LayoutInflater) (mContext)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_notexamine, parent,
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

		NotExamine notExamine = list.get(position);
		LogUtils.iWithTag(TAG, "type ==" + notExamine.staging_type);
		hoadler.car_name.setText(notExamine.car_series);
		hoadler.car_plate.setText(notExamine.license_plate);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// add_time is read as whole seconds and multiplied into milliseconds, so 86400 becomes
		// 86,400,000 ms, one day past the epoch, printed as yyyy-MM-dd in the device's default
		// time zone; a value that is not a plain integer makes parseLong throw
		// NumberFormatException.
		long l=Long.parseLong(notExamine.add_time);
		Date dat=new Date(l*1000); 
		String add_time=sdf.format(dat);
		hoadler.examine_year.setText(add_time);
		hoadler.user_name.setText(notExamine.loaner_real_name);
		hoadler.examine_money.setText(notExamine.loan_money+"元");
		hoadler.is_pass.setText("未通过");
		hoadler.is_pass.setBackgroundResource(R.drawable.pass_red);
		return convertView;
	}

	public static class ViewHoadler {
		private TextView car_name;
		private TextView car_plate;
		private TextView examine_year;
		private TextView user_name;
		private TextView examine_money;
		private TextView is_pass;
		private FrameLayout errorLayout;

	}
}
