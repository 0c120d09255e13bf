/*
 * Binds bank entries to rows of the item_banklist layout, showing each name and loading each icon
 * from the entry's url through a shared image loader. Recycled rows are reused through a
 * ViewHoadler kept as the row's tag, so the view lookups run once per inflated row.
 */
package com.fenronor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.bean.BankList;
import com.fenronor.framework.view.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BankListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<BankList> lists;
	/**
	 * Static, so every adapter instance shares one loader, and each constructor replaces it with
	 * the result of initImageLoader.
	 */
	private static ImageLoader imageLoader = null;

	public BankListAdapter(Context mContext, List<BankList> lists) {
		this.mContext = mContext;
		this.lists = lists;
		imageLoader = ImageLoaderUtils.initImageLoader(mContext);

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
			convertView = inflater.inflate(R.layout.item_banklist, parent,
					false);
			hoadler.bank_icon = (ImageView) convertView
					.findViewById(R.id.bank_icon);
			hoadler.content = (TextView) convertView
					.findViewById(R.id.bank_name);

			convertView.setTag(hoadler);
		} else {
			hoadler = (ViewHoadler) convertView.getTag();
		}

		BankList list = lists.get(position);
		// Concatenation turns a null bank_name into the text "null" rather than failing.
		hoadler.content.setText("" + list.bank_name);
		// Every row gets the same fade options, built from the loading, error and default bank
		// drawables.
		imageLoader.displayImage(list.url, hoadler.bank_icon,
				ImageLoaderUtils.getFadeOptions(R.drawable.loading_bank,
						R.drawable.loading_error, R.drawable.default_bank));

		return convertView;
	}

	public class ViewHoadler {

		ImageView bank_icon;
		TextView content;

	}

}
