/*
 * Lists CarCity rows, with a letter header on the first row of each letter. getView asks
 * getPositionForSection whether a row is the first for its letter. The list must already be sorted
 * by letter, as PinyinComparator sorts it, for each letter to get exactly one header.
 */
package com.fenronor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.bean.CarCity;

import java.util.List;

/** Cities under letter headers: the first city of each letter shows the letter above it. */
public class CarCityAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<CarCity> list;

	public CarCityAdapter(Context mContext, List<CarCity> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<CarCity> list) {
		// The given list is used as it is, not copied; later changes to it show after the next
		// notifyDataSetChanged.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		ViewHoadler hoadler;
		if (convertView == null) {
			hoadler = new ViewHoadler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
			hoadler.catalog = (TextView) convertView.findViewById(R.id.catalog);
			hoadler.title = (TextView) convertView.findViewById(R.id.title);
			// The holder kept in the tag saves the findViewById lookups when a row view is reused.
			convertView.setTag(hoadler);
		} else {
			hoadler = (ViewHoadler) convertView.getTag();
		}
		CarCity city = list.get(position);
		int section = city.getSortLetters().charAt(0);
		// For cities lettered A, A, B, position 0 is the first A and shows the header, while
		// position 1 hides it.
		if (position == getPositionForSection(section)) {
			hoadler.catalog.setVisibility(View.VISIBLE);
			hoadler.catalog.setText(city.getSortLetters());
		} else {
			// GONE must be set explicitly because a reused row may still show a header.
			hoadler.catalog.setVisibility(View.GONE);
		}
		hoadler.title.setText(city.getName());
		return convertView;
	}

	/** The position of the first city whose letter is section, or -1 when there is none. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public static class ViewHoadler {
		TextView catalog;
		TextView title;
	}
}
