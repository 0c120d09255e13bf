/*
 * Binds franchisee entries to rows of item_franchisee, showing only each entry's city in the view
 * with id franisee_id; recycled rows keep their ViewHoadler as a tag.
 */
package com.fenronor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.bean.Franchisee;

import java.util.List;

public class FranchiseeAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<Franchisee> lists;

	public FranchiseeAdapter(Context mContext, List<Franchisee> lists) {
		this.mContext = mContext;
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
		// The row id is the position itself, so ids shift when items are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoadler hoadler = null;
		if (convertView == null) {
			hoadler = new ViewHoadler();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_franchisee, parent,
					false);
			hoadler.content = (TextView) convertView
					.findViewById(R.id.franisee_id);

			convertView.setTag(hoadler);
		} else {
			hoadler = (ViewHoadler) convertView.getTag();
		}

		Franchisee list = lists.get(position);
		// Concatenation turns a null city into "null" and forces the CharSequence overload of
		// setText.
		hoadler.content.setText("" + list.city);

		return convertView;
	}

	public class ViewHoadler {

		TextView content;

	}

}
