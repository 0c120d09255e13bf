/*
 * Binds a list of AuditExamine records to rows of the item_audio layout, reusing recycled rows
 * through a ViewHoadler kept as the row's tag. The list passed in is held by reference, so
 * addFirst and addLast change the caller's list before asking the view to redraw.
 */
package com.fenronor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.bean.AuditExamine;
import com.fenronor.framework.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AuditAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<AuditExamine> list;
	/**
	 * Holds only the item bound most recently in getView; every call overwrites it.
	 */
	private AuditExamine auditExamine = null;

	private final static String TAG = "AuditAdapter";

	public AuditAdapter(Context mContext, List<AuditExamine> list) {
		this.list = list;
		this.mContext = mContext;
	}

	/**
	 * Inserts the new items ahead of the existing ones, keeping their order; an empty list adds
	 * nothing but still triggers a redraw.
	 */
	public void addFirst(List<AuditExamine> ExamineInfo) {
		list.addAll(0, ExamineInfo);
		notifyDataSetChanged();
	}

	public void addLast(List<AuditExamine> ExamineInfo) {
		list.addAll(ExamineInfo);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never asks getView for a position in it.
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
			convertView = inflater.inflate(R.layout.item_audio, parent,
					false);
			hoadler.car_name = (TextView) convertView
					.findViewById(R.id.car_name);
			hoadler.car_plate = (TextView) convertView
					.findViewById(R.id.pass_car_plate);
			hoadler.examine_year = (TextView) convertView
					.findViewById(R.id.examine_year);
			hoadler.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			hoadler.examine_money = (TextView) convertView
					.findViewById(R.id.examine_money);
			hoadler.is_pass = (TextView) convertView.findViewById(R.id.is_pass);

			convertView.setTag(hoadler);
		} else {
			hoadler = (ViewHoadler) convertView.getTag();
		}

		auditExamine = list.get(position);
		LogUtils.iWithTag(TAG, "type ==" + auditExamine.toString());
		// Every row of the in-review list is bound, whatever status it carries, so a recycled row
		// never keeps the previous item's text.
		hoadler.car_name.setText(auditExamine.car_series);
		hoadler.car_plate.setText(auditExamine.license_plate);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// add_time is a decimal count of seconds and is scaled to milliseconds; e.g. "86400"
		// becomes 86,400,000 ms, 1970-01-02 in UTC, printed in the device's time zone. A
		// non-numeric value throws NumberFormatException.
		long parseLong = Long.parseLong(auditExamine.add_time);
		Date date = new Date(parseLong * 1000);
		String times = sdf.format(date);
		hoadler.examine_year.setText(times);
		hoadler.user_name.setText(auditExamine.loaner_real_name);
		hoadler.examine_money.setText(auditExamine.loan_money + "元");
		hoadler.is_pass.setText("审核中");
		hoadler.is_pass.setBackgroundResource(R.drawable.pass_green);

		return convertView;
	}

	/**
	 * Static holder whose private fields the enclosing adapter still reads and writes directly.
	 */
	public static class ViewHoadler {

		private TextView car_name;
		private TextView car_plate;
		private TextView examine_year;
		private TextView user_name;
		private TextView examine_money;
		private TextView is_pass;
	}

}
