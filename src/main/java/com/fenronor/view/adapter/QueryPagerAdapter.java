/*
 * Feeds a fixed, caller-supplied list of fragments to a view pager: page i is lists.get(i), and a
 * null or empty list yields zero pages. getItemPosition just defers to FragmentPagerAdapter.
 */
package com.fenronor.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class QueryPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> lists=null;

	public QueryPagerAdapter(FragmentManager fm,List<Fragment> list) {
		super(fm);
		this.lists=list;
	}

	@Override
	public Fragment getItem(int position) {
		return lists.get(position);
	}

	@Override
	public int getCount() {
		return ((lists == null) || (lists.size() == 0)) ? 0: lists.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
}
